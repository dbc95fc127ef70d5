/*
 * Continue with no save first offers a new game. The test then tries the in-game menu items:
 * close, save, help and back, and quit. Continue after quitting should restore the saved money of
 * 1234, not the 0 set later, and return to the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
	/**
	 * Key -7 opens the in-game menu, n downs move from the first item, and select opens it.
	 */
	private static void menuItem(GameCanvas c, int n) {
		Phone.press(-7);
		assertTrue(c.menuOpen);
		for (int i = 0; i < n; i++) Phone.press(-2);
		Phone.press(-5);
	}

	@Test
	public void continueWithoutSaveOffersANewGameAndASavedGameComesBackAfterQuitting() {
		GameCanvas c = Phone.startMenu();
		Phone.openItem(1);
		assertEquals("\u65e0\u7eaa\u5f55\uff01\u65b0\u6e38\u620f\u5417\uff1f", c.msg);
		Phone.press(-5);
		Phone.waitFor(() -> c.screenId == 105 && c.choice == 37);
		Phone.selectUntil(() -> c.choice == 30);

		menuItem(c, 0);
		assertFalse(c.menuOpen);

		Phone.set(() -> c.money = 1234);
		menuItem(c, 1);
		assertTrue(c.showMessage);
		assertEquals("\u4fdd\u5b58\u5b8c\u6bd5", c.msg);
		Phone.press(-5);

		menuItem(c, 2);
		Phone.waitFor(() -> c.screenId == 103);
		Phone.press(-7);
		Phone.waitFor(() -> c.screenId == 105);
		// back in the game, with its menu open as it was left
		assertTrue(c.menuOpen);
		Phone.press(-7);

		// Money changes after the save, so 1234 coming back shows the saved game was loaded.
		Phone.set(() -> c.money = 0);
		menuItem(c, 3);
		assertTrue(Phone.painted().containsKey("\u9000\u51fa\u6e38\u620f\uff1f"));
		Phone.press(-6);
		Phone.menu();
		Phone.openItem(1);
		Phone.waitFor(() -> c.screenId == 105);
		assertEquals(1234, c.money);
		assertEquals(30, c.choice);
	}
}
