import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The match as the menu starts it, drawn here frame by frame instead of by the manager's loop.
 */
public class MatchTest {

	private MatchScene scene = new MatchScene();

	private MatchLogic logic;

	private Image screen;

	private Graphics graphics;

	@Before
	public void setUp() throws Exception {
		Game.start();
		JurassicTennis_N320_240.soundEnabled = false;
		logic = Game.logic(scene);
		screen = Image.createImage(320, 240);
		graphics = screen.getGraphics();
		scene.loadImages();
		scene.startMatch();
	}

	@After
	public void tearDown() {
		scene.stopMatch();
	}

	@Test
	public void playerServesAndTheOpponentReturns() {
		scene.keyPressed(Canvas.FIRE);
		playUntil(() -> logic.ball.visible && logic.ballPosition[2] > 80, 3000);
		scene.keyPressed(Canvas.FIRE);
		playUntil(() -> logic.ball.getDirection() < 0, 1000);
		playUntil(() -> logic.ball.getDirection() > 0, 5000);
		assertEquals(16, logic.playerState);
		assertEquals(0, logic.playerPoints + logic.opponentPoints);
	}

	@Test
	public void opponentServesAndThePlayerReturns() {
		// Seeded, the opponent aims its serve at the middle of the box.
		logic.random = new Random(0);
		logic.nextGame();
		logic.resume();
		playUntil(() -> logic.ball.getDirection() > 0, 4000);
		// The player stands where the ball tops its bounce and swings as it comes.
		long top = logic.ball.startTime + (logic.ball.delays[0] + logic.ball.delays[1]) / 2;
		int[] spot = logic.ball.at(top);
		logic.playerX = spot[0];
		logic.playerY = spot[1];
		playUntil(() -> System.currentTimeMillis() > top - 150, 4000);
		scene.keyPressed(Canvas.FIRE);
		playUntil(() -> logic.ball.getDirection() < 0, 1000);
		assertTrue((logic.opponentState & 16) != 0);
		assertEquals(0, logic.playerPoints + logic.opponentPoints);
	}

	@Test
	public void faultThenDoubleFault() {
		logic.stop();
		serveLandingAt(60, -90, 40);
		assertEquals(1, MatchScene.scenePhase);
		assertEquals(1, logic.faultCount);
		frames(16);
		// The popup over, the same point is served again.
		assertEquals(0, MatchScene.scenePhase);
		assertEquals(1, logic.playerState);
		serveLandingAt(-30, -120, 40);
		assertEquals(1, logic.opponentPoints);
		assertEquals(0, logic.playerPoints);
	}

	@Test
	public void netStopsALowServeForAFault() {
		logic.stop();
		serveLandingAt(-30, -80, 40);
		assertFalse(logic.ball.stopped);
		assertEquals(0, MatchScene.scenePhase);
		logic.resume();
		serveLandingAt(-30, -80, 0);
		assertTrue(logic.ball.stopped);
		assertEquals(1, MatchScene.scenePhase);
		assertEquals(1, logic.faultCount);
	}

	@Test
	public void deuceAdvantageAndGame() {
		logic.stop();
		assertFalse(point(true));
		logic.playerPoints = 3;
		logic.opponentPoints = 3;
		// 4-3 and 4-4 show advantage and deuce; 6-4 wins the game and the opponent serves next.
		assertTrue(point(true));
		assertTrue(point(false));
		assertTrue(point(true));
		assertEquals(0, logic.playerGames);
		point(true);
		assertEquals(1, logic.playerGames);
		assertEquals(0, logic.playerPoints + logic.opponentPoints);
		assertEquals(1, logic.opponentState);
		assertEquals(-180, logic.opponentY);
	}

	@Test
	public void scoreCardShowsAdvantageOnTheLeadersRow() {
		logic.stop();
		MatchScene.scenePhase = 2;
		logic.playerPoints = 4;
		logic.opponentPoints = 4;
		frames(1);
		int[][] deuce = { pointColumn(133), pointColumn(160) };
		logic.playerPoints = 5;
		frames(1);
		// The player's row, above the opponent's, goes from 40 to AD; the opponent's keeps its 40.
		assertFalse(Arrays.equals(deuce[0], pointColumn(133)));
		assertArrayEquals(deuce[1], pointColumn(160));
	}

	@Test
	public void matchEndsTwoGamesClear() {
		logic.stop();
		logic.playerGames = 2;
		logic.opponentGames = 2;
		logic.playerPoints = 3;
		point(true);
		assertEquals(3, logic.playerGames);
		logic.playerPoints = 3;
		logic.awardPoint(true);
		MatchScene.scenePhase = 3;
		frames(1);
		assertEquals(4, MatchScene.scenePhase);
		assertTrue(MatchLogic.resetPending);
		assertEquals(1, logic.winner);
	}

	// The player tosses and serves; the ball is then sent from height to (x, y), as high as height,
	// and has landed.
	private void serveLandingAt(int x, int y, int height) {
		scene.keyPressed(Canvas.FIRE);
		frames(4);
		scene.keyPressed(Canvas.FIRE);
		frames(3);
		logic.ballPosition[2] = height;
		logic.ball.launch(x, y, height, System.currentTimeMillis());
		logic.ball.start(System.currentTimeMillis() - logic.ball.delays[0] - 1);
		frames(1);
	}

	// The umpire gives a point; true where a popup showed before the score card, which FIRE leaves.
	private boolean point(boolean toPlayer) {
		logic.awardPoint(toPlayer);
		MatchScene.scenePhase = 3;
		boolean popup = false;
		for (int i = 0; i < 50 && MatchScene.scenePhase != 2; i++) {
			frames(1);
			popup |= MatchScene.scenePhase == 1;
		}
		assertEquals(2, MatchScene.scenePhase);
		scene.keyPressed(Canvas.FIRE);
		return popup;
	}

	// The score card's point text on the row centred at y.
	private int[] pointColumn(int y) {
		int[] pixels = new int[20 * 12];
		screen.getRGB(pixels, 0, 20, 203, y - 6, 20, 12);
		return pixels;
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			scene.render(graphics);
		}
	}

	private void playUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			frames(1);
			try {
				Thread.sleep(66);
			} catch (InterruptedException e) {
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
