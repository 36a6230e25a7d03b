import com.nokia.mid.sound.Sound;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.jscience.math.kvm.MathFP;

/**
 * You must extend the Canvas class as the size of the viewing area is required
 * for the game algorithms.
 */
public class AlphaBlasterBoard extends Canvas implements Runnable {

	/* ==========================================================================
	 * Constant data
	 * ========================================================================== */

	/*
	 * Constants that set state values.
	 */

	/** The game state when shooting falling letters. */
	private static final int SHOOT_STATE = 1;

	/** The game state when spelling words from shot letters. */
	private static final int WORDS_STATE = 2;

	/* ==========================================================================
	 * Game state variables
	 * ========================================================================== */

	/**
	 * A random number generator.
	 */
	protected static final Random random = new Random();

	private Display display;

	private AlphaBlaster alphaBlaster;

	/** Whether the game is in SHOOT_STATE or WORDS_STATE. */
	private int state = SHOOT_STATE;

	/** Whether the game is over. */
	private boolean gameOver;

	/** Whether the game is paused. */
	private boolean paused;

	/** Whether the game must stop. */
	private boolean stopped;

	/** Whether sound is enabled. */
	protected boolean soundEnabled = true;

	/*
	 * Variables that store details about the device. We cache these values to
	 * improve drawing performance.
	 */

	/** Whether the device display is color or grayscale. */
	protected boolean isColor;

	/** An extra margin for PTT devices. */
	private int bottomMargin = 1;

	/** An offscreen buffer that we draw to. */
	private Image offscreen;

	/** A background image for color devices. */
	private Image bg1Img;

	/** A background image for color devices. */
	private Image bg2Img;

	/** The Nokia device sound API. */
	private Sound nokiaSound;

	/** The game font which will be used for text on the display. */
	private Font font;

	/** The standard width of cells on the game board. */
	private int cellWidth;

	/** The standard height of cells on the game board. */
	private int cellHeight;

	/** The standard width of text characters on the cells. */
	private int charWidth;

	/** The standard height of text characters on the cells. */
	private int charHeight;

	/** The width of the device screen. */
	private int width;

	/** The height of the device screen. */
	private int height;

	/** Text to display on the game board. */
	private String boardMessage;

	/**
	 * When a game is over, this prevents us from allowing the user to save the
	 * score more than once.
	 */
	private boolean savedScore = false;

	/** Thread implementing the main loops of the game. */
	private Thread runner;

	/** Total game score. */
	private int score;

	/** The number of the current round. */
	private int round;

	/*
	 * Variables related to the SHOOT_STATE.
	 */

	/**
	 * The max interval in ms between the falling of the next row of letters
	 * on the game board.
	 */
	private static final int INITIAL_DROP_TIME = 300;

	/** The decrement in drop time between rounds. */
	private static final int DROP_TIME_DECREMENT = 25;

	/** The minimum max interval in ms between next row letters drop. */
	private static final int DROP_TIME_MINIMUM = 125;

	/** Ball that is shot out to hit falling letters. */
	private Ball ball;

	/**
	 * Cannon that fires the ball at the falling letters and which the user moves
	 * to aim at the falling letters.
	 */
	private Cannon cannon;

	/** List of falling letters. */
	private Vector fallingLetters = new Vector(10);

	/**
	 * Collection of the letters that the user has shot. These letters will be
	 * used to form the words for score.
	 */
	private Vector hitLetters = new Vector(6);

	/** The users score in points. */
	private int shootPoints;

	/** The max interval in ms between the falling of the next row of letters. */
	private int dropTime;

	/** The number of shots fired. */
	private int shotsFired;

	/*
	 * Variables related to the WORDS_STATE.
	 */

	/**
	 * The minimum number of points that a user must achieve in each round before
	 * the game advances to the next round.
	 */
	private static final int MINIMUM_POINTS_TO_ADVANCE_ROUND = 30;

	/** The initial number of seconds users must spell their words in. */
	private static final int INITIAL_START_TIME = 80;

	/**
	 * The decrease in the number of seconds for words spelling between rounds.
	 */
	private static final int START_TIME_DECREMENT = 10;

	/** The minimum number of seconds that users must spell their words within. */
	private static final int START_TIME_MINIMUM = 30;

	/**
	 * The time limit for the current round, which is the max amount of time in
	 * seconds that the user has to spell words from the hit letters.
	 */
	private int startTime;

	/**
	 * The time in seconds that remains to the user to spell words from the letters
	 * hit.
	 */
	private int timeRemaining;

	/**
	 * The cell on the board currently selected by the users cursor when spelling
	 * words.
	 */
	private Cell activeCell;

	/**
	 * The cells that make up the word that the user is currently in the process of
	 * spelling.
	 */
	private Vector selectedCells = new Vector(6);

	/** The words that the user has spelled. */
	private Vector selectedWords = new Vector(10);

	/** The total width of the board cells in pixels. */
	private int boardWidth;

	/** The timer height in pixels. */
	private int timerHeight;

