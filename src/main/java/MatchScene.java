/*
 * Runs one tennis match screen. Each frame, render draws the court, both characters, the ball and
 * the score. In the same pass it judges where the ball landed, awards points through the shared
 * MatchLogic and moves a small phase machine through popups, score updates, the score card and the
 * result screen. keyPressed forwards play keys to the logic in phase 0 and handles resuming,
 * leaving and finishing the match. MatchLogic runs on its own thread started by startMatch, while
 * render reads and writes its fields directly. loadImages must run before the first render, and
 * releaseImages drops every image reference.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MatchScene extends BaseScene {

	/**
	 * Player running frame, advanced each drawn frame and masked to 0..3 so it indexes the four
	 * run images directly.
	 */
	private int playerRunFrame;

	/**
	 * Opponent running frame, masked to 0..7 and halved when used, so each of its four run images
	 * lasts two frames while each of the player's lasts one.
	 */
	private int opponentRunFrame;

	/**
	 * Set when either serve animation reaches frame 3 and cleared by startMatch; until then
	 * drawLayers skips drawBall, so no landing is judged before the first serve.
	 */
	private boolean ballInPlay;

	/**
	 * Selects the popup image in drawPopup: 0 faultImage, 1 doubleFaultImage, 3 outImage, 4 and 5
	 * advantage for player or opponent, 6 deuceImage, 7 and 8 match point for opponent or player,
	 * 9 break point.
	 */
	private int popupType;

	/**
	 * Point lead shown on a match or break point banner; drawPopup indexes digitImages with it
	 * minus one, so it must be 1 to 3 whenever popupType is 7, 8 or 9.
	 */
	private int pointCount;

	private Image suffixImage, breakPointImage, matchPointImage, ballSpotImage,
			ballShadowImage, playerShadowImage, backgroundImage, ballImage,
			scoreCardImage, winImage, lostImage, popupBackgroundImage,
			advantageImage, deuceImage, faultImage, doubleFaultImage, outImage;

	/**
	 * Entry i holds /graphics/b(i + 1).png, filled in loadImages.
	 */
	private Image[] digitImages;

	/**
	 * Indexed [row][frame]: row 0 has one standing image, row 1 the three serve frames used by
	 * states 1 and 2, rows 2 to 4 three swing frames each, rows 5 and 6 four run frames each.
	 */
	private Image[][] opponentFrames, playerFrames;

	private Image netImage, refereeImage;

	private Image[] effectImages, burstImages;

	/**
	 * Frames left before a phase 1 popup is acted on; setPhase(1) sets it to 15.
	 */
	public int popupTimer;

	/**
	 * Static phase shared by render and keyPressed: 0 play, 1 popup, 2 score card waiting for
	 * FIRE, 3 score update, 4 result screen, 5 match or break point check.
	 */
	public static int scenePhase;

	/**
	 * Two-pass flag for phase 3: the first pass scores and sets it, and the next pass in phase 3
	 * clears it and moves to phase 5, so a deuce or advantage popup shown in between returns to
	 * phase 3 without scoring the point twice.
	 */
	private boolean scoreUpdated;

	/**
	 * Two-pass flag for phase 5, also read by phase 1: while it is set, a finished popup leads to
	 * the score card instead of back to phase 3.
	 */
	private boolean pointChecked;

	/**
	 * Indexed by MenuScreen.playerIndex for the player and by
	 * MenuScreen.opponentIndices[MatchLogic.round] for the opponent.
	 */
	static final String[] playerNames = { "Vesuvius", "Rockofella", "Brutus",
			"Rubble" };

	private Thread logicThread;

	/**
	 * Runs on logicThread while render and the key handlers read and write its fields directly.
	 */
	private MatchLogic logic = new MatchLogic();

	/**
	 * Counts from 38 down to 0 and wraps; the level 1 overlay images show while it is above 20,
	 * that is for 18 frames out of every 39.
	 */
	private int effectTimer;

	/**
	 * Burst countdown: set to 15 when a burst starts, and the burst animates while it is above 1.
	 */
	private int burstTimer;

	/**
	 * Index 0 to 3 into burstOffsets, picked at random when a burst starts.
	 */
	private int burstPosition;

	/**
	 * Top-left screen positions where a burst may appear, one row per burstPosition value.
	 */
	private static final int[][] burstOffsets = { { -13, 42 }, { 15, -1 },
			{ 139, 262 }, { 204, 267 } };

	/**
	 * Per-frame offset added to the chosen burstOffsets entry; row i goes with burstImages[i].
	 */
	private static final int[][] burstFrameOffsets = { { 5, 16 }, { 3, 10 },
			{ 0, 5 }, { 11, 0 }, { 11, 7 }, { 7, 22 }, { 4, 27 } };

	private BitmapFont font;

	private static final int[][] fontColors = { { 0xFF0000, 0xFF0000 },
			{ 0xFFFFFF, 0xFFFFFF } };

	/**
	 * The left soft key (-6) or * leaves the match from any phase, while the right soft key (-7)
	 * or # is ignored. During play only the listed keys reach the logic. FIRE resumes from the
	 * score card and finishes the match from phase 4.
	 */
	public final void keyPressed(int key) {
		// The screen is captured before releaseImages drops the images; the copy becomes the
		// transition snapshot, and nextState 1 is requested.
		if (key == -6 || key == Canvas.KEY_STAR) {
			// Leave the match
			Image image = captureScreen();
			releaseImages();
			JurassicTennis_N320_240.transitionScreen.snapshot = ResourceUtil.copyImage(image);
			JurassicTennis_N320_240.currentScreen.nextState = 1;
		} else if (key == -7 || key == Canvas.KEY_POUND) {
			// Returns before ScreenManager.show at the end, so nothing changes.
			return;
		} else if (scenePhase == 0) {
			// While playing, only these constants reach the logic; any other key is dropped.
			if (key == Canvas.UP || key == Canvas.DOWN || key == Canvas.FIRE || key == Canvas.LEFT
					|| key == Canvas.RIGHT || key == Canvas.GAME_A || key == Canvas.GAME_B
					|| key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3) {
				logic.keyPressed(key);
			}
			return;
		} else if (scenePhase == 2) {
			// On the score card only FIRE resumes the logic and returns to play.
			if (key == Canvas.FIRE) {
				logic.resume();
				scenePhase = 0;
			}
			return;
		} else if (scenePhase == 4 && key == Canvas.FIRE) {
			stopMatch();
			// A win (winner 1) raises unlockedLevel and saves it at once, before the scene is torn
			// down.
			if (logic.winner == 1) {
				JurassicTennis_N320_240.unlockedLevel++;
				((MenuScreen) JurassicTennis_N320_240.currentScreen).progressStore
						.saveProgress(false, JurassicTennis_N320_240.unlockedLevel);
				((MenuScreen) JurassicTennis_N320_240.currentScreen).progressStore.commit();
			}
			Image image = captureScreen();
			releaseImages();
			JurassicTennis_N320_240.transitionScreen.snapshot = ResourceUtil.copyImage(image);
			// Round 2 is the last: after it, or after any loss, state 107 is requested; otherwise
			// the round advances, MenuScreen picks the next opponent and state 110 is requested.
			// For example, a win in round 0 moves to round 1 and state 110.
			if (MatchLogic.round == 2 || logic.winner == 0) {
				JurassicTennis_N320_240.currentScreen.nextState = 107;
			} else {
				MatchLogic.round++;
				((MenuScreen) JurassicTennis_N320_240.currentScreen).nextOpponent();
				JurassicTennis_N320_240.currentScreen.nextState = 110;
			}
		} else {
			return;
		}
		// Only the leave branch and the phase 4 FIRE branch reach this; every other path has
		// already returned.
		ScreenManager.show(JurassicTennis_N320_240.currentScreen, true, false, true);
	}

	public final void keyReleased(int key) {
		// Forwarded unfiltered in every phase, unlike keyPressed, so the logic also sees releases
		// while popups or the score card are up.
		logic.keyReleased(key);
	}

	public final void loadImages() {
		netImage = ResourceUtil.loadImage("/graphics/wang.png");
		refereeImage = ResourceUtil.loadImage("/graphics/refree.png");
		// The overlay and burst arrays are loaded only for level 1; drawCourt checks the same
		// level before touching them.
		if (MenuScreen.selectedLevel == 1) {
			effectImages = new Image[5];
			for (int i = 0; i < effectImages.length; i++) {
				effectImages[i] = ResourceUtil.loadImage(new StringBuffer()
						.append("/graphics/effect/f_").append(i).append(".png")
						.toString());
			}
			burstImages = new Image[7];
			for (int i = 0; i < burstImages.length; i++) {
				burstImages[i] = ResourceUtil.loadImage(new StringBuffer()
						.append("/graphics/effect/f").append(i).append(".png")
						.toString());
			}
		}
		// If loading throws IOException, the exception is dropped and font keeps its previous
		// value.
		try {
			font = BitmapFont.load("/text/text_N240_320.fnt", fontColors);
		} catch (IOException ex) {
		}
		// Row lengths must match the loops below: rows 1 to 4 hold three frames and rows 5 and 6
		// hold four.
		opponentFrames = new Image[7][];
		playerFrames = new Image[7][];
		opponentFrames[0] = new Image[1];
		playerFrames[0] = new Image[1];
		opponentFrames[1] = new Image[3];
		playerFrames[1] = new Image[3];
		opponentFrames[2] = new Image[3];
		playerFrames[2] = new Image[3];
		opponentFrames[3] = new Image[3];
		playerFrames[3] = new Image[3];
		opponentFrames[4] = new Image[3];
		playerFrames[4] = new Image[3];
		opponentFrames[5] = new Image[4];
		playerFrames[5] = new Image[4];
		opponentFrames[6] = new Image[4];
		playerFrames[6] = new Image[4];
		digitImages = new Image[3];
		suffixImage = ResourceUtil.loadImage("/graphics/s.png");
		breakPointImage = ResourceUtil.loadImage("/graphics/breakpoint.png");
		matchPointImage = ResourceUtil.loadImage("/graphics/pop_matchpoint.png");
		ballSpotImage = ResourceUtil.loadImage("/graphics/ps.png");
		scoreCardImage = ResourceUtil.loadImage("/graphics/scorecard.png");
		winImage = ResourceUtil.loadImage("/graphics/win.png");
		lostImage = ResourceUtil.loadImage("/graphics/lost.png");
		popupBackgroundImage = ResourceUtil.loadImage("/graphics/popbg.png");
		advantageImage = ResourceUtil.loadImage("/graphics/pop_advantage.png");
		deuceImage = ResourceUtil.loadImage("/graphics/pop_deuce.png");
		faultImage = ResourceUtil.loadImage("/graphics/pop_fault.png");
		doubleFaultImage = ResourceUtil.loadImage("/graphics/pop_dfault.png");
		outImage = ResourceUtil.loadImage("/graphics/pop_out.png");
		playerShadowImage = ResourceUtil.loadImage("/graphics/pshawoder.png");
		// The court background is chosen by level, e.g. level 2 loads /graphics/gamebg2.png.
		backgroundImage = ResourceUtil.loadImage(new StringBuffer().append("/graphics/gamebg")
				.append(MenuScreen.selectedLevel).append(".png").toString());
		ballImage = ResourceUtil.loadImage("/graphics/ball.png");
		ballShadowImage = ResourceUtil.loadImage("/graphics/bshawoder.png");
		opponentFrames[0][0] = ResourceUtil.loadImage("/graphics/ostand.png");
		playerFrames[0][0] = ResourceUtil.loadImage("/graphics/pstand.png");
		// One loop fills rows 1 to 4 for both characters, so all eight of those rows must have the
		// length of opponentFrames[1].
		for (int i = 0; i < opponentFrames[1].length; i++) {
			opponentFrames[1][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/os").append(i).append(".png")
					.toString());
			playerFrames[1][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/ps").append(i).append(".png")
					.toString());
			opponentFrames[2][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/oa").append(i).append(".png")
					.toString());
			playerFrames[2][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/pa").append(i).append(".png")
					.toString());
			opponentFrames[3][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/of").append(i).append(".png")
					.toString());
			playerFrames[3][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/pb").append(i).append(".png")
					.toString());
			opponentFrames[4][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/ob").append(i).append(".png")
					.toString());
			playerFrames[4][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/pf").append(i).append(".png")
					.toString());
		}
		// Rows 5 and 6 are the two run directions; opponent row 5 loads the ogr files while player
		// row 5 loads the pgl files.
		for (int i = 0; i < opponentFrames[5].length; i++) {
			opponentFrames[5][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/ogr").append(i).append(".png")
					.toString());
			playerFrames[5][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/pgl").append(i).append(".png")
					.toString());
			opponentFrames[6][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/ogl").append(i).append(".png")
					.toString());
			playerFrames[6][i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/pgr").append(i).append(".png")
					.toString());
		}
		for (int i = 0; i < digitImages.length; i++) {
			digitImages[i] = ResourceUtil.loadImage(new StringBuffer()
					.append("/graphics/b")
					.append(i + 1)
					.append(".png")
					.toString());
		}
		// The tick sound loads only with sound on; the current player is passed in, and
		// releaseImages stops and closes it.
		if (JurassicTennis_N320_240.soundEnabled) {
			MatchLogic.tickPlayer = ResourceUtil.loadSound("/sound/tick.mid",
					MatchLogic.tickPlayer);
		}
	}

	public final void render(Graphics graphics) {
		// Layers are drawn back to front: court, then characters and ball, then the score bar,
		// which phase 4 leaves out. The phase switch then draws its overlay and may change the
		// phase for the next frame.
		drawCourt(graphics);
		drawLayers(graphics);
		if (scenePhase != 4) {
			drawScoreBar(graphics);
		}
		switch (scenePhase) {
		case 0:
			break;
		case 1:
			// The popup is drawn on every frame of phase 1, 16 frames in all: 15 that count
			// popupTimer down and one more that acts.
			drawPopup(graphics, popupType);
			if (popupTimer > 0) {
				popupTimer--;
				return;
			}
			// After a fault (type 0) the serve is retried at once, with no score update.
			if (popupType == 0) {
				logic.retryServe();
				scenePhase = 0;
				return;
			}
			// pointChecked means this popup came from phase 5, so the point is fully scored and
			// the score card comes next; popupType is reset so a leftover 7, 8 or 9 does not
			// trigger a banner again in the next phase 5.
			if (pointChecked) {
				popupType = 0;
				pointChecked = false;
				setPhase(2);
				return;
			}
			// Any other popup (double fault, out, deuce, advantage) continues to the score update.
			setPhase(3);
			break;
		case 2:
			drawScoreCard(graphics);
			break;
		case 3:
			// Second pass of phase 3, see scoreUpdated.
			if (scoreUpdated) {
				scoreUpdated = false;
				setPhase(5);
				return;
			}
			scoreUpdated = true;
			// Points are raw counts, 0 to 3 for 00 to 40. A gap under 2 with either side past 3 is
			// deuce or advantage: 4 to 3 gives popupType 4, 3 to 4 gives 5 and 4 to 4 gives 6.
			if (Math.abs(logic.opponentPoints - logic.playerPoints) < 2) {
				if (logic.playerPoints > 3 || logic.opponentPoints > 3) {
					if (logic.playerPoints == logic.opponentPoints) {
						popupType = 6;
					} else if (logic.playerPoints < logic.opponentPoints) {
						popupType = 5;
					} else {
						popupType = 4;
					}
					setPhase(1);
					return;
				}
				// Close score with neither side past 3: no game is decided, and the next pass
				// moves to phase 5.
				break;
			}
			// A gap of at least 2 with either side past 3 wins the game for whoever is ahead, e.g.
			// 4 to 2.
			if (logic.playerPoints > 3 || logic.opponentPoints > 3) {
				if (logic.playerPoints > logic.opponentPoints) {
					logic.playerGames++;
				} else {
					logic.opponentGames++;
				}
				// The match continues while games differ by at most 1 or neither side has more
				// than 2: 3 to 2 and 2 to 0 continue, 3 to 1 ends it.
				if (Math.abs(logic.playerGames - logic.opponentGames) <= 1
						|| (logic.playerGames <= 2 && logic.opponentGames <= 2)) {
					logic.nextGame();
					break;
				}
				// Set directly rather than through setPhase, and MatchLogic.resetPending is
				// raised.
				scenePhase = 4;
				MatchLogic.resetPending = true;
				return;
			}
			break;
		case 4:
			// logic.winner is never assigned in this class; 0 shows the lost image and any other
			// value the win image.
			if (logic.winner == 0) {
				graphics.drawImage(lostImage, 160, 120, 3);
				return;
			}
			graphics.drawImage(winImage, 160, 120, 3);
			break;
		case 5:
			// Second pass of phase 5: no banner was raised, so the score card opens.
			if (pointChecked) {
				pointChecked = false;
				setPhase(2);
				return;
			}
			pointChecked = true;
			// A match point needs a game lead of at least one with the leader on 2 or more games,
			// and that leader on 3 or more points and ahead in points. For example, games 2 to 1
			// and points 3 to 1 give pointCount 2 and popupType 8.
			if (Math.abs(logic.playerGames - logic.opponentGames) >= 1
					&& (logic.playerGames >= 2 || logic.opponentGames >= 2)) {
				if (logic.playerGames > logic.opponentGames) {
					if (logic.playerPoints >= 3 && logic.playerPoints > logic.opponentPoints) {
						pointCount = logic.playerPoints - logic.opponentPoints;
						popupType = 8;
					}
				} else if (logic.playerGames < logic.opponentGames && logic.opponentPoints >= 3
						&& logic.playerPoints < logic.opponentPoints) {
					pointCount = logic.opponentPoints - logic.playerPoints;
					popupType = 7;
				}
			}
			if (popupType == 7 || popupType == 8) {
				this.setPhase(1);
			} else {
				// Otherwise a break point is checked: the player qualifies with bit 2 of
				// serveState set and the opponent with it clear, each needing 3 or more points and
				// a lead in points.
				if (logic.playerPoints >= 3 && logic.playerPoints > logic.opponentPoints
						&& (logic.serveState & 2) != 0) {
					pointCount = logic.playerPoints - logic.opponentPoints;
					popupType = 9;
				}
				if (logic.opponentPoints >= 3 && logic.playerPoints < logic.opponentPoints
						&& (logic.serveState & 2) == 0) {
					pointCount = logic.opponentPoints - logic.playerPoints;
					popupType = 9;
				}
			}
			// With no banner the scene stays in phase 5 for one frame, and the second pass then
			// opens the score card.
			if (popupType == 9) {
				this.setPhase(1);
			} else {
				break;
			}
			return;
		default:
			break;
		}
	}

	public final void releaseImages() {
		// Every image reference is dropped, so render must not run again until loadImages has.
		netImage = null;
		effectImages = null;
		burstImages = null;
		font = null;
		playerFrames = null;
		opponentFrames = null;
		ballShadowImage = null;
		ballImage = null;
		backgroundImage = null;
		playerShadowImage = null;
		outImage = null;
		doubleFaultImage = null;
		faultImage = null;
		deuceImage = null;
		advantageImage = null;
		popupBackgroundImage = null;
		lostImage = null;
		winImage = null;
		scoreCardImage = null;
		ballSpotImage = null;
		matchPointImage = null;
		breakPointImage = null;
		suffixImage = null;
		refereeImage = null;
		digitImages = null;
		// The tick player is stopped only if it is started, then closed and cleared, so the next
		// loadSound call receives null.
		if (MatchLogic.tickPlayer != null) {
			if (MatchLogic.tickPlayer.getState() == Player.STARTED) {
				try {
					MatchLogic.tickPlayer.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
			MatchLogic.tickPlayer.close();
			MatchLogic.tickPlayer = null;
		}
	}

	private void drawLayers(Graphics graphics) {
		// The opponent is drawn first, then the ball, then the player, so the player overlaps
		// both.
		drawOpponent(graphics);

		// drawBall also judges landings and awards points, so scoring only happens while the ball
		// is drawn.
		if (ballInPlay && logic.ball.visible) {
			drawBall(graphics);
		}
		drawPlayer(graphics);
	}

	private void drawBall(Graphics graphics) {
		int width;
		// A landing is judged only after delays[0] has passed since ball.startTime.
		if (System.currentTimeMillis() - logic.ball.startTime > logic.ball.delays[0]) {
			if (!logic.ball.stopped) {
				// Perspective scale: court width grows from 163 to 226 towards the front
				width = ((588 - (306 + logic.ball.getY())) * 163) / 588
						+ ((306 + logic.ball.getY()) * 226) / 588;
				// Worked perspective: getY() 0 gives 282*163/588 + 306*226/588 = 78 + 117 = 195,
				// getY() -306 gives 163 and getY() 282 gives 226. The spot's screen y is 160 +
				// y*196/375 - 43, so y 0 draws at 117.
				graphics.drawImage(
						ballSpotImage,
						160 + logic.ball.getX() * width * 85 / 226 / 66,
						160 + (logic.ball.getY() * 196) / 375 - 43, 3);
				// Landings are judged only while logic.pointOver is clear, and later checks in
				// each branch test it again.
				if (!logic.pointOver) {
					// Negative direction is checked against the far limits y -106 and -180,
					// positive direction against +106 and +180, and direction 0 is handled
					// separately.
					if (logic.ball.getDirection() < 0) {
						if ((logic.playerState & 4) != 0) {
							// With bit 4 of playerState set, the landing is checked against a
							// service box chosen by bit 1 of serveState: x -3 to 69 or x -69 to 3,
							// both within y -106.
							if ((logic.serveState & 1) != 0) {
								if (logic.ball.getX() < -3 || logic.ball.getX() > 69
										|| logic.ball.getY() < -106) {
									// faultCount 2 registers a fault and shows the fault popup;
									// any other count awards the point with awardPoint(false) and
									// shows popup 1.
									if (logic.faultCount == 2) {
										logic.registerFault();
										popupType = 0;
									} else {
										logic.awardPoint(false);
										popupType = 1;
									}
									setPhase(1);
								}
							} else if (logic.ball.getX() > 3 || logic.ball.getX() < -69
									|| logic.ball.getY() < -106) {
								if (logic.faultCount == 2) {
									logic.registerFault();
									popupType = 0;
								} else {
									logic.awardPoint(false);
									popupType = 1;
								}
								setPhase(1);
							}
							// A landing inside the box is scored with awardPoint(true) once
							// delays[1] has passed without pointOver being set, and phase 3 then
							// updates the score.
							if (!logic.pointOver
									&& System.currentTimeMillis() - logic.ball.startTime > logic.ball.delays[1]) {
								logic.awardPoint(true);
								setPhase(3);
							}
						} else if ((logic.playerState & 16) != 0) {
							// Rally landing with bit 16: outside x -69 to 69 or beyond y -180 is
							// out (popup 3); otherwise, once delays[1] has passed, the point is
							// awarded with true.
							if (logic.ball.getX() < -69 || logic.ball.getX() > 69
									|| logic.ball.getY() < -180) {
								logic.awardPoint(false);
								popupType = 3;
								setPhase(1);
							} else if (System.currentTimeMillis()
									- logic.ball.startTime > logic.ball.delays[1]) {
								logic.awardPoint(true);
								setPhase(3);
							}
						}
					} else if (logic.ball.getDirection() <= 0) {
						// Direction is exactly 0 here; if faultCount is not 2, bit 2 of serveState
						// picks the boolean passed to awardPoint.
						if ((logic.serveState & 2) != 0) {
							if (logic.faultCount == 2) {
								logic.registerFault();
								popupType = 0;
							} else {
								logic.awardPoint(true);
								popupType = 1;
							}
							setPhase(1);
						} else {
							if (logic.faultCount == 2) {
								logic.registerFault();
								popupType = 0;
							} else {
								logic.awardPoint(false);
								popupType = 1;
							}
							setPhase(1);
						}
					} else if ((logic.opponentState & 4) != 0) {
						// Positive direction mirrors the branches above, using opponentState bit 4
						// for the service box, limits of +106 and +180, and the booleans to
						// awardPoint swapped; its rally branch tests playerState bit 16.
						if (!logic.pointOver) {
							if ((logic.serveState & 1) != 0) {
								if (logic.ball.getX() < -3 || logic.ball.getX() > 69
										|| logic.ball.getY() > 106) {
									if (logic.faultCount == 2) {
										logic.registerFault();
										popupType = 0;
									} else {
										logic.awardPoint(true);
										popupType = 1;
									}
									setPhase(1);
								}
							} else if (logic.ball.getX() > 3 || logic.ball.getX() < -69
									|| logic.ball.getY() > 106) {
								if (logic.faultCount == 2) {
									logic.registerFault();
									popupType = 0;
								} else {
									logic.awardPoint(true);
									popupType = 1;
								}
								setPhase(1);
							}
						}
						if (!logic.pointOver
								&& System.currentTimeMillis() - logic.ball.startTime > logic.ball.delays[1]) {
							logic.awardPoint(false);
							setPhase(3);
						}
					} else if ((logic.playerState & 16) != 0) {
						if (logic.ball.getX() < -69 || logic.ball.getX() > 69 || logic.ball.getY() > 180) {
							logic.awardPoint(true);
							popupType = 3;
							setPhase(1);
						} else if (System.currentTimeMillis() - logic.ball.startTime > logic.ball.delays[1]) {
							logic.awardPoint(false);
							setPhase(3);
						}
					}
				}
			} else if (!logic.pointOver) {
				// For a stopped ball, state exactly 4 on the receiving side counts as a fault, or
				// a double fault when faultCount is not 2; otherwise the point is awarded with
				// true for positive direction and false otherwise, then phase 3.
				if (logic.ball.getDirection() > 0) {
					if (logic.opponentState == 4) {
						if (logic.faultCount == 2) {
							logic.registerFault();
							popupType = 0;
						} else {
							logic.awardPoint(true);
							popupType = 1;
						}
						setPhase(1);
					} else {
						logic.awardPoint(true);
						setPhase(3);
					}
				} else if (logic.playerState == 4) {
					if (logic.faultCount == 2) {
						logic.registerFault();
						popupType = 0;
					} else {
						logic.awardPoint(false);
						popupType = 1;
					}
					setPhase(1);
				} else {
					logic.awardPoint(false);
					setPhase(3);
				}
			}
		}
		// The ball itself: the width from ballPosition[1] is scaled by 85/66 and applied to x, and
		// the height ballPosition[2] lifts the ball above its shadow. For y 0 and height 100 the
		// width is 195*85/66 = 251, the lift is 100*251/226 = 111, and the ball draws at y 57
		// against the shadow's 117.
		if (logic.ball.visible) {
			width = ((588 - (306 + logic.ballPosition[1])) * 163) / 588
					+ ((306 + logic.ballPosition[1]) * 226) / 588;
			width = width * 85 / 66;
			graphics.drawImage(ballShadowImage, (160 + logic.ballPosition[0] * width / 226),
					(160 + (logic.ballPosition[1] * 196) / 375 - 43), 3);
			graphics.drawImage(ballImage, (160 + logic.ballPosition[0] * width / 226),
					(158 + ((logic.ballPosition[1] - logic.ballPosition[2] * width / 226) * 196) / 375
							- 43), 3);
		}
	}

	private void drawCourt(Graphics graphics) {
		// In MIDP anchor terms 20 is TOP|LEFT, 33 is BOTTOM|HCENTER and 36 is BOTTOM|LEFT, so the
		// net's bottom centre sits at (160, 115).
		graphics.drawImage(backgroundImage, 0, 0, 20);
		graphics.drawImage(netImage, 160, 115, 33);
		graphics.drawImage(refereeImage, 285, 120, 36);
		if (MenuScreen.selectedLevel == 1) {
			if (effectTimer > 20) {
				graphics.drawImage(effectImages[0], 113, 275, 20);
				graphics.drawImage(effectImages[1], 217, 150, 20);
				graphics.drawImage(effectImages[2], 0, 170, 20);
				graphics.drawImage(effectImages[3], 113, 0, 20);
				graphics.drawImage(effectImages[4], 0, 23, 20);
			}
			// A burst can start only after the previous one ends: each idle frame has a 1 in 16
			// chance (low four random bits zero) of picking one of the four positions and a
			// 15-frame countdown.
			if (burstTimer <= 1) {
				if ((ResourceUtil.random.nextInt() & 0xf) == 0) {
					burstPosition = ResourceUtil.random.nextInt() & 3;
					burstTimer = 15;
				}
			} else {
				// The frame index is 7 - burstTimer/2: timers 15 and 14 show frame 0 and timers 3
				// and 2 show frame 6, so seven frames play for two frames each before the timer
				// stops at 1.
				graphics.drawImage(burstImages[7 - (burstTimer >> 1)],
						burstOffsets[burstPosition][0] + burstFrameOffsets[7 - (burstTimer >> 1)][0],
						(burstOffsets[burstPosition][1] + burstFrameOffsets[7 - (burstTimer >> 1)][1]), 20);
				if (burstTimer > 1) {
					burstTimer--;
				}
			}
			if (effectTimer != 0) {
				effectTimer--;
			} else {
				effectTimer = 38;
			}
		}
	}

	private void drawPopup(Graphics graphics, int type) {
		// Every popup sits on popupBackgroundImage centred at (160, 120); type 2 and unknown types
		// show only that background.
		graphics.drawImage(popupBackgroundImage, 160, 120, 3);
		switch (type) {
		default:
			break;
		case 3:
			graphics.drawImage(outImage, 160, 120, 3);
			break;

		case 0:
			graphics.drawImage(faultImage, 160, 120, 3);
			break;

		case 4:
			graphics.drawImage(advantageImage, 160, 115, 3);
			font.setColor(1);
			font.drawString(graphics, playerNames[MenuScreen.playerIndex], 160, 125, 3);
			break;

		case 5:
			graphics.drawImage(advantageImage, 160, 115, 3);
			font.setColor(1);
			font.drawString(graphics, playerNames[MenuScreen.opponentIndices[MatchLogic.round]],
					160, 125, 3);
			break;

		case 6:
			graphics.drawImage(deuceImage, 160, 120, 3);
			break;

		case 1:
			graphics.drawImage(doubleFaultImage, 160, 120, 3);
			break;

		case 9:
			// The digit sits just left of the banner (anchor 10 is VCENTER|RIGHT), and when the
			// count is over 1 the suffix image sits just right of it (anchor 6 is VCENTER|LEFT);
			// pointCount 1 to 3 maps to digitImages 0 to 2.
			graphics.drawImage(digitImages[pointCount - 1], (160 - (breakPointImage.getWidth() >> 1) - 2),
					120, 10);
			graphics.drawImage(breakPointImage, 160, 120, 3);
			if (pointCount > 1) {
				graphics.drawImage(suffixImage, (160 + (breakPointImage.getWidth() >> 1)), 120, 6);
			}
			break;

		case 8:
			// Same layout as the break point 5 px higher, with a name below: the player's for type
			// 8 and the opponent's for type 7.
			graphics.drawImage(digitImages[pointCount - 1], (160 - (matchPointImage.getWidth() >> 1) - 2),
					115, 10);
			graphics.drawImage(matchPointImage, 160, 115, 3);
			font.setColor(1);
			font.drawString(graphics, playerNames[MenuScreen.playerIndex], 160, 125, 3);
			if (pointCount > 1) {
				graphics.drawImage(suffixImage, (160 + (matchPointImage.getWidth() >> 1)), 115, 6);
			}
			break;

		case 7:
			graphics.drawImage(digitImages[pointCount - 1], (160 - (matchPointImage.getWidth() >> 1) - 2),
					115, 10);
			graphics.drawImage(matchPointImage, 160, 115, 3);
			font.setColor(1);
			font.drawString(graphics, playerNames[MenuScreen.opponentIndices[MatchLogic.round]],
					160, 125, 3);
			if (pointCount > 1) {
				graphics.drawImage(suffixImage, (160 + (matchPointImage.getWidth() >> 1)), 115, 6);
			}
			break;
		}
	}

	private void drawOpponent(Graphics graphics) {
		// Same perspective width as drawBall, but the opponent's x is scaled by width/226 only,
		// without the 85/66 factor that drawPlayer applies.
		int width = ((588 - (306 + logic.opponentY)) * 163) / 588
				+ ((306 + logic.opponentY) * 226) / 588;
		int x = logic.opponentX * width / 226;
		int y = (logic.opponentY * 196) / 375 - 43;
		// State 2 is the serve: (6 - opponentFrame) >> 1 maps frames 6 and 5 to image 0, 4 and 3
		// to image 1, and 2 and 1 to image 2. Anchor 40 (BOTTOM|RIGHT) at x plus half the width
		// centres the image on x.
		if (logic.opponentState == 2) {
			graphics.drawImage(playerShadowImage, 160 + x, (160 + 4 + y), 33);
			graphics.drawImage(
					opponentFrames[1][(6 - logic.opponentFrame) >> 1],
					(160 + x + (opponentFrames[1][0]
							.getWidth() >> 1)),
					160 + y, 40);
			// Frame 3 releases the ball and lets drawLayers draw it.
			if (logic.opponentFrame == 3) {
				logic.ball.start(System.currentTimeMillis());
				ballInPlay = true;
			}
			// The frame stops at 1 and holds the last image until the logic changes the state.
			if (logic.opponentFrame > 1) {
				logic.opponentFrame--;
			}
		} else if ((logic.opponentState & 4) != 0) {
			// Bit 4 swing: row 2 when opponentSwing[2] is over 80, row 3 when opponentSwing[0] is
			// less than opponentX, otherwise row 4, whose anchor switches from BOTTOM|HCENTER to
			// BOTTOM|RIGHT below frame 5.
			if (logic.opponentFrame > 0) {
				if (logic.opponentSwing[2] > 80) {
					graphics.drawImage(playerShadowImage, 160 + x, (160 + 4 + y), 33);
					graphics.drawImage(
							opponentFrames[2][(6 - logic.opponentFrame) >> 1],
							(160 + x + 10 - (opponentFrames[2][0]
									.getWidth() >> 1)),
							160 + y, 33);
				} else if (logic.opponentSwing[0] < logic.opponentX) {
					graphics.drawImage(playerShadowImage, 160 + x, (160 + 4 + y), 33);
					graphics.drawImage(
							opponentFrames[3][(6 - logic.opponentFrame) >> 1],
							(160 + x + 10 - (opponentFrames[3][0]
									.getWidth() >> 1)),
							160 + y, 33);
				} else {
					graphics.drawImage(playerShadowImage, 160 + x, (160 + 4 + y), 33);
					if (logic.opponentFrame < 5) {
						graphics.drawImage(opponentFrames[4][(6 - logic.opponentFrame) >> 1],
								(160 + x + 10), 160 + y,
								40);
					} else {
						graphics.drawImage(opponentFrames[4][(6 - logic.opponentFrame) >> 1],
								(160 + x + 10), 160 + y,
								33);
					}
				}
				logic.opponentFrame--;
				// Contact happens on frame 3, and shot is 0 to 2 after the sign bit is masked. A
				// swing over 80 needs dx under 20 and dy under 60 and launches at height 40; a
				// swing over 10 needs dx under 40 and launches at height 0 to 127 plus twice
				// |opponentY|. dx uses both x values scaled by 85/66, e.g. ball 30 and opponent 20
				// give 38 - 25 = 13.
				if (logic.opponentFrame == 3) {
					int shot = (logic.random.nextInt() & 0x7fffffff) % 3;
					if (logic.opponentSwing[2] > 80) {
						int dx = Math.abs((logic.ballPosition[0] * 85 / 66) - (logic.opponentX * 85 / 66));
						int dy = Math.abs(logic.ballPosition[1] - logic.opponentY);
						if (dx < 20 && dy < 60) {
							if (logic.serveState == 2) {
								// Target y is the negated table value plus 0 to 31, and target x
								// the table value plus 0 to 31.
								logic.ball.launch(MatchLogic.shotTargets[shot][0]
										+ (logic.random.nextInt() & 0x1f), -MatchLogic.shotTargets[shot][1]
										+ (logic.random.nextInt() & 0x1f), 40, System.currentTimeMillis());
							} else {
								logic.ball.launch(MatchLogic.crossShotTargets[shot][0]
										+ (logic.random.nextInt() & 0x1f), -MatchLogic.crossShotTargets[shot][1]
										+ (logic.random.nextInt() & 0x1f), 40, System.currentTimeMillis());
							}
							logic.ball.start(System.currentTimeMillis());
						}
					} else if (logic.opponentSwing[2] > 10) {
						int dx = Math.abs((logic.ballPosition[0] * 85 / 66) - (logic.opponentX * 85 / 66));
						int dy = Math.abs(logic.ballPosition[1] - logic.opponentY);
						if (dx < 40 && dy < 60) {
							// Here serveState 3 selects crossShotTargets, while the high swing
							// above selects shotTargets only for serveState 2.
							if (logic.serveState == 3) {
								logic.ball.launch(MatchLogic.crossShotTargets[shot][0]
										+ (logic.random.nextInt() & 0x1f), -MatchLogic.crossShotTargets[shot][1]
										+ (logic.random.nextInt() & 0x1f), (logic.random.nextInt() & 0x7f)
										+ Math.abs(logic.opponentY << 1), System.currentTimeMillis());
							} else {
								logic.ball.launch(MatchLogic.shotTargets[shot][0]
										+ (logic.random.nextInt() & 0x1f), -MatchLogic.shotTargets[shot][1]
										+ (logic.random.nextInt() & 0x1f), (logic.random.nextInt() & 0x7f)
										+ Math.abs(logic.opponentY << 1), System.currentTimeMillis());
							}
							logic.ball.start(System.currentTimeMillis());
						}
					}
				}
			} else {
				graphics.drawImage(playerShadowImage, 160 + x, 160 + 4 + y, 33);
				graphics.drawImage(opponentFrames[0][0], 160 + x, 160 + y, 33);
			}
		} else if ((logic.opponentState & 0x10) != 0) {
			// Bit 16 swings launch from volleyShotTargets with no reach test, so frame 3 always
			// launches and sets playerState to 16; the random part of target y is 0 to 127 here.
			if (logic.opponentFrame > 0) {
				if (logic.opponentSwing[2] > 80) {
					graphics.drawImage(playerShadowImage, 160 + x, (160 + 4 + y), 33);
					graphics.drawImage(
							opponentFrames[2][(6 - logic.opponentFrame) >> 1],
							(160 + x + 10 - (opponentFrames[2][0]
									.getWidth() >> 1)),
							160 + y, 33);
				} else if (logic.opponentSwing[0] < logic.opponentX) {
					graphics.drawImage(playerShadowImage, 160 + x, (165 + 4 + y), 33);
					graphics.drawImage(
							opponentFrames[3][(6 - logic.opponentFrame) >> 1],
							(160 + x + 10 - (opponentFrames[3][0]
									.getWidth() >> 1)),
							(160 + 5 + y), 33);
				} else {
					graphics.drawImage(playerShadowImage, 160 + x, (160 + 4 + y), 33);
					if (logic.opponentFrame < 5) {
						graphics.drawImage(opponentFrames[4][(6 - logic.opponentFrame) >> 1],
								(160 + x + 10), 160 + y,
								40);
					} else {
						graphics.drawImage(opponentFrames[4][(6 - logic.opponentFrame) >> 1],
								(160 + x + 10), 160 + y,
								33);
					}
				}
				logic.opponentFrame--;
				if (logic.opponentFrame == 3) {
					int shot = (logic.random.nextInt() & 0x7fffffff) % 3;
					if (logic.opponentSwing[2] > 80) {
						logic.ball.launch(MatchLogic.volleyShotTargets[shot][0]
								+ (logic.random.nextInt() & 0x1f), -MatchLogic.volleyShotTargets[shot][1]
								+ (logic.random.nextInt() & 0x7f), 40, System.currentTimeMillis());
					} else {
						logic.ball.launch(MatchLogic.volleyShotTargets[shot][0]
								+ (logic.random.nextInt() & 0x1f), -MatchLogic.volleyShotTargets[shot][1]
								+ (logic.random.nextInt() & 0x7f), (logic.random.nextInt() & 0x7f)
								+ Math.abs(logic.opponentY << 1), System.currentTimeMillis());
					}
					logic.ball.start(System.currentTimeMillis());
					logic.playerState = 16;
				} else if (logic.opponentFrame == 0) {
					// The swing ends at frame 0: opponentPath is cleared and the state returns to
					// plain 16.
					logic.opponentPath = null;
					logic.opponentState = 16;
				}
			} else if (logic.opponentState > 31) {
				// Above 31 the opponent runs: bit 0x20 picks row 5 drawn from its top right,
				// otherwise row 6 drawn from its top left, with the shadow shifted 4 px the other
				// way. State 48 runs with row 5 and state 80 with row 6.
				if ((logic.opponentState & 0x20) != 0) {
					graphics.drawImage(playerShadowImage, 160 + x - 4, 160 + 4 + y, 33);
					graphics.drawImage(opponentFrames[5][opponentRunFrame >> 1], (160 + x + 4),
							(121 + y), 24);
				} else {
					graphics.drawImage(playerShadowImage, 160 + x + 4, 160 + 4 + y, 33);
					graphics.drawImage(opponentFrames[6][opponentRunFrame >> 1], (160 + x - 4),
							(121 + y), 20);
				}
				opponentRunFrame++;
				opponentRunFrame &= 7;
			} else {
				// Plain state 16 between swings draws the standing frame.
				switch (logic.opponentState) {
				case 16:
					graphics.drawImage(playerShadowImage, 160 + x, 160 + 4 + y, 33);
					graphics.drawImage(opponentFrames[0][0], 160 + x, 160 + y, 33);
					break;
				}
			}
		} else if (logic.opponentState == 1) {
			// State 1 holds the first serve image while opponentFrame counts down, then starts the
			// serve animation at frame 6.
			graphics.drawImage(playerShadowImage, 160 + x, 160 + 4 + y, 33);
			graphics.drawImage(opponentFrames[1][0], 160 + x, 160 + y, 33);
			if (logic.opponentFrame > 0) {
				logic.opponentFrame--;
			} else {
				logic.opponentState = 2;
				logic.opponentFrame = 6;
			}
		}
	}

	private void drawPlayer(Graphics graphics) {
		// Player x includes the 85/66 factor; player images sit at 165 + y, 5 px lower than the
		// opponent's, with the shadow at 169 + y.
		int width = ((588 - (306 + logic.playerY)) * 163) / 588
				+ ((306 + logic.playerY) * 226) / 588;
		int x = logic.playerX * width / 226 * 85 / 66;
		int y = (logic.playerY * 196) / 375 - 43;
		switch (logic.playerState) {
		default:
			break;
		// State 16: a swing while playerFrame is above 0, otherwise running by playerMove bit 1,
		// otherwise standing.
		case 16:
			if (logic.playerFrame > 0) {
				if (logic.playerSwing[2] > 80) {
					graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
					graphics.drawImage(
							playerFrames[2][(6 - logic.playerFrame) >> 1],
							(160 + x + 10 - (playerFrames[2][0]
									.getWidth() >> 1)),
							165 + y, 33);
				} else if (logic.playerSwing[0] < logic.playerX) {
					graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
					graphics.drawImage(
							playerFrames[3][(6 - logic.playerFrame) >> 1],
							(160 + x + 10 - (playerFrames[3][0]
									.getWidth() >> 1)),
							165 + y, 33);
				} else {
					graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
					if (logic.playerFrame < 5) {
						graphics.drawImage(playerFrames[4][(6 - logic.playerFrame) >> 1],
								(160 + x + 10), 165 + y,
								40);
					} else {
						graphics.drawImage(playerFrames[4][(6 - logic.playerFrame) >> 1],
								(160 + x + 10), 165 + y,
								33);
					}
				}
				logic.playerFrame--;
				// Contact on frame 3 uses volleyShotTargets[shotIndex]: swings over 80 need dx
				// under 20, swings over 8 need dx under 40, and both need dy under 60; dx uses raw
				// x values, not the 85/66 scale that state 4 uses.
				if (logic.playerFrame == 3) {
					if (logic.playerSwing[2] > 80) {
						int dx = Math.abs(logic.ballPosition[0] - logic.playerX);
						int dy = Math.abs(logic.ballPosition[1] - logic.playerY);
						if (dx < 20 && dy < 60) {
							// A hit while the opponent is in state 4 and delays[0] has not yet
							// passed since ball.startTime awards the point with false and enters
							// phase 3; the launch below still runs.
							if (logic.opponentState == 4) {
								if (System.currentTimeMillis()
										- logic.ball.startTime < logic.ball.delays[0]) {
									logic.awardPoint(false);
									setPhase(3);
								}
							}
							// Target y is the table value minus 0 to 127, opposite in sign to the
							// opponent's negated targets, and the opponent is then set to state
							// 16.
							logic.ball.launch(MatchLogic.volleyShotTargets[logic.shotIndex][0]
									+ (logic.random.nextInt() & 0x1f), MatchLogic.volleyShotTargets[logic.shotIndex][1]
									- (logic.random.nextInt() & 0x7f), 40, System.currentTimeMillis());
							logic.ball.start(System.currentTimeMillis());
							logic.opponentState = 16;
						}
					} else if (logic.playerSwing[2] > 8) {
						int dx = Math.abs(logic.ballPosition[0] - logic.playerX);
						int dy = Math.abs(logic.ballPosition[1] - logic.playerY);
						if (dx < 40 && dy < 60) {
							if (logic.opponentState == 4) {
								if (System.currentTimeMillis()
										- logic.ball.startTime < logic.ball.delays[0]) {
									logic.awardPoint(false);
									setPhase(3);
								}
							}
							logic.ball.launch(MatchLogic.volleyShotTargets[logic.shotIndex][0]
									+ (logic.random.nextInt() & 0x1f), MatchLogic.volleyShotTargets[logic.shotIndex][1]
									- (logic.random.nextInt() & 0x7f), (logic.random.nextInt() & 0x7f)
									+ Math.abs(logic.playerY << 1), System.currentTimeMillis());
							logic.ball.start(System.currentTimeMillis());
							logic.opponentState = 16;
						}
					}
				}
			} else if (logic.playerMove != 0) {
				// Running: playerRunFrame advances on every frame, so the four run images cycle
				// twice as fast as the opponent's.
				if ((logic.playerMove & 1) != 0) {
					graphics.drawImage(playerShadowImage, 160 + x - 4, 169 + y, 33);
					graphics.drawImage(playerFrames[5][playerRunFrame], (160 + x + 4),
							(121 + y), 24);
				} else {
					graphics.drawImage(playerShadowImage, 160 + x + 4, 169 + y, 33);
					graphics.drawImage(playerFrames[6][playerRunFrame], (160 + x - 4),
							(121 + y), 20);
				}
				playerRunFrame++;
				playerRunFrame &= 3;
			} else {
				graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
				graphics.drawImage(playerFrames[0][0], 160 + x, 165 + y, 33);
			}
			break;

		case 1:
			// State 1 holds the first serve image and keeps playerFrame at 0.
			logic.playerFrame = 0;
			graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
			graphics.drawImage(playerFrames[1][0], 160 + x, 165 + y, 33);
			break;

		case 2:
			// Serve animation: anchor 36 (BOTTOM|LEFT) at x minus half the width centres the image
			// on x; frame 3 releases the ball, and the frame stops at 1.
			graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
			graphics.drawImage(
					playerFrames[1][(6 - logic.playerFrame) >> 1],
					(160 + x - (playerFrames[1][0]
							.getWidth() >> 1)),
					165 + y, 36);
			if (logic.playerFrame == 3) {
				logic.ball.start(System.currentTimeMillis());
				ballInPlay = true;
			}
			if (logic.playerFrame > 1) {
				logic.playerFrame--;
			}
			break;

		// State 4 draws the same swing as state 16, but contact uses shotTargets when serveState
		// is 0 and crossShotTargets otherwise, and the lower swing threshold is 2.
		case 4:
			if (logic.playerFrame > 0) {
				if (logic.playerSwing[2] > 80) {
					graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
					graphics.drawImage(
							playerFrames[2][(6 - logic.playerFrame) >> 1],
							(160 + x + 10 - (playerFrames[2][0]
									.getWidth() >> 1)),
							165 + y, 33);
				} else if (logic.playerSwing[0] < logic.playerX) {
					graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
					graphics.drawImage(
							playerFrames[3][(6 - logic.playerFrame) >> 1],
							(160 + x + 10 - (playerFrames[3][0]
									.getWidth() >> 1)),
							165 + y, 33);
				} else {
					graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
					if (logic.playerFrame < 5) {
						graphics.drawImage(playerFrames[4][(6 - logic.playerFrame) >> 1],
								(160 + x + 10), 165 + y,
								40);
					} else {
						graphics.drawImage(playerFrames[4][(6 - logic.playerFrame) >> 1],
								(160 + x + 10), 165 + y,
								33);
					}
				}
				logic.playerFrame--;
				if (logic.playerFrame == 3) {
					if (logic.playerSwing[2] > 80) {
						// dx compares x values scaled by 85/66, the same factor used for the
						// player's screen x.
						int dx = Math.abs((logic.ballPosition[0] * 85 / 66)
								- (logic.playerX * 85 / 66));
						int dy = Math.abs(logic.ballPosition[1] - logic.playerY);
						if (dx < 20 && dy < 60) {
							if (logic.serveState == 0) {
								logic.ball.launch(MatchLogic.shotTargets[logic.shotIndex][0]
										+ (logic.random.nextInt() & 0x1f), MatchLogic.shotTargets[logic.shotIndex][1]
										- (logic.random.nextInt() & 0x1f), 40, System.currentTimeMillis());
							} else {
								logic.ball.launch(MatchLogic.crossShotTargets[logic.shotIndex][0]
										+ (logic.random.nextInt() & 0x1f), MatchLogic.crossShotTargets[logic.shotIndex][1]
										- (logic.random.nextInt() & 0x1f), 40, System.currentTimeMillis());
							}
							logic.ball.start(System.currentTimeMillis());
						}
					} else if (logic.playerSwing[2] > 2) {
						int dx = Math.abs((logic.ballPosition[0] * 85 / 66)
								- (logic.playerX * 85 / 66));
						int dy = Math.abs(logic.ballPosition[1] - logic.playerY);
						if (dx < 40 && dy < 60) {
							if (logic.serveState == 0) {
								logic.ball.launch(MatchLogic.shotTargets[logic.shotIndex][0]
										+ (logic.random.nextInt() & 0x1f), MatchLogic.shotTargets[logic.shotIndex][1]
										- (logic.random.nextInt() & 0x1f), (logic.random.nextInt() & 0x7f)
										+ Math.abs(logic.playerY << 1), System.currentTimeMillis());
							} else {
								logic.ball.launch(MatchLogic.crossShotTargets[logic.shotIndex][0]
										+ (logic.random.nextInt() & 0x1f), MatchLogic.crossShotTargets[logic.shotIndex][1]
										- (logic.random.nextInt() & 0x1f), (logic.random.nextInt() & 0x7f)
										+ Math.abs(logic.playerY << 1), System.currentTimeMillis());
							}
							logic.ball.start(System.currentTimeMillis());
						}
					}
				}
			} else if (logic.playerMove != 0) {
				if ((logic.playerMove & 1) != 0) {
					graphics.drawImage(playerShadowImage, 160 + x - 4, 169 + y, 33);
					graphics.drawImage(playerFrames[5][playerRunFrame], (160 + x + 4),
							(121 + y), 24);
				} else {
					graphics.drawImage(playerShadowImage, 160 + x + 4, 169 + y, 33);
					graphics.drawImage(playerFrames[6][playerRunFrame], (160 + x - 4),
							(121 + y), 20);
				}
				playerRunFrame++;
				playerRunFrame &= 3;
			} else {
				graphics.drawImage(playerShadowImage, 160 + x, 169 + y, 33);
				graphics.drawImage(playerFrames[0][0], 160 + x, 165 + y, 33);
			}
			break;
		}
	}

	private void drawScoreBar(Graphics graphics) {
		// Plain score text unless there is deuce or advantage. Only sides under 4 points are
		// written, so at 4 to 1 only the opponent's name and 15 remain.
		if (Math.abs(logic.opponentPoints - logic.playerPoints) >= 2
				|| (logic.playerPoints <= 3 && logic.opponentPoints <= 3)) {
			String text = "";
			if (logic.playerPoints < 4) {
				text += playerNames[MenuScreen.playerIndex] + " "
						+ pointLabel(logic.playerPoints) + " - ";
			}
			if (logic.opponentPoints < 4) {
				text += playerNames[MenuScreen.opponentIndices[MatchLogic.round]]
						+ " " + pointLabel(logic.opponentPoints);
			}
			font.setColor(1);
			graphics.setColor(0);
			// The black box is the text width plus 4 wide and the font height plus 2 tall, and
			// sits just above the baseline at y 237, where the text is drawn with BOTTOM|LEFT.
			graphics.fillRect(8, (237 - 2) - font.height,
					(font.textWidth(text, 1) + 4), font.height + 2);
			font.drawString(graphics, text, 10, 237, 36);
		} else if (logic.playerPoints == logic.opponentPoints) {
			// Deuce and advantage draw images instead of text, over a black box of the same
			// height.
			graphics.setColor(0);
			graphics.fillRect(5, (240 - deuceImage.getHeight()) - 3,
					deuceImage.getWidth(), deuceImage.getHeight());
			graphics.drawImage(deuceImage, 5, 237, 36);
		} else if (logic.playerPoints < logic.opponentPoints) {
			graphics.setColor(0);
			// The box runs from x 5 to past the end of the leader's name, which starts at 8 plus
			// the image width.
			graphics.fillRect(5, (240 - advantageImage.getHeight()) - 3,
					advantageImage.getWidth() + 5 + 3
							+ font.stringWidth(playerNames[MenuScreen.opponentIndices[MatchLogic.round]]),
					advantageImage.getHeight());
			graphics.drawImage(advantageImage, 5, 237, 36);
			font.setColor(1);
			font.drawString(graphics, playerNames[MenuScreen.opponentIndices[MatchLogic.round]], 8
					+ advantageImage.getWidth(), 237, 36);
		} else {
			graphics.setColor(0);
			graphics.fillRect(5, (240 - advantageImage.getHeight()) - 3,
					advantageImage.getWidth() + 5 + 3
							+ font.stringWidth(playerNames[MenuScreen.playerIndex]),
					advantageImage.getHeight());
			graphics.drawImage(advantageImage, 5, 237, 36);
			font.setColor(1);
			font.drawString(graphics, playerNames[MenuScreen.playerIndex], 8
					+ advantageImage.getWidth(), 237, 36);
		}
	}

	private void drawScoreCard(Graphics graphics) {
		// The opponent's row is at y 160 and the player's at y 133; games go in the column at x
		// 176 and points at x 213.
		graphics.drawImage(scoreCardImage, 160, 120, 3);
		font.setColor(1);
		font.drawString(graphics, playerNames[MenuScreen.opponentIndices[MatchLogic.round]], (160 - 35), (120 + 40),
				3);
		font.drawString(graphics, playerNames[MenuScreen.playerIndex], (160 - 35), (120 + 13),
				3);
		// Games are written as the tens digit followed by the full value, which gives a leading
		// zero below 10: 3 becomes 03.
		font.drawString(graphics, (new StringBuffer())
				.append(logic.playerGames / 10).append(logic.playerGames).toString(),
				(160 + 16), (120 + 13), 3);
		font.drawString(graphics, (new StringBuffer())
				.append(logic.opponentGames / 10).append(logic.opponentGames).toString(),
				(160 + 16), (120 + 40), 3);
		// The shift applies after the subtraction, so (240 - card height) >> 1 is the top of the
		// centred card, and 47 more places the winner's name on it.
		if (logic.winner == 0) {
			font.drawString(graphics, playerNames[MenuScreen.opponentIndices[MatchLogic.round]], 160,
					(240 - scoreCardImage.getHeight() >> 1) + (62 - 15), 3);
		} else {
			font.drawString(graphics, playerNames[MenuScreen.playerIndex], 160,
					(240 - scoreCardImage.getHeight() >> 1) + (62 - 15), 3);
		}
		// In deuce or advantage the leader shows AD and the other side 40; at deuce both show 40.
		if (Math.abs(logic.opponentPoints - logic.playerPoints) < 2
				&& (logic.playerPoints > 3 || logic.opponentPoints > 3)) {
			if (logic.playerPoints == logic.opponentPoints) {
				font.drawString(graphics, pointLabel(3), (152 + 61), (120 + 13), 3);
				font.drawString(graphics, pointLabel(3), (152 + 61), (120 + 40), 3);
			} else if (logic.playerPoints > logic.opponentPoints) {
				font.drawString(graphics, "AD", (152 + 61), (120 + 13), 3);
				font.drawString(graphics, pointLabel(3), (152 + 61), (120 + 40), 3);
			} else {
				font.drawString(graphics, pointLabel(3), (152 + 61), (120 + 13), 3);
				font.drawString(graphics, "AD", (152 + 61), (120 + 40), 3);
			}
		} else {
			if (logic.playerPoints < 4) {
				font.drawString(graphics, pointLabel(logic.playerPoints), (152 + 61), (120 + 13), 3);
			}
			if (logic.opponentPoints < 4) {
				font.drawString(graphics, pointLabel(logic.opponentPoints), (152 + 61), (120 + 40), 3);
			}
		}
	}

	// Tennis score text for a point count, null beyond 40
	private static String pointLabel(int points) {
		switch (points) {
		case 0:
			return "00";
		case 1:
			return "15";
		case 2:
			return "30";
		case 3:
			return "40";
		default:
			break;
		}
		// Every caller in this class passes 0 to 3, either as a constant or behind a check for
		// under 4, so null is never drawn.
		return null;
	}

	private void setPhase(int phase) {
		// Entering phase 1 always starts a fresh 15-frame countdown; other phases leave popupTimer
		// unchanged.
		scenePhase = phase;
		if (scenePhase == 1) {
			popupTimer = 15;
		}
	}

	public final void stopMatch() {
		// startMatch later waits for the old logic thread to finish, so this call must let its run
		// end.
		logic.stop();
	}

	public final void startMatch() {
		// Games and scene state are reset here; points are not reset in this method.
		logic.playerGames = 0;
		logic.opponentGames = 0;
		ballInPlay = false;
		popupTimer = 0;
		scenePhase = 0;
		MatchLogic.resetPending = true;
		if (logicThread != null) {
			// Spins with no timeout until the previous thread exits, so stopMatch must have ended
			// its run first.
			while (logicThread.isAlive()) {
			}
			logicThread = null;
		}
		logicThread = new Thread(logic);
		// reset runs before start, so the new thread begins from the reset state.
		logic.reset();
		logicThread.start();
	}

}
