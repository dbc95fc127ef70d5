import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start. It makes the one GameCanvas and shows it.
 */
public class GameMIDlet extends MIDlet {
	/**
	 * Paid perks: flag 1 unlocks every girl and flag 3 doubles gains. Nothing here sells or sets
	 * them.
	 */
	public static boolean[] stateFlags = new boolean[4];
	private static GameMIDlet instance;
	private GameCanvas canvas;

	protected void startApp() {
		instance = this;
		// startApp runs again on resume, so the canvas is made only once and the game keeps its
		// state.
		if (canvas == null) canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Ends the running MIDlet.
	 */
	public static void quitApp() {
		// Needs startApp to have run first, since instance stays null until then.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/**
	 * Asks the platform to open the game channel portal that the exit page names.
	 */
	public void showWap() {
		try {
			platformRequest("http://wap.game.example");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
