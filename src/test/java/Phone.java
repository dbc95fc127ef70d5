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
	 * Holds the key until a frame consumes it, then releases it.
	 */
	public static void press(int key) {
		canvas.keyPressed(key);
		waitFor(() -> canvas.keyCode != key);
		canvas.keyReleased(key);
	}
}
