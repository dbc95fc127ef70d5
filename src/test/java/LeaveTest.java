/*
 * Checks that the start menu's more-games item makes one platform request for the portal. It then
 * checks that the exit page's yes key makes a second request and also ends the MIDlet. Requests
 * are counted in the host's console output, which is copied while it is still printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LeaveTest {
	static final String PORTAL = "http://wap.game.example";

	/**
	 * Counts the platform requests for the portal that the host has written out.
	 */
	static int portalRequests(ByteArrayOutputStream out) {
		// With limit -1, split keeps trailing empty parts, so n occurrences give n + 1 parts, even
		// when the text ends with the URL.
		return out.toString().split(PORTAL, -1).length - 1;
	}

	/**
	 * Copies the host's output so that its platform requests can be read.
	 */
	static ByteArrayOutputStream recordOutput() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// console is the stream being replaced, so each write still reaches it while also being
		// recorded in out.
		System.setOut(new PrintStream(out, true) {
			public void write(byte[] bytes, int offset, int length) {
				super.write(bytes, offset, length);
				console.write(bytes, offset, length);
			}
		});
		return out;
	}

	@Test
	public void moreGamesAndTheExitPagesYesOpenThePortalAndTheYesAlsoEnds() {
		ByteArrayOutputStream out = recordOutput();
		GameCanvas c = Phone.startMenu();
		Phone.openItem(2);
		Phone.waitFor(() -> portalRequests(out) == 1);

		Phone.openItem(5);
		assertTrue(Phone.painted().containsKey("\u786e\u5b9a\u9000\u51fa\u5417\uff1f"));
		Phone.press(-6);
		assertTrue(Phone.painted().containsKey("\u786e\u5b9a"));
		// keyPressed is called directly, because press would go on to wait for frames after the
		// MIDlet has ended.
		c.keyPressed(-6);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
		assertEquals(2, portalRequests(out));
	}
}
