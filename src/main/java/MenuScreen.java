import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu, its state in nextState: 1 the main menu, 100 the character select, 107 the level
 * select and 110 the intro of a round, where FIRE starts the match.
 */
public final class MenuScreen extends BaseScene {

	static int selectedLevel = 1;

	static int playerIndex;

	static int[] opponentIndices = { 1, 2, 3 };

	ProgressStore progressStore;

	private JurassicTennis_N320_240 midlet;

	private MatchScene match = new MatchScene();

	private BitmapFont font;

	private static final int[][] fontColors = { { 0xFFFFFF, 0 }, { 0xFFFF00, 0xFF0000 } };

	/**
	 * The highlighted choice: a main menu line, a character or a level less one.
	 */
	private int item;

	MenuScreen(JurassicTennis_N320_240 midlet) {
		this.midlet = midlet;
		progressStore = new ProgressStore();
	}

	public void keyPressed(int key) {
		int levels = Math.min(JurassicTennis_N320_240.unlockedLevel, 3);
		if (nextState == 1) {
			if (key == Canvas.UP || key == Canvas.DOWN) {
				item = (item + (key == Canvas.UP ? 2 : 1)) % 3;
			} else if (key == Canvas.FIRE && item == 0) {
				item = playerIndex;
				nextState = 100;
			} else if (key == Canvas.FIRE && item == 1) {
				JurassicTennis_N320_240.soundEnabled = !JurassicTennis_N320_240.soundEnabled;
			} else if (key == Canvas.FIRE) {
				midlet.notifyDestroyed();
			}
		} else if (nextState == 100) {
			if (key == Canvas.LEFT || key == Canvas.RIGHT) {
				item = (item + (key == Canvas.LEFT ? 3 : 1)) % 4;
			} else if (key == Canvas.FIRE) {
				playerIndex = item;
				for (int i = 0, n = 0; i < 4; i++) {
					if (i != playerIndex) {
						opponentIndices[n++] = i;
					}
				}
				item = levels - 1;
				nextState = 107;
			}
		} else if (nextState == 107) {
			if (key == Canvas.LEFT || key == Canvas.RIGHT) {
				item = (item + (key == Canvas.LEFT ? levels - 1 : 1)) % levels;
			} else if (key == Canvas.FIRE) {
				selectedLevel = item + 1;
				MatchLogic.round = item;
				nextState = 110;
			}
		} else if (nextState == 110 && key == Canvas.FIRE) {
			match.stopMatch();
			match.startMatch();
			JurassicTennis_N320_240.transitionScreen.snapshot = ResourceUtil.copyImage(captureScreen());
			ScreenManager.show(match, true, true, true);
		}
	}

	/**
	 * The next round is played on the next level.
	 */
	void nextOpponent() {
		selectedLevel = MatchLogic.round + 1;
	}

	public void keyReleased(int key) {
	}

	public void loadImages() {
		try {
			font = BitmapFont.load("/text/text_N240_320.fnt", fontColors);
		} catch (IOException ex) {
		}
		// Back from a match, the main menu starts on Play and the level select on the last level
		// open.
		item = nextState == 107 ? Math.min(JurassicTennis_N320_240.unlockedLevel, 3) - 1 : 0;
	}

	public void render(Graphics graphics) {
		graphics.setColor(0x004000);
		graphics.fillRect(0, 0, 320, 240);
		switch (nextState) {
		case 1:
			drawChoice(graphics, "Play", 0, 90);
			drawChoice(graphics, JurassicTennis_N320_240.soundEnabled ? "Sound on" : "Sound off", 1, 120);
			drawChoice(graphics, "Exit", 2, 150);
			break;
		case 100:
			drawChoice(graphics, "Choose your player", -1, 80);
			drawChoice(graphics, "< " + MatchScene.playerNames[item] + " >", item, 120);
			break;
		case 107:
			drawChoice(graphics, "Choose the level", -1, 80);
			drawChoice(graphics, "< Level " + (item + 1) + " >", item, 120);
			break;
		case 110:
			drawChoice(graphics, "Round " + (MatchLogic.round + 1), -1, 80);
			drawChoice(graphics, MatchScene.playerNames[playerIndex] + " VS "
					+ MatchScene.playerNames[opponentIndices[MatchLogic.round]], item, 120);
			drawChoice(graphics, "FIRE to play", -1, 160);
			break;
		}
	}

	// A line centred at y, highlighted where index is the item chosen
	private void drawChoice(Graphics graphics, String text, int index, int y) {
		font.setColor(index == item ? 1 : 0);
		font.drawString(graphics, text, 160, y, Graphics.HCENTER | Graphics.TOP);
	}

	public void releaseImages() {
		font = null;
	}
}
