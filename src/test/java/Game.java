/*
 * Boots the game once per test run in the emulator's headless mode, waits until the display shows
 * the ScreenManager, and keeps it in a static field that every test shares. Keys are then sent
 * straight to that canvas, conditions are polled with a timeout, and a scene's private logic is
 * read by reflection.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game headless in the emulator, as the phone does, and presses its keys.
 */
final class Game {

	static ScreenManager manager;

	static void start() {
		// The manager stays null only until the first start, so later calls skip booting the
		// emulator again.
		if (manager == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "320", "240",
					"JurassicTennis_N320_240" });
			waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof ScreenManager, 20000);
			manager = (ScreenManager) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
	}

	/**
	 * Presses and releases the key of a game action.
	 */
	static void press(int action) {
		int code = manager.getKeyCode(action);
		manager.keyPressed(code);
		manager.keyReleased(code);
	}

	/**
	 * Polls every 20 ms until the condition holds or millis pass. The final assert turns a timeout
	 * into a test failure.
	 */
	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	static MatchLogic logic(MatchScene scene) throws Exception {
		Field field = MatchScene.class.getDeclaredField("logic");
		// The field is private, so it must be made accessible before it can be read.
		field.setAccessible(true);
		return (MatchLogic) field.get(scene);
	}
}
