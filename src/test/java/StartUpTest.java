/*
 * Checks start-up. After the game starts, the splash has released its canvas and taken memory
 * samples, and the menu is both current and active in state 1. A second splash set to phase 2 is
 * painted twice while System.out is captured, and counting the "free memory" prints shows that its
 * step ran once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartUpTest {

	@Test
	public void splashHandsOverToTheMenu() {
		Game.start();
		// MicroEmulator's bridge returns the running MIDlet, which the tests cast to the game's
		// class.
		JurassicTennis_N320_240 midlet = (JurassicTennis_N320_240) MIDletBridge.getCurrentMIDlet();
		// The splash walked its phases: it let go of its canvas and took the memory samples.
		assertNull(midlet.canvas);
		assertTrue(midlet.probe.memorySamples[1] > 0);
		assertTrue(JurassicTennis_N320_240.currentScreen instanceof MenuScreen);
		assertEquals(1, JurassicTennis_N320_240.currentScreen.nextState);
		assertSame(JurassicTennis_N320_240.currentScreen, ScreenManager.activeScene);
	}

	@Test
	public void aSplashPaintedTwiceTakesItsNextStepOnce() throws Exception {
		Game.start();
		SplashCanvas splash = new SplashCanvas((JurassicTennis_N320_240) MIDletBridge.getCurrentMIDlet());
		// Setting phase 2 directly makes the next paint take the step that prints free memory.
		splash.phase = 2;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With autoflush on, each print reaches the buffer as soon as it is made.
		System.setOut(new PrintStream(printed, true));
		try {
			Graphics g = Image.createImage(320, 240).getGraphics();
			splash.paint(g);
			splash.paint(g);
			// The test waits up to 5 s for the first print, then 300 ms more, so that a second
			// print would have time to show up.
			Game.waitFor(() -> printed.toString().contains("free memory"), 5000);
			Thread.sleep(300);
		} finally {
			// System.out is restored even when a wait fails.
			System.setOut(out);
		}
		// The probe ran once.
		assertEquals(1, printed.toString().split("free memory").length - 1);
	}
}
