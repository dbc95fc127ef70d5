/*
 * Plays two map actions and checks what each does to stats, affection and the day. The first is a
 * looks action with no fatigue. The second is a knowledge action forced into full fatigue, which
 * still meets girl 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DailyActionTest {
	@Test
	public void rollAppliesItsDeltasWithinBoundsAndPassesADayThenAStatMeetsAGirl() {
		GameCanvas c = Phone.startMenu();
		Phone.newGame();
		int[] before = new int[6];
		int[] affection = c.affection.clone();
		int day = c.day;
		for (int i = 0; i < 6; i++) before[i] = c.stats[i][0];
		// With no fatigue the looks action always succeeds.
		Phone.action(4);
		int[] delta = new int[6];
		Phone.waitFor(() -> {
			// statDelta is copied inside the locked check, in the same frame where rollResult
			// first turns positive, so the deltas kept are those of this roll.
			if (c.rollResult > 0) System.arraycopy(c.statDelta, 0, delta, 0, 6);
			return c.rollResult > 0;
		});
		Phone.waitFor(() -> !c.statRollOpen);
		assertEquals(6, delta[5]);
		for (int i = 0; i < 6; i++) assertEquals(before[i] + delta[i], c.stats[i][0]);
		// Every girl's affection is expected to rise by 1 only when stat 4 gained 10 or more. A
		// delta of 12 adds 1 to each girl, and a delta of 9 adds nothing.
		int all = delta[4] >= 10 ? 1 : 0;
		for (int i = 0; i < 5; i++) assertEquals(affection[i] + all, c.affection[i]);
		assertEquals(day + 1, c.day);

		// Full fatigue: knowledge always fails, yet still crosses girl 4's threshold.
		Phone.set(() -> {
			c.stats[0][0] = 100;
			c.stats[3][0] = 1;
			c.stats[4][0] = 60;
			c.stats[5][0] = 100;
		});
		int girl4 = c.affection[4];
		Phone.action(0);
		Phone.waitFor(() -> c.choice == 37);
		assertEquals(4, c.dialogKind);
		assertTrue(c.unlocked[4]);
		assertEquals(girl4 + 20, c.affection[4]);
		assertTrue(c.stats[0][0] > 100);
		assertEquals(0, c.stats[3][0]);
		assertEquals(100, c.stats[5][0]);
		Phone.selectUntil(() -> c.choice == 30);
	}
}
