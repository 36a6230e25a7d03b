/*
 * Covers the shoot stage of a new game with no falling letters. It checks turning the cannon in
 * 10-degree steps between 10 and 170 degrees, and one ball at a time. It also checks scoring for
 * each hit and the end of the stage at the sixth hit with its accuracy bonus, including a sixth
 * hit that lands while the fifth hit's message still shows.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShootStageTest extends GameTest {
    @Before
    public void start() {
        phone.newGame();
    }

    private int field(String name) {
        // Reads an int field of the board by reflection; a field that is not an Integer fails the
        // cast.
        return (Integer) Phone.get(board, name);
    }

    @Test
    public void cannonTurnsBetween10And170Degrees() {
        Cannon cannon = (Cannon) Phone.get(board, "cannon");
        // The cannon starts straight up; each LEFT press adds 10 degrees, so one press gives 100.
        assertEquals(90, cannon.angle);
        phone.key(Canvas.LEFT);
        phone.waitFor("left", () -> cannon.angle == 100);
        for (int i = 0; i < 10; i++) {
            phone.key(Canvas.LEFT);
        }
        // Eleven LEFT presses from 90 would pass 200, but the angle must stop at 170.
        phone.waitFor("170", () -> cannon.angle == 170);
        for (int i = 0; i < 20; i++) {
            phone.key(Canvas.RIGHT);
        }
        // Twenty RIGHT presses from 170 would go below zero, but the angle must stop at 10.
        phone.waitFor("10", () -> cannon.angle == 10);
        // At 10 degrees the muzzle is right of and above the pivot; screen y grows downward, so
        // above means a smaller y.
        assertTrue(cannon.endX > cannon.x + 6 && cannon.endY < cannon.y);
    }

    @Test
    public void fireSendsOneBallAtATime() {
        phone.key(Canvas.FIRE);
        // The second FIRE comes while the first ball is still flying and must be ignored, so
        // shotsFired stays at 1.
        phone.key(Canvas.FIRE);
        phone.waitFor("ball gone", () -> Phone.get(board, "ball") == null);
        assertEquals(1, field("shotsFired"));
        phone.key(Canvas.FIRE);
        phone.waitFor("second ball", () -> field("shotsFired") == 2);
    }

    @Test
    public void hitLettersScoreAndTheSixthEndsTheStage() {
        Cell first = phone.cell('C', 3);
        phone.shoot(first);
        // A tap where a letter was hit picks nothing in the shoot stage.
        board.pointerPressed(first.x + 1, first.y + 1);
        assertEquals(0, ((java.util.Vector) Phone.get(board, "selectedCells")).size());
        // A hit letter is taken out of fallingLetters.
        assertFalse(((java.util.Vector) Phone.get(board, "fallingLetters")).contains(first));
        // The first hit adds its tile's 3 points to both shootPoints and score.
        assertEquals(3, field("shootPoints"));
        assertEquals(3, field("score"));
        phone.shoot(phone.cell('A', 1));
        // The 1-point tile brings shootPoints to 4 and the score to 7.
        assertEquals(4, field("shootPoints"));
        assertEquals(3 + 4, field("score"));
        for (int i = 0; i < 3; i++) {
            phone.hitLetters().addElement(phone.cell('E', 1));
        }
        // Two hits plus three added letters make five, and 11 shots means the next shot is the
        // twelfth.
        Phone.set(board, "shotsFired", 11);
        phone.shoot(phone.cell('T', 2));
        // 6 hits from 12 shots: a bonus of 50.
        Alert alert = phone.alert(phone.text("shoot.over.title"));
        // The score must equal 7 plus 6 for the sixth hit plus the 50 bonus.
        assertEquals(7 + 6, field("score") - 50);
        // The bonus must appear in the alert text, with its placeholder replaced.
        assertTrue(alert.getString(), alert.getString().contains("50"));
        assertFalse(alert.getString().contains("{"));
        assertEquals(2, field("state"));
        // Enter word must appear only after the shoot-over alert is dismissed.
        assertTrue(phone.command(phone.text("menu.enterWord")) == null);
        phone.toBoard(phone.text("shoot.over.title"));
        assertTrue(phone.command(phone.text("menu.enterWord")) != null);
    }

    @Test
    public void aHitDuringTheLastHitMessageEndsTheStageOnce() {
        for (int i = 0; i < 4; i++) {
            phone.hitLetters().addElement(phone.cell("CATS".charAt(i), 1));
        }
        // Four hit letters and four shots, so the next two balls make 6 hits from 6 shots.
        Phone.set(board, "shotsFired", 4);
        // The fifth shot runs on its own thread because shoot blocks until the hit message clears,
        // and the sixth must be fired while that message shows.
        new Thread(() -> phone.shoot(phone.cell('O', 1))).start();
        phone.waitFor("fifth hit", () -> Phone.get(board, "boardMessage") != null);
        // The second ball flies while the fifth hit's message shows.
        phone.shoot(phone.cell('P', 1));
        phone.toBoard(phone.text("shoot.over.title"));
        // FIRE selects the active tile and RIGHT moves on, so this picks C, A and T; the last
        // FIRE, on T again, enters CAT.
        int[] keys = {Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE, Canvas.FIRE};
        for (int i = 0; i < keys.length; i++) {
            phone.key(keys[i]);
        }
        // Hits of 1 and 1 + 1 points, one bonus of 100 for 6 hits from 6 shots, and CAT's point.
        assertEquals(1 + 2 + 100 + 1, field("score"));
        // The stage must have ended only once, since the score allows for a single bonus, and play
        // must carry on into the words stage.
        assertTrue(((java.util.Vector) Phone.get(board, "selectedWords")).contains("CAT"));
    }
}
