import javax.microedition.lcdui.Graphics;

/**
 * The logo scene of screen 100. Page 1 shows the logo for 20 frames, then page 2 asks whether to
 * turn the game music on. It reads the canvas's key itself, since the screen's own input handler
 * does nothing.
 */
public class Scene {
	private GameCanvas canvas;
	private int yesKey;
	private int noKey;
	private int width;
	private int height;
	private int background;

	public Scene(GameCanvas canvas, int yesKey, int noKey, int width, int height, int background) {
		this.canvas = canvas;
		this.yesKey = yesKey;
		this.noKey = noKey;
		this.width = width;
		this.height = height;
		this.background = background;
	}

	public void draw(Graphics g) {
		g.setColor(background);
		g.fillRect(0, -6, width, height);
		if (canvas.page == 1) {
			g.drawImage(canvas.skyImages[1], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			// The page turns only while drawing, so the logo stays up until the first frame
			// painted at count 20 or later.
			if (canvas.frameCount >= 20) canvas.page = 2;
			return;
		}
		g.setFont(canvas.font);
		g.setColor(16777215);
		g.drawString("\u662f\u5426\u5f00\u542f\u6e38\u620f\u97f3\u4e50", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("\u662f", 0, height - 6, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("\u5426", width, height - 6, Graphics.RIGHT | Graphics.BOTTOM);
		// Any other key leaves the question up and keeps keyCode set for the next frame.
		if (canvas.keyCode != yesKey && canvas.keyCode != noKey) return;
		if (canvas.keyCode == yesKey) {
			canvas.soundOn = true;
			// Only yes asks for track 1; after no, requestedMusic keeps its earlier value, -1 at
			// launch.
			canvas.requestedMusic = 1;
		}
		// Drops the logo as leaving screen 100 does, then loads the start menu.
		canvas.keyCode = 0;
		canvas.skyImages = null;
		System.gc();
		canvas.step = 0;
		canvas.nextScreen = 101;
		canvas.screenId = 104;
	}
}
