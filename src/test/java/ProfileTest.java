import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * Opens the profiles (action 7, choice 31). Only girl 0, met in the opening, should show her name,
 * on page 1 of 5, and page 2 hides the name. Key -4 turns the pages and stops at 5, and -7 returns
 * to the map.
 */
public class ProfileTest {
	@Test
	public void fivePagesShowTheMetGirlAndHideTheOthersThenBackToTheMap() {
		GameCanvas c = Phone.startMenu();
		Phone.newGame();
		Phone.action(7);
		Phone.waitFor(() -> c.choice == 31);
		Map<String, Integer> texts = Phone.painted();
		assertTrue(texts.containsKey("\u59d3\u540d:\u5b8b\u831c\u96ef"));
		assertTrue(texts.containsKey("< 1/5 >"));

		Phone.press(-4);
		texts = Phone.painted();
		assertTrue(texts.containsKey("\u59d3\u540d:\uff1f"));
		assertTrue(texts.containsKey("< 2/5 >"));
		for (int i = 0; i < 4; i++) Phone.press(-4);
		assertEquals(5, c.page);
		assertEquals(4, c.listRow);

		Phone.press(-7);
		assertEquals(30, c.choice);
	}
}
