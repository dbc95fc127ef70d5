import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator without a window, presses keys through the canvas and waits
 * for the game's own frames to act on them. One MIDlet a JVM, so one start a test class.
 */
public class Phone {
	public interface Condition {
		boolean holds();
	}

	public static GameCanvas canvas;

	public static GameCanvas start() {
		Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		return canvas;
	}

	/**
	 * Waits, generously, until the condition holds, read while no frame runs.
	 */
	public static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			synchronized (canvas == null ? Phone.class : canvas) {
				if (condition.holds()) return;
			}
			if (System.currentTimeMillis() > end) fail("timed out waiting for the game");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Holds the key until a frame consumes it, then releases it and lets two more frames begin, so
	 * the one that consumed it has painted.
	 */
	public static void press(int key) {
		canvas.keyPressed(key);
		waitFor(() -> canvas.keyCode != key);
		canvas.keyReleased(key);
		for (int i = 0; i < 2; i++) {
			long frame = canvas.frameStart;
			waitFor(() -> canvas.frameStart != frame);
		}
	}

	/**
	 * Presses select until the condition holds.
	 */
	public static void selectUntil(Condition condition) {
		for (int i = 0; i < 200; i++) {
			synchronized (canvas) {
				if (condition.holds()) return;
			}
			press(-5);
		}
		fail("the select key never got there");
	}

	/**
	 * Starts the game without music and waits for the start menu's items to slide in.
	 */
	public static GameCanvas startMenu() {
		start();
		waitFor(() -> canvas.page == 2);
		press(-7);
		waitFor(() -> canvas.screenId == 101);
		press(-5);
		waitFor(() -> canvas.introDone);
		return canvas;
	}

	/**
	 * Opens start menu item n.
	 */
	public static void openItem(int n) {
		while (canvas.startSel != n) press(-2);
		press(-5);
	}

	/**
	 * A new game from the start menu, through its opening scenes to the map.
	 */
	public static GameCanvas newGame() {
		startMenu();
		openItem(0);
		waitFor(() -> canvas.screenId == 105 && canvas.choice == 37);
		selectUntil(() -> canvas.choice == 30);
		return canvas;
	}
}
