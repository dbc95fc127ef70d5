/*
 * Walks a date through its checks. It is refused with no booking and refused before the agreed
 * day. On the agreed day it runs girl 0's dialogue, where one answer adds 3 affection and another
 * takes it back. A booked day that passes with another action cancels the date and costs her 10
 * affection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DateTest {
	@Test
	public void dateOpensOnlyOnTheAgreedDayItsAnswersMoveAffectionAndAMissedOneCosts() {
		GameCanvas c = Phone.startMenu();
		Phone.newGame();
		Phone.action(9);
		Phone.message("\u6ca1\u6709\u7ea6\u4f1a");

		Phone.set(() -> {
			c.hasDate = true;
			c.girlIndex = 0;
			c.placeIndex = 1;
			c.affection[0] = 50;
			c.dealYear = 2;
			c.dealMonth = 9;
			c.dealDay = 6;
			c.dealWeekday = 6;
		});
		// menuSel is still 9 after the message closes, so select retries the date action.
		Phone.press(-5);
		Phone.message("\u6ca1\u5230\u7ea6\u597d\u7684\u65f6\u95f4");

		Phone.set(() -> {
			c.day = 6;
			c.weekday = 6;
		});
		Phone.press(-5);
		assertEquals(33, c.choice);
		assertEquals("\u5b8b\u831c\u96ef|", c.script[0].substring(0, 4));
		Phone.selectUntil(() -> c.dialogOpen);
		Phone.press(-5);
		assertEquals(53, c.affection[0]);
		Phone.selectUntil(() -> c.dialogOpen);
		// Two downs pick a different answer, which undoes the 3 just gained: 53 goes back to 50.
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(50, c.affection[0]);
		Phone.selectUntil(() -> c.choice == 30);
		assertFalse(c.hasDate);
		assertEquals(7, c.day);

		Phone.set(() -> {
			c.hasDate = true;
			c.dealDay = 7;
			c.dealWeekday = 7;
		});
		// Day 7 is the agreed day, but action 5 is done instead of the date. Affection is expected
		// to drop from 50 to 40, the booking to clear, and a message to say so.
		Phone.action(5);
		Phone.waitFor(() -> !c.statRollOpen);
		assertEquals(40, c.affection[0]);
		assertFalse(c.hasDate);
		Phone.message("\u723d\u7ea6\uff01\u597d\u611f\u4e0b\u964d");
	}
}
