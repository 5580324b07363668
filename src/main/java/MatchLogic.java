import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

/**
 * The play of a match: the player, the opponent and the ball, the keys, the points and who serves.
 * Its thread runs from MatchScene.startMatch until stop. The court: x across, the singles sides at
 * -69 and 69; y along, the net at 0, the service lines at -106 and 106 and the baselines at -180
 * and 180. The player's half is y > 0, the opponent's y < 0.
 */
public final class MatchLogic implements Runnable {

	private static final int PLAYER_SPEED = 6;

	static int round;

	/**
	 * Set when a match is over: nothing moves until reset.
	 */
	static boolean resetPending;

	static Player tickPlayer;

	/**
	 * Three aims each, left to right, {x, y} on the opponent's half: serves into the -69..3 box,
	 * serves into the -3..69 box, and rally shots.
	 */
	static final int[][] shotTargets = { { -72, -78 }, { -50, -64 }, { -26, -78 } };

	static final int[][] crossShotTargets = { { -4, -78 }, { 20, -64 }, { 42, -78 } };

	static final int[][] volleyShotTargets = { { -70, -56 }, { -16, -50 }, { 40, -56 } };

	int playerPoints, opponentPoints, playerGames, opponentGames;

	/**
	 * 1 where the player won the last point, else 0.
	 */
	int winner;

	/**
	 * Bit 2: the opponent serves. Bit 1: the serve goes to the box x -3..69, else -69..3.
	 */
	int serveState;

	/**
	 * 1 waiting to serve, 2 serve toss, 4 serving, 16 rally; the opponent adds 32 while it runs
	 * left and 64 while it runs right.
	 */
	int playerState, opponentState;

	int playerX, playerY, opponentX, opponentY;

	/**
	 * Six-frame swing countdowns, which the scene draws and counts down.
	 */
	int playerFrame, opponentFrame;

	/**
	 * The ball's {x, y, height} when the swing began.
	 */
	int[] playerSwing = new int[3], opponentSwing = new int[3];

	/**
	 * The arrows held: 1 left, 2 right, 4 up, 8 down.
	 */
	int playerMove;

	/**
	 * Where the opponent runs to meet the ball; null when it has none.
	 */
	int[] opponentPath;

	int shotIndex = 1;

	/**
	 * 2 at each new point: 2 means the first serve.
	 */
	int faultCount;

	boolean pointOver;

	Ball ball = new Ball();

	int[] ballPosition = ball.position;

	Random random = new Random();

	private volatile boolean running;

