/*
 * Answers the music question with key -7 and expects the start menu with sound off, no track
 * requested, the logo images dropped and no player made.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LaunchWithoutMusicTest {
	@Test
	public void noKeyReachesStartMenuWithMusicOff() {
		GameCanvas c = Phone.start();
		Phone.waitFor(() -> c.page == 2);
		Phone.press(-7);
		Phone.waitFor(() -> c.screenId == 101);
		assertFalse(c.soundOn);
		assertEquals(-1, c.requestedMusic);
		assertNull(c.skyImages);
		assertNull(c.player);
	}
}
