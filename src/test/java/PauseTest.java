/*
 * Hiding the canvas pauses the game but not the start menu. While paused, keys -5 and -6 do
 * nothing, and -7 resumes without opening the in-game menu.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
	@Test
	public void hidingPausesOnlyTheGameAndOnlyTheRightSoftKeyResumes() {
		GameCanvas c = Phone.startMenu();
		Phone.set(c::hideNotify);
		assertFalse(c.paused);
		Phone.set(c::showNotify);

		Phone.newGame();
		Phone.set(c::hideNotify);
		assertTrue(c.paused);
		assertTrue(Phone.painted().containsKey("\u6682\u505c\u4e2d"));
		Phone.press(-5);
		Phone.press(-6);
		assertTrue(c.paused);
		Phone.press(-7);
		assertFalse(c.paused);
		assertFalse(c.menuOpen);
	}
}
