/*
 * Plays job 1, a memory game over a 5 by 8 grid, after marking girl 3 as met. Two matched pairs
 * come first. Then three mismatches take lives from 2 down to -1 and end the job, which should pay
 * 60 for the pairs, put stat 5 at 46 and use a day.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Job2Test {
	private static GameCanvas c;

	/**
	 * Turns up a face-down card with the given value, or with any other value when same is false.
	 */
	private static void pick(int value, boolean same) {
		Phone.waitFor(() -> c.canPick);
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 8; j++) {
				// Column 2 of a cell is 0 while the card is face down, and column 3 holds its
				// value. Calling with value -1 and same false takes the first face-down card whose
				// value is not -1.
				boolean isSame = c.workGrid[i][j][3] == value;
				if (c.workGrid[i][j][2] == 0 && isSame == same) {
					int row = i, column = j;
					// The cursor is set directly instead of being steered with keys.
					Phone.set(() -> {
						c.gridRow = row;
						c.gridCol = column;
					});
					Phone.press(-5);
					return;
				}
			}
		}
	}

	@Test
	public void twoPairsThenThreeMistakesEndTheJobAndPayThePairs() {
		c = Phone.startMenu();
		Phone.newGame();
		Phone.set(() -> c.unlocked[3] = true);
		int money = c.money;
		int day = c.day;
		Phone.job(1);
		Phone.waitFor(() -> c.choice == 35);
		for (int hits = 1; hits <= 2; hits++) {
			pick(-1, false);
			// picked[0] holds the row and column of the card turned first, so this turns its twin.
			pick(c.workGrid[c.picked[0][0]][c.picked[0][1]][3], true);
			int matched = hits;
			Phone.waitFor(() -> c.hits == matched && c.pickCount == 0);
		}
		for (int lives = 1; lives >= -1; lives--) {
			pick(-1, false);
			pick(c.workGrid[c.picked[0][0]][c.picked[0][1]][3], false);
			int left = lives;
			Phone.waitFor(() -> c.lives == left);
		}
		Phone.waitFor(() -> c.choice == 30);
		assertEquals(money + 60, c.money);
		assertEquals(46, c.stats[5][0]);
		assertEquals(day + 1, c.day);
	}
}
