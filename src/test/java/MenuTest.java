/*
 * Drives the menu of a started game with key presses and checks its state numbers, its selections
 * and the saved progress. setUp sets the unlocked level and the menu state under the manager's
 * lock, then shows the menu, so each test starts from the same place. The tests then press keys
 * and wait up to two seconds for the active scene to change. endMatch forces a result by writing
 * the winner and the scene phase under that same lock.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	private MenuScreen menu;

	@Before
	public void setUp() {
		Game.start();
		// The cast holds only while the started game's current screen is the menu.
		menu = (MenuScreen) JurassicTennis_N320_240.currentScreen;
		// Each test begins on the main menu with level 1 open.
		synchronized (Game.manager) {
			JurassicTennis_N320_240.unlockedLevel = 1;
			menu.nextState = 1;
			ScreenManager.show(menu, true, true, false);
		}
	}

	@Test
	public void playLeadsThroughPlayerAndLevelToTheMatchAndBack() {
		Game.press(Canvas.FIRE);
		Game.press(Canvas.RIGHT);
		Game.press(Canvas.FIRE);
		// After FIRE, RIGHT, FIRE, player 1 is chosen, and the opponents are the other three
		// indices in order: 0, 2, 3.
		assertEquals(1, MenuScreen.playerIndex);
		assertArrayEquals(new int[] { 0, 2, 3 }, MenuScreen.opponentIndices);
		// 107 is the state after a player is chosen, and a loss returns to it below.
		assertEquals(107, menu.nextState);
		Game.press(Canvas.RIGHT);
		Game.press(Canvas.FIRE);
		// Only level 1 is open.
		assertEquals(1, MenuScreen.selectedLevel);
		// 110 is the state after a level is chosen, and a win returns to it below.
		assertEquals(110, menu.nextState);
		Game.press(Canvas.FIRE);
		Game.waitFor(() -> ScreenManager.activeScene instanceof MatchScene, 2000);
		// The left soft key leaves the match for the main menu; a new match starts from there.
		Game.manager.keyPressed(-6);
		Game.waitFor(() -> ScreenManager.activeScene == menu && menu.nextState == 1, 2000);
		// DOWN reaches the sound entry. One FIRE turns sound off and a second turns it back on.
		Game.press(Canvas.DOWN);
		Game.press(Canvas.FIRE);
		assertFalse(JurassicTennis_N320_240.soundEnabled);
		Game.press(Canvas.FIRE);
		assertTrue(JurassicTennis_N320_240.soundEnabled);
		Game.press(Canvas.UP);
		// From the top entry, four FIREs with the default choices reach a match, as in playRound.
		for (int i = 0; i < 4; i++) {
			Game.press(Canvas.FIRE);
		}
		Game.waitFor(() -> ScreenManager.activeScene instanceof MatchScene, 2000);
	}

	@Test
	public void winOpensAndSavesTheNextRoundAndLossGoesToTheLevels() throws Exception {
		playRound();
		// Winner 1 counts as a win: the menu moves to 110 with level 2 both selected and unlocked.
		endMatch(1);
		assertEquals(110, menu.nextState);
		assertEquals(1, MatchLogic.round);
		assertEquals(2, MenuScreen.selectedLevel);
		assertEquals(2, JurassicTennis_N320_240.unlockedLevel);
		// The saved level is read back when the menu is made.
		JurassicTennis_N320_240.unlockedLevel = 0;
		// The level was cleared to zero, so reading 2 again shows that the win was stored.
		new ProgressStore();
		assertEquals(2, JurassicTennis_N320_240.unlockedLevel);
		Game.press(Canvas.FIRE);
		Game.waitFor(() -> ScreenManager.activeScene instanceof MatchScene, 2000);
		// Winner 0 counts as a loss: the menu goes back to 107 and the unlocked level stays at 2.
		endMatch(0);
		assertEquals(107, menu.nextState);
		assertEquals(2, JurassicTennis_N320_240.unlockedLevel);
	}

	private static void playRound() {
		for (int i = 0; i < 4; i++) {
			Game.press(Canvas.FIRE);
		}
		Game.waitFor(() -> ScreenManager.activeScene instanceof MatchScene, 2000);
	}

	// The match ends with winner, and FIRE on the result goes on.
	private void endMatch(int winner) throws Exception {
		// The winner and phase 4 are written together while the manager is locked.
		synchronized (Game.manager) {
			Game.logic((MatchScene) ScreenManager.activeScene).winner = winner;
			MatchScene.scenePhase = 4;
		}
		Game.press(Canvas.FIRE);
		Game.waitFor(() -> ScreenManager.activeScene == menu, 2000);
	}
}
