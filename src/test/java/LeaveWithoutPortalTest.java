/*
 * On the exit page, key -7 is expected to end the MIDlet without any portal request. Requests are
 * counted from the console the same way as in LeaveTest.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LeaveWithoutPortalTest {
	@Test
	public void theExitPagesRightKeyOnlyEnds() {
		ByteArrayOutputStream out = LeaveTest.recordOutput();
		GameCanvas c = Phone.startMenu();
		Phone.openItem(5);
		Phone.press(-6);
		c.keyPressed(-7);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
		assertEquals(0, LeaveTest.portalRequests(out));
	}
}
