import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JurassicTennis_N320_240 extends MIDlet {

	SplashCanvas canvas;

	MemoryProbe probe;

	/**
	 * The MenuScreen, which the match hands back to.
	 */
	static BaseScene currentScreen;

	static TransitionScreen transitionScreen;

	static int unlockedLevel;

	static boolean soundEnabled = true;

	protected void startApp() {
		// Once the game is open, a resumed MIDlet goes on where it was.
		if (currentScreen != null) {
			return;
		}
		canvas = new SplashCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
		new Timer().schedule(new SplashTimerTask(this), 500L);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