	/** The timer width in pixels. */
	private int timerWidth;

	/** The height in pixels of the bar showing the remaining time. */
	private int timerBarHeight;

	/**
	 * Whether or not to show the timer countdown in seconds (would not fit on
	 * small screen devices).
	 */
	private boolean showTimerDigits = true;

	/** The left margin of the board. */
	private int xOffset;

	/** Users points in the current round. */
	private int wordsPoints;

	/* ==========================================================================
	 * Constructors
	 * ========================================================================== */

	/**
	 * Constructor.
	 * 
	 * @param display
	 *            the display for the game
	 * @param alphaBlaster
	 *            the main midlet application
	 */
	public AlphaBlasterBoard(Display display, AlphaBlaster alphaBlaster) {

		this.display = display;
		this.alphaBlaster = alphaBlaster;

		isColor = display.isColor();
		width = getWidth();
		height = getHeight();

		try {
			// Extra bottom margin on devices with a PTT key.
			bottomMargin = "PTT".equals(getKeyName(-50)) ? 11 : 1;
		} catch (Throwable t) {
		}

		/*
		 * If we can successfully create an image for offscreen drawing, we use the
		 * double-buffering drawing technique. Otherwise, we'll draw directly to the
		 * screen.
		 */
		offscreen = Image.createImage(width, height);

		/*
		 * If we're running on a Nokia device, we'll prepare the Sound object to play
		 * sounds. Only certain Nokia handsets support this API.
		 */
		try {
			// Check the Nokia API is supported.
			Class.forName("com.nokia.mid.sound.SoundListener");
			// Create a Sound object with dummy initial values.
			nokiaSound = new Sound(0, 1);
		} catch (Throwable t) {
		}

		try {
			bg1Img = Image.createImage("/bg1.png");
		} catch (Throwable t) {
		}
		try {
			bg2Img = Image.createImage("/bg2.png");
		} catch (Throwable t) {
		}

		// Prepare the font.
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// Compute the total width and height of game cells.
		charWidth = font.charWidth('W');
		charHeight = font.getHeight();
		cellWidth = charWidth + 4;
		cellHeight = charHeight + 4;

		// The cannon sits at the bottom of the screen.
		cannon = new Cannon(width / 2 - 6, height - bottomMargin - 6, isColor);

		// The width of all the game cells including a 10 pixel margin.
		boardWidth = 6 * cellWidth + 10;

		// The timer needs room for a digit column plus a bar of half a character width; when board
		// and timer don't fit, the digits are dropped and the bar is narrowed.
		timerWidth = charWidth + charWidth / 2 + 5;
		timerHeight = height - bottomMargin - 4;
		if (timerWidth + boardWidth > width) {
			// The screen is small, which means the timer must also be small.
			timerWidth = charWidth / 2 + (isColor ? 4 : 3);
			showTimerDigits = false;
		}

		// The word game cells are set in the middle of the screen.
		xOffset = Math.max(width / 2 - boardWidth / 2, timerWidth);

	}

	/* ==========================================================================
	 * Sound methods
	 * ========================================================================== */

	/**
	 * Indicates whether the game will play sounds.
	 * 
	 * @return true if sounds are played; otherwise false
	 */
	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Enables or disables sounds.
	 * 
	 * @param enabled
	 *            whether to enable sounds
	 */
	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	/**
	 * Plays a sinking sound designed to warn the user of some event such as an
	 * error or insufficient points achieved in the last round to be able to
	 * advance to the next level.
	 */
	private void playWarningSound() {
		playSound(440, 500);
	}

	/**
	 * Plays an ascending sequence of notes to indicate points received and a
	 * bonus.
	 */
	private void playBonusSound() {
		playSound(523, 300); // C5
		try {
			Thread.currentThread().sleep(50);
		} catch (Throwable t) {
		}
		playSound(659, 300); // E5
		try {
			Thread.currentThread().sleep(50);
		} catch (Throwable t) {
		}
		playSound(784, 1000); // G5
	}

	/**
	 * Plays a sound with the Nokia API if available, otherwise an alert sound, or
	 * fails silently.
	 * 
	 * @param note
	 *            the note (hertz)
	 * @param duration
	 *            the duration (ms)
	 */
	private void playSound(int note, int duration) {
		if (!soundEnabled) {
			return;
		}
		try {
			// Handsets other than Nokia support Alerts for playing sounds.
			if (nokiaSound != null) {
				nokiaSound.init(note, duration);
				nokiaSound.play(1);
			} else {
				AlertType.CONFIRMATION.playSound(display);
			}
		} catch (Throwable t) {
			// Not every device supports sounds.
		}
	}

	/* ==========================================================================
	 * Alert event methods
	 * ========================================================================== */

	/**
	 * When the screen is hidden, the game is paused.
	 */
	protected void hideNotify() {
		setPaused(true);
	}

	/**
	 * When the screen is shown, the game is no longer paused.
	 */
	protected void showNotify() {
		setPaused(false);
	}

