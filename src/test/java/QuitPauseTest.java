/*
 * Checks that Quit in the words stage stops the board and that the next new game starts clean.
 * Also checks that pausing and resuming the MIDlet brings the board back and lets a ball in flight
 * carry on.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class QuitPauseTest extends GameTest {
    @Before
    public void start() {
    }

    @Test
    public void quitStopsTheGameAndANewGameStartsClean() {
        phone.wordsStage("CATSOP");
        phone.softKey(phone.text("menu.quit"));
        phone.waitFor("menu", () -> phone.current() == phone.midlet.mainList);
        // After Quit the board is expected to be stopped with no runner left.
        assertEquals(Boolean.TRUE, Phone.get(board, "stopped"));
        assertNull(Phone.get(board, "runner"));

        phone.newGame();
        // The new game must be back at state 1, round 1, score 0, with no hit letters.
        assertEquals(1, Phone.get(board, "state"));
        assertEquals(1, Phone.get(board, "round"));
        assertEquals(0, Phone.get(board, "score"));
        assertEquals(0, phone.hitLetters().size());
        // Enter word is a words-stage command, so its absence shows the soft keys were reset.
        assertNull(phone.command(phone.text("menu.enterWord")));
    }

    @Test
    public void pauseAndResumeBringBackTheScreen() throws Exception {
        phone.newGame();
        // pauseApp and startApp are called the way the platform calls them when it pauses and
        // resumes the MIDlet.
        phone.access.pauseApp();
        assertEquals(Boolean.TRUE, Phone.get(board, "paused"));
        phone.access.startApp();
        // setCurrent is queued: give a wrong screen the time to land.
        Thread.sleep(300);
        assertEquals(board, phone.current());
    }

    @Test
    public void aBallResumedBeforeItWaitsFliesOn() throws Exception {
        phone.newGame();
        phone.key(Canvas.FIRE);
        Ball ball = (Ball) Phone.get(board, "ball");
        // Holding the ball's lock means the resume happens before the ball's thread can start
        // waiting. The test passes only if the ball then flies on instead of waiting for a wake-up
        // that was already sent.
        synchronized (ball) {
            board.setPaused(true);
            // The ball's next step sees the pause and waits for this lock to wait on it.
            Thread.sleep(50);
            board.setPaused(false);
        }
        // A ball left waiting would make this wait time out after 8 seconds.
        phone.waitFor("ball gone", () -> Phone.get(board, "ball") == null);
    }
}
