import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's canvas. Its loop draws the active scene into a 320x240 back buffer about 15 times a
 * second and shows it. Drawing and keys take turns, so a key never changes a scene mid-frame.
 */
public final class ScreenManager extends GameCanvas implements Runnable {

	static Image backBuffer = Image.createImage(320, 240);

	static BaseScene activeScene;

	public ScreenManager() {
		super(false);
		setFullScreenMode(true);
	}

	/**
	 * Makes next the active scene: load runs its loadImages, release runs releaseImages on the
	 * scene being left, and transition shows the TransitionScreen's snapshot closing first.
	 */
	static void show(BaseScene next, boolean load, boolean release, boolean transition) {
		if (release && activeScene != null) {
			activeScene.releaseImages();
		}
		if (load) {
			next.loadImages();
		}
		if (transition) {
			JurassicTennis_N320_240.transitionScreen.begin(next);
			activeScene = JurassicTennis_N320_240.transitionScreen;
		} else {
			activeScene = next;
		}
	}

	public void run() {
		Graphics graphics = backBuffer.getGraphics();
		Graphics screen = getGraphics();
		while (true) {
			long frameStart = System.currentTimeMillis();
			synchronized (this) {
				activeScene.render(graphics);
			}
			screen.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			flushGraphics();
			long wait = 66 - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void keyPressed(int key) {
		synchronized (this) {
			activeScene.keyPressed(action(key));
		}
	}

	protected void keyReleased(int key) {
		synchronized (this) {
			activeScene.keyReleased(action(key));
		}
	}

	// The game action where the key has one, else the key code itself
	private int action(int key) {
		int action = getGameAction(key);
		return action != 0 ? action : key;
	}
}