	/**
	 * Sets the game pause state.
	 * 
	 * @param isPaused
	 *            whether to pause the game
	 */
	public void setPaused(boolean isPaused) {
		paused = isPaused;
		if (ball != null) {
			ball.setPaused(isPaused);
		}
	}

	/* ==========================================================================
	 * Game logic control methods
	 * ========================================================================== */

	/**
	 * Stops any game thread that is currently running.
	 */
	public void stop() {
		// stopped is set before joining so the running loop exits after its current sleep.
		stopped = true;
		// Any thread running the game should stop.
		if (runner != null) {
			// The game thread itself may call this; it must not wait for itself.
			if (runner != Thread.currentThread()) {
				try {
					runner.join();
				} catch (Throwable t) {
				}
			}
			runner = null;
		}
		if (ball != null) {
			ball.stopped = true;
			ball = null;
		}
	}

	/**
	 * Starts or restarts a new game.
	 */
	public void start() {

		paused = false;
		stopped = false;
		gameOver = false;
		boardMessage = null;

		score = 0;
		savedScore = false;
		round = 0;

		// The start time for the shoot state.
		startTime = INITIAL_START_TIME;

		// Start round 1 of shoot state.
		startShootState();

	}

	/* ==========================================================================
	 * Game drawing methods
	 * ========================================================================== */

