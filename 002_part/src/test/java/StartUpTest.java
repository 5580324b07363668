import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartUpTest {

	@Test
	public void splashHandsOverToTheMenu() {
		Game.start();
		JurassicTennis_N320_240 midlet = (JurassicTennis_N320_240) MIDletBridge.getCurrentMIDlet();
		// The splash walked its phases: it let go of its canvas and took the memory samples.
		assertNull(midlet.canvas);
		assertTrue(midlet.probe.memorySamples[1] > 0);
		assertTrue(JurassicTennis_N320_240.currentScreen instanceof MenuScreen);
		assertEquals(1, JurassicTennis_N320_240.currentScreen.nextState);
		assertSame(JurassicTennis_N320_240.currentScreen, ScreenManager.activeScene);
	}
}
