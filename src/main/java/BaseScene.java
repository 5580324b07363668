import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of the game, drawn and fed keys by the ScreenManager.
 */
public abstract class BaseScene {

	public int nextState;

	public abstract void keyPressed(int key);

	public abstract void keyReleased(int key);

	public abstract void loadImages();

	public abstract void render(Graphics graphics);

	public abstract void releaseImages();

	/**
	 * The last frame drawn: the manager's back buffer, which the next frame draws over.
	 */
	public final Image captureScreen() {
		return ScreenManager.backBuffer;
	}
}