	/**
	 * Repaints the game board. For double-buffer drawing, we draw to another
	 * Graphics object.
	 */
	public void paint(Graphics g) {
		Graphics buffer = g;
		if (offscreen != null) {
			buffer = offscreen.getGraphics();
		}
		buffer.setFont(font);
		clear(buffer);
		if (state == SHOOT_STATE) {
			drawShootBoard(buffer);
		} else {
			drawWordsBoard(buffer);
		}
		if (isColor) {
			buffer.setColor(0, 0, 0);
			// On colour devices a black frame is drawn, stopping above the bottom margin.
			buffer.drawRect(0, 0, width - 1, height - bottomMargin);
		}
		if (offscreen != null) {
			g.drawImage(offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	private void clear(Graphics g) {
		// The shoot screen is black, the words screen white.
		if (state == SHOOT_STATE) {
			g.setColor(0, 0, 0);
		} else {
			g.setColor(255, 255, 255);
		}
		g.fillRect(0, 0, width, height);
		if (!isColor) {
			return;
		}
		Image bgImg = (state == SHOOT_STATE) ? bg1Img : bg2Img;
		if (bgImg == null) {
			return;
		}
		// The background image is tiled to cover the whole screen.
		for (int i = 0; i < width; i += bgImg.getWidth()) {
			for (int j = 0; j < height; j += bgImg.getHeight()) {
				g.drawImage(bgImg, i, j, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	private void showBoardMessage(String msg) {
		boardMessage = msg;
		repaint();
		serviceRepaints();
		try {
			Thread.currentThread().sleep(900);
		} catch (Throwable t) {
		}
		boardMessage = null;
		repaint();
		serviceRepaints();
	}

	private void drawBoardMessage(Graphics g) {
		String msg = boardMessage;
		if (msg == null) {
			return;
		}
		int msgWidth = font.stringWidth(msg);
		g.setColor(32, 32, 32);
		// A darker box offset 2 pixels right and down is drawn under the light box as a shadow.
		g.fillRect(width / 2 - msgWidth / 2 - 1, height / 2 - charHeight / 2 - 1,
				msgWidth + 6, charHeight + 6);
		g.setColor(224, 224, 224);
		g.fillRect(width / 2 - msgWidth / 2 - 3, height / 2 - charHeight / 2 - 3,
				msgWidth + 6, charHeight + 6);
		g.setColor(0);
		g.drawString(msg, width / 2, height / 2 - charHeight / 2, Graphics.HCENTER
				| Graphics.TOP);
	}

	/* ==========================================================================
	 * Key press and pointer event methods
	 * ========================================================================== */

	protected void keyPressed(int keyCode) {

		// User input ignored when the game is over.
		if (gameOver) {
			return;
		}

		if (state == SHOOT_STATE) {
			performKeyAction(getGameAction(keyCode));
		} else {
			int gameAction = getGameAction(keyCode);
			if (gameAction == FIRE) {
				handleWordsStateFire();
			} else {
				handleWordsStateMove(keyCode, gameAction);
			}
		}
	}

	/* ==========================================================================
	 * Game over method
	 * ========================================================================== */

	/**
	 * Shows the game over alert, followed by the name entry form if the score
	 * ranks among the high scores, otherwise by the main list.
	 */
	private void showGameOver() {
		// gameOver is set first so the running loop and key handlers stop acting on the board.
		gameOver = true;
		stop();
		Alert alert = new Alert(AlphaBlaster.rb.getString("gameover.title"),
				replace(AlphaBlaster.rb.getString("gameover.youScored"), "{0}", Integer
						.toString(score)), AlphaBlaster.jayImg, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		int ranking = -1; // no ranking
		// Scores of zero are never ranked. If reading the scores fails, the error alert is set but
		// is then replaced by the game over alert below.
		if (score > 0) {
			try {
				ranking = HighScores.getRanking(1, score);
			} catch (Throwable t) {
				Alert errorAlert = new Alert(AlphaBlaster.rb.getString("error.title"),
						AlphaBlaster.rb.getString("error.scoresAccess") + ": " + t, null,
						AlertType.ERROR);
				errorAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(errorAlert);
			}
		}
		// If the ranking is -1, it means that the score is not a high score,
		// so we just show the Game Over alert. Otherwise, the alert is
		// followed by a form where the user can enter a name.
		if (ranking > -1) {
			Form nameEntryForm = new HighScores().createNameEntryForm(this, AlphaBlaster.rb
					.getString("scores.title"), replace(AlphaBlaster.rb
					.getString("gameover.ranked"), "{0}", Integer.toString(ranking + 1)),
					AlphaBlaster.rb.getString("menu.done"), AlphaBlaster.rb
							.getString("scores.anonymous"));
			display.setCurrent(alert, nameEntryForm);
		} else {
			display.setCurrent(alert, alphaBlaster.mainList);
		}
	}

	/**
	 * Saves a nickname entered by a user to their score for the game that has just
	 * ended. Called by the Game Over name entry form.
	 * 
	 * @param name
	 *            the user's nickname
	 */
	public void nameEntered(String name) {
		// The flag stops a second save if the name form is submitted twice for one game.
		if (savedScore) {
			return;
		}
		savedScore = true;
		try {
			HighScores.saveScore(1, name, score);
			alphaBlaster.showScoresAlert();
		} catch (Throwable t) {
			Alert alert = new Alert(AlphaBlaster.rb.getString("error.title"),
					AlphaBlaster.rb.getString("error.scoresAccess") + ": " + t, null,
					AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
	}

	/* ==========================================================================
	 * Game state thread code implementing the game logic
	 * ========================================================================== */

	public void run() {
		// The main game loops are always run here.
		if (state == SHOOT_STATE) {
			runShoot();
		} else if (state == WORDS_STATE) {
			runWords();
		}
	}

	/* ==========================================================================
	 * Logic for the ball aiming at and hitting falling letters
	 * ========================================================================== */

	public void startShootState() {

		// Start shooting falling letters.
		state = SHOOT_STATE;
		stopped = false;

		// Reset values.
		shootPoints = 0;
		shotsFired = 0;
		// Timer for the falling of letters speeds up as rounds progress.
		dropTime = INITIAL_DROP_TIME - DROP_TIME_DECREMENT * round;
		// Keeps a minimum time between falling letters.
		if (dropTime < DROP_TIME_MINIMUM) {
			dropTime = DROP_TIME_MINIMUM;
		}

		// No letters are falling.
		fallingLetters.removeAllElements();

		// Clear all hit letters.
		hitLetters.removeAllElements();

		// Remove any word selection commands if they exist.
		removeCommand(alphaBlaster.clearLetterCmd);
		removeCommand(alphaBlaster.clearAllLettersCmd);
		removeCommand(alphaBlaster.enterWordCmd);
		removeCommand(alphaBlaster.mixLettersCmd);
		removeCommand(alphaBlaster.showWordsCmd);

		if (ball != null) {
			ball.stopped = true;
			ball = null;
		}

		cannon.setAngle(90);

		repaint();

		// round is incremented after the drop time is computed and before the message, so the
		// message shows the new round number.
		round++;
		// Show the round message for a specific duration while this screen is
		// visible.
		String msg = replace(AlphaBlaster.rb.getString("round.message"), "{0}",
				Integer.toString(round));
		Alert alert = new Alert(msg, msg, AlphaBlaster.jayImg, AlertType.INFO);
		alert.setTimeout(3000);
		// The round alert is shown with this canvas as the next screen; hideNotify and showNotify
		// pause the game while the alert covers it.
		display.setCurrent(alert, this);

		/*
		 * A thread manages the falling letters.
		 */
		runner = new Thread(this);
		runner.start();
	}

	private void drawShootBoard(Graphics g) {
		// Draw the drop letters.
		for (int i = 0; i < fallingLetters.size(); i++) {
			Cell cell = (Cell) fallingLetters.elementAt(i);
			cell.paint(g);
		}
		// Draw the cannon.
		cannon.paint(g);
		// The ball is null while the ball is stopped.
		if (ball != null && !ball.stopped) {
			ball.paint(g);
		}
		// Draw the letters hit by the cannon ball.
		if (isColor) {
			// A gray panel along the left edge of the screen holds the hit
			// letters.
			g.setColor(64, 64, 64);
			g.fillRect(1, 1, charWidth + 2, charHeight * 6 + 5);
			g.setColor(255, 255, 255);
			g.drawRect(1, 1, charWidth + 2, charHeight * 6 + 5);
		}
		if (isColor) {
			g.setColor(245, 245, 32);
		} else {
			g.setColor(255, 255, 255);
		}
		for (int i = 0; i < hitLetters.size(); i++) {
			Cell cell = (Cell) hitLetters.elementAt(i);
			g.drawChar(cell.letter, isColor ? 3 : 1, charHeight * i + (isColor ? 2 : 1),
					Graphics.LEFT | Graphics.TOP);
		}
		drawBoardMessage(g);
	}

	/**
	 * Handles key repeats for the main game board. This is just a repeat of the
	 * key press.
	 */
	protected void keyRepeated(int key) {
		keyPressed(key);
	}

	/**
	 * Perform an action based on the key action ID.
	 * 
	 * @param action
	 *            The action to perform.
	 */
	public void performKeyAction(int action) {
		switch (action) {
		case Canvas.LEFT:
			// Move the cannon left.
			cannon.incrementAngle();
			break;
		case Canvas.RIGHT:
			// Move the cannon right.
			cannon.decrementAngle();
			break;
		case Canvas.FIRE:
			// Creates a ball and shoots it in the relevant direction.
			if (ball == null) {
				// Only one ball may be in flight; FIRE is ignored until the current ball is
				// cleared.
				ball = new Ball(cannon.endX - 2, cannon.endY, this);
				ball.fire(MathFP.cos(cannon.radianAngle), MathFP
						.sin(cannon.radianAngle));
				shotsFired++;
			}
			break;
		}
		repaint();
	}

	protected void ballMoved() {
		if (ball == null) {
			return;
		}
		// The ball is dropped once it leaves left, right or top, never at the bottom.
		if (ball.x + Ball.WIDTH < 0 || ball.x > width || ball.y + Ball.HEIGHT < 0) {
			// Off screen.
			ball.stopped = true;
			ball = null;
			repaint();
			return;
		}
		for (int i = 0; i < fallingLetters.size(); i++) {
			Cell cell = (Cell) fallingLetters.elementAt(i);
			// Only cells in state 0 can be hit; other states belong to cells already being
			// destroyed.
			if (cell.state == 0 && cell.contains(ball.x, ball.y)) {
				hitLetter(cell);
				break;
			}
		}
	}

	/* ==========================================================================
	 * Logic related to letters that are hit during the shooting state
	 * ========================================================================== */

	/**
	 * Called when the ball has hit a letter.
	 * 
	 * @param cell
	 *            the letter hit
	 */
	private synchronized void hitLetter(Cell cell) {

		// A letter may only be hit once but if the same letter is hit again we
		// can't add it again to the collection.
		if (hitLetters.contains(cell)) {
			return;
		}

		// Too many letters hit already?
		if (hitLetters.size() >= 6) {
			return;
		}

		hitLetters.addElement(cell);
		ball.stopped = true;
		ball = null;
		cell.destruct(this);
		playBonusSound();

		fallingLetters.removeElement(cell);

		// Add the cells points to the users total.
		shootPoints += cell.points;
		// score receives the running shootPoints, not just this cell's points, so later hits count
		// for more: points of 1, 2, 3 add 1, 3 and 6 to score.
		score += shootPoints;

		// This blocks the calling thread for about 900 ms while the message shows. The ball was
		// already cleared, so FIRE may send another; a hit by that ball waits, as hitLetter is
		// synchronized, until this one has finished and ended the stage if this was the sixth.
		showBoardMessage(replace((cell.points > 1) ? AlphaBlaster.rb
				.getString("shoot.points") : AlphaBlaster.rb.getString("shoot.point"),
				"{0}", Integer.toString(cell.points)));

		// When six falling letters are hit, the round ends.
		if (hitLetters.size() == 6) {
			// Round over.
			stop();

			// Calculate a bonus for the hit for falling letters based on the
			// number of ball shots fired compared to falling letters hit.
			int baseScore = score;
			// The bonus is 100 scaled by hits per shot: 6 hits from 6 shots gives 100, from 12
			// shots gives 50. shotsFired is at least 6 here, since each hit needs its own ball.
			int bonus = MathFP.toInt(MathFP.mul(MathFP.toFP(100), MathFP.div(MathFP
					.toFP(6), MathFP.toFP(shotsFired))));
			score += bonus;

			try {
				String msg = replace(AlphaBlaster.rb.getString("shoot.over.text"), "{0}",
						Integer.toString(baseScore));
				// The alert shows half of shootPoints, which is the per-letter rate used when
				// scoring words in enterWord.
				msg = replace(msg, "{1}", Integer.toString(shootPoints / 2));
				msg = replace(msg, "{2}", Integer.toString(bonus));
				msg = replace(msg, "\\n", "\n");
				Alert alert = new Alert(AlphaBlaster.rb.getString("shoot.over.title"), msg,
						AlphaBlaster.jayImg, AlertType.INFO);
				alert.setTimeout(5000);
				display.setCurrent(alert);
			} catch (Throwable e) {
			}

			// This runs on the shoot thread after stop(), which cleared runner without joining
			// itself; startWordsState then starts a new thread while this one returns out of its
			// loop because stopped is checked after its sleep.
			startWordsState();
		}

		repaint();
	}

	public void runShoot() {
		int tickCount = 0;
		while (true) {
			try {
				Thread.currentThread().sleep(dropTime);
			} catch (Throwable t) {
			}

			if (stopped || gameOver) {
				break;
			}

			// Ticks while paused still advance tickCount, which shifts when the next letter
			// appears but moves no letters.
			if (paused) {
				tickCount++;
				continue;
			}

			// Removing from the Vector while enumerating it can skip the element after a removed
			// one for this tick.
			// The lock makes the ball thread's removal of a hit letter wait until the enumeration
			// is done.
			synchronized (fallingLetters) {
				for (Enumeration e = fallingLetters.elements(); e.hasMoreElements();) {
					Cell cell = (Cell) e.nextElement();
					// Ignore dying cells.
					if (cell.state != 0) {
						continue;
					}
					cell.y = cell.y + cellHeight / 2;
					// Have we reached the bottom of the screen?
					if ((cell.y + cellHeight) > height - bottomMargin - 6) {
						fallingLetters.removeElement(cell);
						continue;
					}
				}
			}

			// Add a new letter every 4 ticks.
			if (tickCount % 4 == 0) {
				// At a random x position.
				fallingLetters.addElement(new Cell(Math.abs(random.nextInt()
						% (width - cellWidth - cellWidth)) + cellWidth, 0, cellWidth,
						cellHeight, isColor));
			}

			repaint();
			tickCount++;
		}
	}

	/* ==========================================================================
	 * Logic for the player spelling words from hit letters
	 * ========================================================================== */

	public void startWordsState() {
		state = WORDS_STATE;

		stopped = false;

		// Start a new round.
		wordsPoints = 0; // round points

		// Update the start time that is the time limit for the spelling stage
		// of the next round. We reduce the start time for the next round if
		// there is one.
		startTime = INITIAL_START_TIME - START_TIME_DECREMENT * (round - 1);
		// The time limit cannot go below a certain minimum so as not to be
		// impossible for users.
		if (startTime < START_TIME_MINIMUM) {
			startTime = START_TIME_MINIMUM;
		}
		timeRemaining = startTime;

		selectedCells.removeAllElements();
		selectedWords.removeAllElements();

		// Add any word selection commands.
		addCommand(alphaBlaster.clearLetterCmd);
		addCommand(alphaBlaster.clearAllLettersCmd);
		addCommand(alphaBlaster.enterWordCmd);
		addCommand(alphaBlaster.mixLettersCmd);
		addCommand(alphaBlaster.showWordsCmd);

		// Move all hit letters along the horizontal axis into a new line for
		// word selection. They came from various position through the shoot
		// board phase.
		for (int i = 0; i < hitLetters.size(); i++) {
			Cell cell = (Cell) hitLetters.elementAt(i);
			cell.state = 0;
			// Cells sit one cell width plus 2 pixels apart, starting at xOffset; mixLetters must
			// use the same spacing.
			cell.x = xOffset + i * cellWidth + 2 * i;
			cell.y = (height - bottomMargin) / 2 + cellHeight / 2;
		}

		// hitLetters holds exactly six cells here, because this state is entered only after the
		// sixth hit.
		activeCell = (Cell) hitLetters.elementAt(0);
		((Cell) hitLetters.elementAt(0)).active = true;

		repaint();

		/*
		 * A thread displays the countdown timer, which is the amount of time that
		 * users have to spell words from the shot letters.
		 */
		runner = new Thread(this);
		runner.start();
	}

	private void drawWordsBoard(Graphics g) {
		g.setColor(0, 0, 0);
		// The start x position in pixels of the timer.
		int timerX = isColor ? 2 : 1;

		// If the screen is big enough for the timer digits, draw them
		// vertically centered on the left.
		if (showTimerDigits) {
			String dig = Integer.toString(timeRemaining);
			int y = (height - bottomMargin) / 2 - charHeight * dig.length() / 2;
			for (int i = 0; i < dig.length(); i++) {
				g.drawChar(dig.charAt(i), 2, y + i * charHeight, Graphics.LEFT
						| Graphics.TOP);
			}
			timerX = (isColor ? 2 : 1) + charWidth + 1;
		}
		if (isColor) {
			// Integer division picks the colour: with 80 s, red at 16 s or less, orange at 26 s or
			// less; timeRemaining > 0 avoids dividing by zero.
			if (timeRemaining > 0 && startTime / timeRemaining >= 5) {
				// Almost out of time.
				g.setColor(255, 0, 0);
			} else if (timeRemaining > 0 && startTime / timeRemaining >= 3) {
				// A third of the time or less left.
				g.setColor(255, 128, 0);
			} else {
				g.setColor(0, 255, 50);
			}
		}
		g.fillRect(timerX, (height - bottomMargin) / 2 - timerHeight / 2 + timerHeight
				- timerBarHeight, charWidth / 2, timerBarHeight);
		g.setColor(0, 0, 0);
		g.drawRect(timerX, (height - bottomMargin) / 2 - timerHeight / 2, charWidth / 2,
				timerHeight);
		g.drawString(replace(AlphaBlaster.rb.getString("words.score"), "{0}", Integer
				.toString(score)), width / 2, 2, Graphics.TOP | Graphics.HCENTER);
		// Draw the selected letters of the word being spelled above the cells.
		for (int i = 0; i < hitLetters.size(); i++) {
			Cell cell = (Cell) hitLetters.elementAt(i);
			if (i < selectedCells.size()) {
				g.drawChar(((Cell) selectedCells.elementAt(i)).letter, cell.x + cellWidth
						/ 2, cell.y - cellHeight / 2 - 1, Graphics.BOTTOM | Graphics.HCENTER);
			}
			// Draw a horizontal line above the letter.
			g.drawLine(cell.x, cell.y - cellHeight / 2, cell.x + cell.w, cell.y
					- cellHeight / 2);
			cell.paint(g);
		}
		drawBoardMessage(g);
	}

	protected void pointerPressed(int x, int y) {
		// Letters are only picked in the words stage; activeCell is still null in the first shoot
		// stage.
		if (gameOver || state != WORDS_STATE) {
			return;
		}
		for (int i = 0; i < hitLetters.size(); i++) {
			Cell cell = (Cell) hitLetters.elementAt(i);
			if (cell.contains(x, y)) {
				// x,y lies within cell's bounds.
				activeCell.active = false;
				activeCell = cell;
				activeCell.active = true;
				handleWordsStateFire();
				break;
			}
		}
		repaint();
	}

	private void handleWordsStateFire() {
		// A letter is fired into the words being spelled.
		if (!selectedCells.contains(activeCell) && selectedCells.size() < 6) {
			selectedCells.addElement(activeCell);
			repaint();
		}
		// Check to see if the active letter has been entered.
		else if (selectedCells.elementAt(selectedCells.size() - 1).equals(activeCell)) {
			// Enter the word.
			enterWord();
		} else {
			playWarningSound();
		}
	}

	private void handleWordsStateMove(int keyCode, int gameAction) {
		// Move the active letter for words spelling.
		int index = hitLetters.indexOf(activeCell);
		if ((gameAction == RIGHT || keyCode == KEY_NUM6)
				&& index < hitLetters.size() - 1) {
			activeCell.active = false;
			activeCell = (Cell) hitLetters.elementAt(index + 1);
			activeCell.active = true;
		} else if ((gameAction == LEFT || keyCode == KEY_NUM4) && index > 0) {
			activeCell.active = false;
			activeCell = (Cell) hitLetters.elementAt(index - 1);
			activeCell.active = true;
		} else {
			playWarningSound();
		}
		repaint();
	}

	protected void clearLetter() {
		if (selectedCells.size() > 0) {
			selectedCells.removeElementAt(selectedCells.size() - 1);
			repaint();
		} else {
			playWarningSound();
		}
	}

	protected void clearAllLetters() {
		if (selectedCells.size() > 0) {
			selectedCells.removeAllElements();
			repaint();
		} else {
			playWarningSound();
		}
	}

	protected void enterWord() {
		if (selectedCells.size() <= 2) {
			// Only enter words of three letters or more.
			return;
		}
		StringBuffer word = new StringBuffer(6);
		for (int i = 0; i < selectedCells.size(); i++) {
			word.append(((Cell) selectedCells.elementAt(i)).letter);
		}
		if (selectedWords.contains(word.toString())) {
			// Word has already been selected this session.
			showBoardMessage(AlphaBlaster.rb.getString("error.wordAlreadySelected"));
		} else if (checkPotentialWord(word.toString())) {
			// The first 2 letters garner no scoring.
			int points = (word.length() - 2) * (shootPoints / 2);
			wordsPoints += points;
			score += points;
			selectedWords.addElement(word.toString());
			playBonusSound();
			showBoardMessage(replace((points > 1) ? AlphaBlaster.rb
					.getString("words.points") : AlphaBlaster.rb.getString("words.point"),
					"{0}", Integer.toString(points)));
		} else {
			playWarningSound();
		}
		// The selection is always cleared after an attempt, so a short word (two letters or fewer)
		// returns early and keeps its letters instead.
		clearAllLetters();
	}

	protected void mixLetters() {
		// Shuffle the hit letters.
		for (int n = hitLetters.size(); n > 1; n--) {
			int k = Math.abs(random.nextInt() % n);
			Object temp = hitLetters.elementAt(n - 1);
			hitLetters.setElementAt(hitLetters.elementAt(k), n - 1);
			hitLetters.setElementAt(temp, k);
		}
		// Reposition the cells in their new order.
		for (int i = 0; i < hitLetters.size(); i++) {
			((Cell) hitLetters.elementAt(i)).x = xOffset + i * cellWidth + 2 * i;
		}
		repaint();
		serviceRepaints();
	}

	protected void showWords() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < selectedWords.size(); i++) {
			text.append(selectedWords.elementAt(i).toString()).append('\n');
		}
		if (text.length() == 0) {
			text.append(AlphaBlaster.rb.getString("showwords.empty"));
		}
		Alert alert = new Alert(AlphaBlaster.rb.getString("showwords.title"), text
				.toString(), AlphaBlaster.jayImg, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}

	public void runWords() {
		while (true) {
			try {
				Thread.currentThread().sleep(1000);
			} catch (Throwable t) {
			}
			if (stopped || gameOver) {
				return;
			}
			if (paused) {
				continue;
			}
			timeRemaining--;
			// The bar height scales with the time left: timerHeight 100, 40 of 80 s left gives 50
			// pixels. timerBarHeight stays 0 until the first tick, so the bar starts empty.
			timerBarHeight = MathFP.toInt(MathFP.mul(MathFP.toFP(timerHeight), MathFP.div(MathFP
					.toFP(timeRemaining), MathFP.toFP(startTime))));
			// Leaving here on zero skips the repaint; the next screen is shown by showGameOver or
			// startShootState.
			if (timeRemaining == 0) {
				break; // time finished
			}
			repaint();
		}
		// Check if the user got enough in the round to advance to the next
		// level.
		if (wordsPoints < MINIMUM_POINTS_TO_ADVANCE_ROUND) {
			showGameOver();
		} else {
			stop();
			startShootState();
		}
	}

	/**
	 * Checks if the specified word is in the dictionary. The dictionary resource
	 * is chosen by the first letter and the length of the word, and is searched
	 * in sorted blocks of up to 25 lines.
	 * 
	 * @param word
	 *            the word to check against the dictionary
	 * @return true if the word is a valid word; otherwise false
	 */
	private boolean checkPotentialWord(String word) {
		if (word == null) {
			return false;
		}
		StringBuffer buf = new StringBuffer(5);
		String[] block = new String[25];
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/" + word.charAt(0) + word.length());
			int i = 0;
			int len;
			// Lines are read into blocks of 25; each full block, and the partial block left at end
			// of stream, is binary searched on its own, so each file must be sorted so that every
			// block of 25 lines is in ascending order.
			do {
				buf.setLength(0);
				readLine(is, buf);
				len = buf.length();
				if (len > 0) {
					block[i++] = buf.toString();
				}
				// An empty line ends the loop as well as the end of the stream, because readLine
				// returns nothing for both.
				if (i == block.length || len == 0) {
					if (checkDictionary(i, word, block)) {
						return true;
					}
					// The block is reused in place; entries past i from an earlier block are still
					// there but are never searched.
					i = 0;
				}
			} while (len != 0);
		} catch (Throwable t) {
			Alert alert = new Alert(AlphaBlaster.rb.getString("error.title"), t
					.toString(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		} finally {
			try {
				// If the resource was not found, is is null and the NullPointerException here is
				// swallowed by the catch.
				is.close();
				is = null;
			} catch (Throwable t) {
			}
		}
		buf = null;
		block = null;
		// The buffers are dropped and a collection is requested because a dictionary search may
		// run on devices with little heap.
		System.gc();
		return false;
	}

	/**
	 * Binary search over the first i entries of block; it finds a match only if those entries are
	 * in ascending String.compareTo order, which is case sensitive.
	 */
	private boolean checkDictionary(int i, String word, String[] block) {
		int l = 0;
		int m;
		int u = i - 1;
		int c = -1;
		while (l <= u) {
			// l and u never exceed 24, so (l + u) / 2 cannot overflow.
			m = (l + u) / 2;
			c = block[m].compareTo(word);
			if (c < 0)
				l = m + 1;
			else if (c > 0)
				u = m - 1;
			else
				return true;
		}
		return false;
	}

	/**
	 * Reads bytes up to a newline or the end of the stream, dropping carriage returns; each byte
	 * becomes one char, so only single-byte text is read as written. Read errors end the line
	 * quietly.
	 */
	public static void readLine(InputStream in, StringBuffer sb) {
		try {
			while (true) {
				int i = in.read();
				if (i == -1) {
					break;
				}
				char ch = (char) i;
				if (ch == '\r') {
					continue;
				}
				if (ch == '\n') {
					break;
				}
				sb.append(ch);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Replaces every occurrence of substr1, scanning left to right without rescanning inserted
	 * text; for example replace("{0} of {0}", "{0}", "5") gives "5 of 5". Any null argument
	 * returns string unchanged.
	 */
	public static String replace(String string, String substr1, String substr2) {
		if (string == null || substr1 == null || substr2 == null) {
			return string;
		}
		if (string.indexOf(substr1) == -1) {
			return string;
		}
		StringBuffer result = new StringBuffer(string.length());
		int i;
		while ((i = string.indexOf(substr1)) != -1) {
			result.append(string.substring(0, i));
			result.append(substr2);
			// An empty substr1 would match at 0 on every pass and never shorten string, so callers
			// must pass a non-empty pattern.
			string = string.substring(i + substr1.length());
		}
		result.append(string);
		return result.toString();
	}
}
