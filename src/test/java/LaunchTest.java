/*
 * Waits through the logo page to the music question, answers yes with key -6, and expects the
 * start menu with track 1 requested and then playing on a player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest {
	@Test
	public void logoThenQuestionAndYesReachesStartMenuWithMusic() {
		GameCanvas c = Phone.start();
		Phone.waitFor(() -> c.screenId == 100 && c.page == 1 && c.skyImages[1] != null);
		Phone.waitFor(() -> c.page == 2);
		Phone.press(-6);
		Phone.waitFor(() -> c.screenId == 101);
		assertTrue(c.soundOn);
		assertEquals(1, c.requestedMusic);
		Phone.waitFor(() -> c.playingMusic == 1 && c.player != null);
	}
}
