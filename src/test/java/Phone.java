import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
		// --usesystemclassloader loads GameMIDlet from the test classpath, so the tests and the
		// game share its classes and static fields.
		Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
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
			// Before start has a canvas there is none to lock, so Phone.class stands in.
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
	 * Sets up the game's state between frames.
	 */
	public static void set(Runnable change) {
		synchronized (canvas) {
			change.run();
		}
	}

	/**
	 * Waits for n more frames to begin.
	 */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// frameStart only changes when a frame begins, so any change counts, not just an
			// increase.
			long frame = canvas.frameStart;
			waitFor(() -> canvas.frameStart != frame);
		}
	}

	/**
	 * Holds the key until a frame consumes it, or for three frames where none does, then
	 * releases it and lets two more frames begin, so the one that took it has painted.
	 */
	public static void press(int key) {
		canvas.keyPressed(key);
		// frames[1] counts frames begun since the press; an array, so the lambda can change it.
		long[] frames = {canvas.frameStart, 0};
		waitFor(() -> {
			if (canvas.frameStart != frames[0]) {
				frames[0] = canvas.frameStart;
				frames[1]++;
			}
			// A frame that consumes the key changes keyCode; a key no screen takes stays, hence
			// the limit of three frames.
			return canvas.keyCode != key || frames[1] > 3;
		});
		// Released only now, so the game never sees the release before the press is handled.
		canvas.keyReleased(key);
		frames(2);
	}

	/**
	 * Checks that the message box shows the text, and closes it.
	 */
	public static void message(String text) {
		assertTrue(canvas.showMessage);
		assertEquals(text, canvas.msg);
		press(-5);
	}

	/**
	 * Presses select until the condition holds.
	 */
	public static void selectUntil(Condition condition) {
		// At most 200 presses, then the test fails rather than hang.
		for (int i = 0; i < 200; i++) {
			synchronized (canvas) {
				if (condition.holds()) return;
			}
			press(-5);
		}
		fail("the select key never got there");
	}

	/**
	 * Starts the game without music and waits for the start menu.
	 */
	public static GameCanvas startMenu() {
		start();
		// Page 2 is the music question, and -7 answers no.
		waitFor(() -> canvas.page == 2);
		press(-7);
		return menu();
	}

	/**
	 * Waits for the start menu and lets its items slide in.
	 */
	public static GameCanvas menu() {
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
		openItem(0);
		waitFor(() -> canvas.screenId == 105 && canvas.choice == 37);
		selectUntil(() -> canvas.choice == 30);
		return canvas;
	}

	/**
	 * Chooses action n of the map's grid.
	 */
	public static void action(int n) {
		while (canvas.menuSel != n) press(-4);
		press(-5);
	}

	/**
	 * Starts part-time job n from the job menu, through its description.
	 */
	public static void job(int n) {
		// Action 8 opens the job menu; the two selects pass the menu and then the job's
		// description.
		action(8);
		for (int i = 0; i < n; i++) press(-2);
		press(-5);
		press(-5);
	}

	/**
	 * Paints one frame and gives each string drawn with the colour it was drawn in last.
	 */
	public static Map<String, Integer> painted() {
		Map<String, Integer> texts = new HashMap<>();
		Graphics recorder = new Graphics() {
			private int color;

			public void setColor(int color) {
				this.color = color;
			}

			// A string drawn twice keeps the colour of its last drawing.
			public void drawString(String text, int x, int y, int anchor) {
				texts.put(text, color);
			}

			public void setFont(Font font) {
			}

			public void setClip(int x, int y, int width, int height) {
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			}
		};
		synchronized (canvas) {
			// Under the lock, so no frame runs between forcing the redraw and painting.
			canvas.needRedraw = true;
			canvas.paint(recorder);
		}
		return texts;
	}
}
