/*
 * Walks the phone action through its refusals: weekday 6, a place not yet open, and too little
 * money. Then a girl with 0 affection turns the call down, which books nothing but still uses a
 * day. A girl at 100 books day 7, weekday 7, for 50 of the 100 money. A second call that week is
 * refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneCallTest {
	@Test
	public void callsAreRefusedOrBookTheChosenSundayAndEachUsesADay() {
		GameCanvas c = Phone.startMenu();
		Phone.newGame();
		Phone.set(() -> c.weekday = 6);
		Phone.action(6);
		Phone.message("\u4eca\u5929\u4e0d\u80fd\u7ea6\u4eba");
		Phone.set(() -> c.weekday = 1);

		Phone.press(-5);
		assertEquals(32, c.choice);
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-5);
		Phone.press(-4);
		for (int i = 0; i < 6; i++) Phone.press(-2);
		assertEquals(14, c.placeIndex);
		Phone.press(-5);
		Phone.message("\u5730\u70b9\u672a\u5f00\u653e");

		Phone.press(-7);
		Phone.press(-2);
		Phone.press(-5);
		Phone.press(-2);
		// At 100 money this place is refused, while the one booked later costs 50, taking 100 to
		// 50.
		Phone.set(() -> c.money = 100);
		Phone.press(-5);
		Phone.message("\u8d44\u91d1\u4e0d\u591f");

		// Her affection is her chance to accept: none refuses, and nothing is booked.
		Phone.press(-1);
		Phone.set(() -> c.affection[0] = 0);
		Phone.press(-5);
		Phone.selectUntil(() -> c.choice == 30);
		assertFalse(c.hasDate);
		assertEquals(100, c.money);
		assertEquals(2, c.day);

		Phone.set(() -> c.affection[0] = 100);
		Phone.press(-5);
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-5);
		Phone.press(-5);
		Phone.selectUntil(() -> c.choice == 30);
		assertTrue(c.hasDate);
		assertEquals(50, c.money);
		assertEquals(7, c.dealDay);
		assertEquals(7, c.dealWeekday);
		assertEquals(3, c.day);

		// Select on the same action tries another call, and the booking blocks it.
		Phone.press(-5);
		Phone.message("\u8fd9\u5468\u5df2\u7ecf\u6709\u7ea6\u4e86");
	}
}