	public void run() {
		while (running) {
			if (!resetPending) {
				tick(System.currentTimeMillis());
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	void tick(long now) {
		if (ball.visible) {
			ball.moveTo(now);
		}
		if (playerState != 1 && playerState != 2) {
			// The player runs in its own half, a little past the sides and the baseline.
			if ((playerMove & 1) != 0) {
				playerX = Math.max(-100, playerX - PLAYER_SPEED);
			}
			if ((playerMove & 2) != 0) {
				playerX = Math.min(100, playerX + PLAYER_SPEED);
			}
			if ((playerMove & 4) != 0) {
				playerY = Math.max(20, playerY - PLAYER_SPEED);
			}
			if ((playerMove & 8) != 0) {
				playerY = Math.min(200, playerY + PLAYER_SPEED);
			}
		}
		if (opponentState == 2 && ball.visible && ballPosition[2] > 90) {
			opponentState = 4;
			opponentFrame = 6;
			System.arraycopy(ballPosition, 0, opponentSwing, 0, 3);
		} else if ((opponentState & 16) != 0 && opponentFrame == 0 && !pointOver && ball.visible
				&& !ball.stopped && ball.getDirection() < 0) {
			chase();
		}
	}

	// The opponent runs to where the ball tops its bounce, faster each round, and swings when the
	// ball is in reach.
	private void chase() {
		if (opponentPath == null) {
			opponentPath = ball.at(ball.startTime + (ball.delays[0] + ball.delays[1]) / 2);
			opponentPath[1] = Math.min(opponentPath[1], -20);
		}
		int speed = 3 + 2 * round;
		int dx = Math.max(-speed, Math.min(speed, opponentPath[0] - opponentX));
		opponentX += dx;
		opponentY += Math.max(-speed, Math.min(speed, opponentPath[1] - opponentY));
		opponentState = dx < 0 ? 48 : dx > 0 ? 80 : 16;
		if (Math.abs(ballPosition[0] - opponentX) < 24 && Math.abs(ballPosition[1] - opponentY) < 24
				&& ballPosition[2] > 10) {
			opponentState = 16;
			opponentFrame = 6;
			System.arraycopy(ballPosition, 0, opponentSwing, 0, 3);
		}
	}

	void keyPressed(int key) {
		playerMove |= moveBit(key);
		if (key == Canvas.GAME_A || key == Canvas.KEY_NUM1) {
			shotIndex = 0;
		} else if (key == Canvas.GAME_B || key == Canvas.KEY_NUM3) {
			shotIndex = 2;
		} else if (key != Canvas.FIRE) {
			return;
		} else if (playerState == 1) {
			playerFrame = 6;
			playerState = 2;
		} else if (playerState == 2 && ball.visible
				|| (playerState == 4 || playerState == 16) && playerFrame == 0) {
			// The serve is swung once the toss is up, other shots when no swing runs.
			playerState = playerState == 2 ? 4 : playerState;
			playerFrame = 6;
			System.arraycopy(ballPosition, 0, playerSwing, 0, 3);
		}
	}

	void keyReleased(int key) {
		playerMove &= ~moveBit(key);
		if (key == Canvas.GAME_A || key == Canvas.KEY_NUM1 || key == Canvas.GAME_B
				|| key == Canvas.KEY_NUM3) {
			shotIndex = 1;
		}
	}

	private static int moveBit(int key) {
		switch (key) {
		case Canvas.LEFT:
			return 1;
		case Canvas.RIGHT:
			return 2;
		case Canvas.UP:
			return 4;
		case Canvas.DOWN:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * A new match and its first point, the player serving.
	 */
	void reset() {
		playerPoints = 0;
		opponentPoints = 0;
		serveState = 0;
		winner = 0;
		playerMove = 0;
		shotIndex = 1;
		resetPending = false;
		running = true;
		resume();
	}

	/**
	 * The next point.
	 */
	void resume() {
		faultCount = 2;
		retryServe();
	}

	/**
	 * The point begins again: the server waits at its baseline on the side the points give, the
	 * other is ready at the other baseline, and the toss is ready in the server's hand.
	 */
	void retryServe() {
		int side = (playerPoints + opponentPoints + (serveState >> 1)) & 1;
		serveState = (serveState & 2) | side;
		int serverX = side != 0 ? -30 : 30;
		playerFrame = 0;
		opponentFrame = 0;
		opponentPath = null;
		pointOver = false;
		if ((serveState & 2) != 0) {
			opponentX = serverX;
			opponentY = -180;
			opponentState = 1;
			opponentFrame = 15;
			playerX = -serverX;
			playerY = 170;
			playerState = 16;
		} else {
			playerX = serverX;
			playerY = 180;
			playerState = 1;
			opponentX = -serverX;
			opponentY = -170;
			opponentState = 16;
		}
		ball.visible = false;
		ballPosition[0] = serverX;
		ballPosition[1] = (serveState & 2) != 0 ? -180 : 180;
		ballPosition[2] = 30;
		ball.launch(ballPosition[0], ballPosition[1], 150, System.currentTimeMillis());
	}

	/**
	 * A game is over: the points start again and the other side serves.
	 */
	void nextGame() {
		playerPoints = 0;
		opponentPoints = 0;
		serveState ^= 2;
	}

	/**
	 * One serve is used and the point is held until the serve is tried again.
	 */
	void registerFault() {
		faultCount--;
		pointOver = true;
	}

	void awardPoint(boolean toPlayer) {
		if (toPlayer) {
			playerPoints++;
		} else {
			opponentPoints++;
		}
		winner = toPlayer ? 1 : 0;
		pointOver = true;
	}

	void stop() {
		running = false;
	}
}
