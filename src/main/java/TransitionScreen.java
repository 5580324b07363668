import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the snapshot of the screen being left while a black curtain closes over it from the top
 * and the bottom, then has the manager show the next scene.
 */
public final class TransitionScreen extends BaseScene {

	private static final int FRAMES = 6;

	/**
	 * Set by the caller before ScreenManager.show.
	 */
	Image snapshot;

	private BaseScene next;

	private int frame;

	void begin(BaseScene next) {
		this.next = next;
		frame = 0;
	}

	public void render(Graphics graphics) {
		if (frame == FRAMES) {
			snapshot = null;
			ScreenManager.show(next, false, false, false);
			next.render(graphics);
			return;
		}
		if (snapshot != null) {
			graphics.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		frame++;
		int height = 120 * frame / FRAMES;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 320, height);
		graphics.fillRect(0, 240 - height, 320, height);
	}

	public void keyPressed(int key) {
	}

	public void keyReleased(int key) {
	}

	public void loadImages() {
	}

	public void releaseImages() {
	}
}
