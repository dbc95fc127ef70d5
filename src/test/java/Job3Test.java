/*
 * Plays job 2, a rising meter, after marking girl 1 as met. Each of the three rounds stops the
 * meter on the target and counts a hit, and all three hits should pay 600 in total.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Job3Test {
	@Test
	public void everyHitOfTheThreeRoundsIsPaid() {
		GameCanvas c = Phone.startMenu();
		Phone.newGame();
		Phone.set(() -> c.unlocked[1] = true);
		int money = c.money;
		int day = c.day;
		Phone.job(2);
		Phone.waitFor(() -> c.choice == 36);
		int hits = 0;
		for (int round = 1; round <= 3; round++) {
			// Stops the rising meter where the marker lands on the target, one frame late or not.
			Phone.waitFor(() -> {
				// aim predicts where the marker lands against the target. With barFill 10 and
				// targetX 75, 27 + 50 - 75 = 2, which is inside -1 to 4, so select is pressed
				// while the bar still moves forward.
				int aim = 27 + c.barFill * 5 - c.targetX;
				boolean aimed = !c.barStopped && c.barForward && aim >= -1 && aim <= 4;
				if (aimed) c.keyPressed(-5);
				return aimed;
			});
			Phone.waitFor(() -> c.barStopped && c.barSpeed == 0);
			// A stop within 10 of targetX counts as a hit.
			if (Math.abs(c.barX - c.targetX) <= 10) hits++;
			int next = round + 1;
			// lives counts the rounds here. This waits for the next round to begin, or for the map
			// after the last round.
			Phone.waitFor(() -> c.choice == 30 || c.lives == next);
		}
		assertEquals(3, hits);
		assertEquals(money + 600, c.money);
		assertEquals(20, c.stats[5][0]);
		assertEquals(day + 1, c.day);
	}
}
