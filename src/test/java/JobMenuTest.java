/*
 * Opens the job menu with only girl 1 met. Job 1, which needs girl 3, should be drawn grey and
 * refused with a message without opening. Job 2 should open its description. Two presses of -7
 * then close the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class JobMenuTest {
	@Test
	public void menuGreysAndRefusesTheJobWhoseGirlIsUnmetAndListsTheOther() {
		GameCanvas c = Phone.startMenu();
		Phone.newGame();
		// girl 1 met, girl 3 not: job 1 needs girl 3, job 2 girl 1
		Phone.set(() -> c.unlocked[1] = true);
		Phone.action(8);
		Phone.waitFor(() -> c.jobMenuOpen);
		Map<String, Integer> texts = Phone.painted();
		// The two items are told apart by the colour each was last drawn in during one painted
		// frame.
		assertEquals(Integer.valueOf(12303291), texts.get(c.jobItems[1][0]));
		assertEquals(Integer.valueOf(16777215), texts.get(c.jobItems[2][0]));

		Phone.press(-2);
		Phone.press(-5);
		assertTrue(c.showMessage);
		assertEquals("\u6253\u5de5\u9879\u76ee\u672a\u5f00\u542f", c.msg);
		assertFalse(c.workOpen);
		Phone.press(-5);

		Phone.press(-2);
		Phone.press(-5);
		assertTrue(c.workOpen);
		assertEquals("\u9152\u5427\u6253\u5de5", c.workLines[0]);
		Phone.press(-7);
		Phone.press(-7);
		assertFalse(c.jobMenuOpen);
	}
}
