/*
 * Expects track 1 on the start menu, track 2 in a new game and track 3 in job 0. Each change of
 * track should give a new Player object.
 */
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
	@Test
	public void eachScreenAsksForItsTrackAndAChangedTrackGetsANewPlayer() {
		GameCanvas c = Phone.start();
		Phone.waitFor(() -> c.page == 2);
		Phone.press(-6);
		Phone.menu();
		Phone.waitFor(() -> c.playingMusic == 1 && c.player != null);
		Player start = c.player;

		Phone.newGame();
		Phone.waitFor(() -> c.playingMusic == 2);
		Player game = c.player;
		assertNotSame(start, game);

		Phone.job(0);
		Phone.waitFor(() -> c.choice == 34 && c.playingMusic == 3);
		assertNotSame(game, c.player);
	}
}
