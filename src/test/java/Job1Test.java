/*
 * Plays job 0 without a miss. For each card in the order dealt, it steers the cursor to the slot
 * in column 2 of that card's row and selects. After the confirm, eight hits should pay 400, put
 * stat 5 at 10 and use a day.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Job1Test {
	@Test
	public void placingEveryCardInTheOrderDealtPaysEightHits() {
		GameCanvas c = Phone.startMenu();
		Phone.newGame();
		int money = c.money;
		int day = c.day;
		Phone.job(0);
		Phone.waitFor(() -> c.choice == 34 && c.workVisible == 9);
		for (int n = 0; n < 8; n++) {
			int slot = c.cards[n][2];
			while (c.workCursor < slot) Phone.press(-2);
			while (c.workCursor > slot) Phone.press(-1);
			Phone.press(-5);
		}
		assertEquals(true, c.confirming);
		Phone.press(-5);
		assertEquals(8, c.hits);
		Phone.waitFor(() -> c.choice == 30);
		assertEquals(money + 400, c.money);
		assertEquals(10, c.stats[5][0]);
		assertEquals(day + 1, c.day);
	}
}
