import javax.microedition.lcdui.Display;

public final class MemoryProbe {

	private JurassicTennis_N320_240 midlet;

	/**
	 * Free memory before and after a collection, filled in by the last splash step.
	 */
	long[] memorySamples = new long[2];

	MemoryProbe(JurassicTennis_N320_240 midlet) {
		this.midlet = midlet;
	}

	/**
	 * Prints the two samples and what the collection freed, then opens the game on its menu. A
	 * splash started again before the menu has opened runs this again, so the game opens only the
	 * first time.
	 */
	void measure() {
		System.out.println(new StringBuffer().append("free memory: ").append(memorySamples[0])
				.append(" before gc, ").append(memorySamples[1]).append(" after, freed ")
				.append(memorySamples[1] - memorySamples[0]).toString());
		if (JurassicTennis_N320_240.currentScreen != null) {
			return;
		}
		JurassicTennis_N320_240.transitionScreen = new TransitionScreen();
		MenuScreen menu = new MenuScreen(midlet);
		menu.nextState = 1;
		JurassicTennis_N320_240.currentScreen = menu;
		ScreenManager manager = new ScreenManager();
		ScreenManager.show(menu, true, false, false);
		Display.getDisplay(midlet).setCurrent(manager);
		new Thread(manager).start();
	}
}
