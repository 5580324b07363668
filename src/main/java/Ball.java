import javax.microedition.media.MediaException;

/**
 * The ball's flight: from where it is hit to where it lands, then on to its second bounce.
 * position is where it is now, {x, y, height}; the logic moves it along the flight.
 */
public final class Ball {

	private static final int NET_HEIGHT = 16;

	boolean visible;

	long startTime;

	/**
	 * The times from startTime to the bounce and to the second bounce, in ms.
	 */
	long[] delays = new long[2];

	/**
	 * The net stopped the ball.
	 */
	boolean stopped;

	int[] position = new int[3];

	private int fromX, fromY, fromHeight, toX, toY, height;

	private long netTime;

	/**
	 * A flight from where the ball is to the landing spot (x, y), as high as height above the
	 * straight line. A hit, which is no toss, plays the tick when sound is on.
	 */
	void launch(int x, int y, int height, long time) {
		fromX = position[0];
		fromY = position[1];
		fromHeight = position[2];
		toX = x;
		toY = y;
		this.height = height;
		startTime = time;
		int distance = (int) Math.sqrt((x - fromX) * (x - fromX) + (y - fromY) * (y - fromY));
		delays[0] = 500 + 3 * distance + 2 * height;
		delays[1] = delays[0] + 800;
		stopped = false;
		if (fromY * toY < 0) {
			netTime = delays[0] * fromY / (fromY - toY);
			stopped = at(time + netTime)[2] < NET_HEIGHT;
		}
		if (getDirection() != 0 && JurassicTennis_N320_240.soundEnabled && MatchLogic.tickPlayer != null) {
			try {
				MatchLogic.tickPlayer.setMediaTime(0);
				MatchLogic.tickPlayer.start();
			} catch (MediaException e) {
			}
		}
	}

	/**
	 * The flight begins and the ball shows.
	 */
	void start(long time) {
		startTime = time;
		visible = true;
	}

	/**
	 * Where the ball is at time: on its arc to the bounce, then on at 3/5 of its speed on a lower
	 * arc to the second bounce, where it stays. A ball the net stopped drops at the net.
	 */
	int[] at(long time) {
		long t = Math.max(time - startTime, 0);
		if (stopped && t > netTime) {
			int[] net = at(startTime + netTime);
			net[2] = 0;
			return net;
		}
		long d = delays[0];
		if (t <= d) {
			return new int[] { (int) (fromX + (toX - fromX) * t / d), (int) (fromY + (toY - fromY) * t / d),
					(int) (fromHeight * (d - t) / d + 4 * height * t * (d - t) / (d * d)) };
		}
		long span = delays[1] - d;
		t = Math.min(t - d, span);
		return new int[] { (int) (toX + (toX - fromX) * 3 * t / (5 * d)), (int) (toY + (toY - fromY) * 3 * t / (5 * d)),
				(int) ((height / 4 + 10) * 4 * t * (span - t) / (span * span)) };
	}

	void moveTo(long time) {
		System.arraycopy(at(time), 0, position, 0, 3);
	}

	/**
	 * The landing spot.
	 */
	int getX() {
		return toX;
	}

	int getY() {
		return toY;
	}

	/**
	 * Below 0 towards the opponent, above 0 towards the player, 0 for a toss.
	 */
	int getDirection() {
		return toY - fromY;
	}
}
