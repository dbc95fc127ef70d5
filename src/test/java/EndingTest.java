/*
 * Plays three games to their last day and checks which ending script screen 107 opens. With no
 * girl at 100 affection it is the default ending, with endingGirl -100. With girl 4 at 100 it is
 * hers. The next game without anyone at 100 gets the default again. Last, it checks how a long
 * script line is shown and how select moves through it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest {
	private static void lastDay(GameCanvas c) {
		Phone.set(() -> {
			c.year = 4;
			c.month = 6;
			c.day = 29;
		});
		// From year 4, month 6, day 29, one action is enough to reach screen 107.
		Phone.action(5);
		Phone.waitFor(() -> c.screenId == 107);
	}

	@Test
	public void lastDayOpensTheDefaultEndingThenTheEndingOfGirlFourAtHundredThenTheDefaultAgain() {
		GameCanvas c = Phone.startMenu();
		Phone.newGame();
		lastDay(c);
		assertEquals(-100, c.endingGirl);
		assertEquals("\u4e3b\u89d2|\u65b0\u7684\u751f\u6d3b\uff0c\u52a0\u6cb9\u5427\uff01", c.script[c.script.length - 1]);
		Phone.selectUntil(() -> c.screenId == 101);

		Phone.menu();
		Phone.newGame();
		Phone.set(() -> c.affection[4] = 100);
		lastDay(c);
		assertEquals(4, c.endingGirl);
		assertEquals("\u6797\u6c34\u5fc3|\u6211\u559c\u6b22\u4f60\u3002", c.script[2]);
		Phone.selectUntil(() -> c.screenId == 101);

		// The next game with nobody at 100 gets the default ending again.
		Phone.menu();
		Phone.newGame();
		lastDay(c);
		assertEquals("\u4e3b\u89d2|\u65b0\u7684\u751f\u6d3b\uff0c\u52a0\u6cb9\u5427\uff01", c.script[c.script.length - 1]);

		// A line of 24 characters shows 8 and 8, and the key goes on at the 17th.
		Phone.set(() -> {
			c.script[0] = c.script[2] + c.script[3].substring(3);
			c.textStart = 0;
			c.textPos = 0;
		});
		// Two frames let the first part of the line be shown before select is pressed.
		Phone.frames(2);
		Phone.press(-5);
		assertEquals(3 + 16, c.textStart);
	}
}
