/*
 * Opens help (start menu item 3, screen 103) and about (item 4, screen 102) and checks their lines
 * and page counts. Each time, key -7 returns to the start menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpAboutTest {
	@Test
	public void helpAndAboutShowTheirLinesAndGoBack() {
		GameCanvas c = Phone.startMenu();
		Phone.openItem(3);
		Phone.waitFor(() -> c.screenId == 103);
		assertEquals(6, c.helpTexts.length);
		// one page: < 1/1 >
		assertEquals(1, c.pageCount);
		assertEquals("\u65b9\u5411\u952e\u62162468\u79fb\u52a8", c.helpTexts[0]);
		Phone.press(-7);
		Phone.waitFor(() -> c.screenId == 101);
		Phone.openItem(4);
		Phone.waitFor(() -> c.screenId == 102);
		assertEquals(7, c.aboutTexts.length);
		assertEquals("\u7248\u672c 1.0.0", c.aboutTexts[0]);
		assertEquals(1, c.pageCount - 2);
		Phone.press(-7);
		Phone.waitFor(() -> c.screenId == 101);
	}
}
