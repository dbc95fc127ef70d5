/*
 * Starts a new game and checks that the opening script and the meeting script each show six lines
 * before the map. The game should begin at year 2, month 9, day 1, with 300 money and girl 0 as
 * the last speaker.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void newGamePlaysOpeningThenMeetingLineByLineAndReachesMap() {
		GameCanvas c = Phone.startMenu();
		Phone.openItem(0);
		Phone.waitFor(() -> c.screenId == 105 && c.choice == 37);
		assertEquals(-1, c.dialogKind);
		// the lines shown of start.txt and renshi0.txt
		int[] lines = new int[2];
		Phone.selectUntil(() -> {
			if (c.choice == 30) return true;
			// dialogKind -1 and 0 map to slots 0 and 1. The highest scriptLine + 1 seen in each
			// slot is the number of lines shown.
			lines[c.dialogKind + 1] = Math.max(lines[c.dialogKind + 1], c.scriptLine + 1);
			return false;
		});
		assertArrayEquals(new int[] {6, 6}, lines);
		assertEquals("\u5b8b\u831c\u96ef", c.speaker);
		assertEquals(2, c.year);
		assertEquals(9, c.month);
		assertEquals(1, c.day);
		assertEquals(300, c.money);
	}
}
