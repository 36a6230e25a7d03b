/*
 * Starts each test in the words stage with the hit letters C, A, T, S, O and P. It checks spelling
 * with keys and with taps, entering a word and its score, and refusing a word already entered. It
 * also checks clearing and mixing the letters and listing the words found.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WordsStageTest extends GameTest {
    /**
     * This is the board's own hit-letter Vector, so changes a test makes to its tiles are seen by
     * the board.
     */
    private Vector letters;

    @Before
    public void start() {
        phone.wordsStage("CATSOP");
        letters = phone.hitLetters();
    }

    private int score() {
        return (Integer) Phone.get(board, "score");
    }

    private Vector selected() {
        return (Vector) Phone.get(board, "selectedCells");
    }

    private Cell active() {
        return (Cell) Phone.get(board, "activeCell");
    }

    /** Taps the letters of word, each on the first tile that shows it. */
    private void tap(String word) {
        for (int i = 0; i < word.length(); i++) {
            for (int j = 0; j < letters.size(); j++) {
                Cell cell = (Cell) letters.elementAt(j);
                if (cell.letter == word.charAt(i)) {
                    // The tap lands one pixel inside the tile's top-left corner; break stops at
                    // the first match, so a repeated letter always taps the same tile.
                    board.pointerPressed(cell.x + 1, cell.y + 1);
                    break;
                }
            }
        }
    }

    private String selectedWord() {
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < selected().size(); i++) {
            word.append(((Cell) selected().elementAt(i)).letter);
        }
        return word.toString();
    }

    @Test
    public void fireSpellsAndEntersAWordThatScoresOnce() {
        // The first tile starts active, and LEFT on the first tile leaves it there.
        assertEquals('C', active().letter);
        phone.key(Canvas.LEFT);
        assertEquals('C', active().letter);
        // Each FIRE selects the active tile and each RIGHT moves on, so four pairs select C, A, T
        // and S and leave O active.
        for (int i = 0; i < 4; i++) {
            phone.key(Canvas.FIRE);
            phone.key(Canvas.RIGHT);
        }
        assertEquals("CATS", selectedWord());
        assertEquals('O', active().letter);
        // Going back to S, the last tile picked, makes the next FIRE enter the word instead of
        // selecting.
        phone.key(Canvas.LEFT);
        int before = score();
        phone.key(Canvas.FIRE);
        int shootPoints = (Integer) Phone.get(board, "shootPoints");
        // A word scores (letters - 2) * (shootPoints / 2) in integer division. Since the later
        // check shows CATS adds 4, here 2 * 2 = 4.
        assertEquals((4 - 2) * (shootPoints / 2), score() - before);
        // Entering a word clears the selection.
        assertEquals(0, selected().size());

        // Tapping selects CATS again, this time by pointer.
        tap("CATS");
        // The message shows while enterWord runs, so the soft key is pressed on a thread of its own.
        new Thread(() -> phone.softKey(phone.text("menu.enterWord"))).start();
        // The message must be caught while it shows, before it clears, and it adds no points.
        phone.waitFor("already used", () -> phone.text("error.wordAlreadySelected").equals(Phone.get(board, "boardMessage")));
        phone.waitFor("message gone", () -> Phone.get(board, "boardMessage") == null);
        // A second tap on A, the last tile picked, is expected to try TCA. The selection then
        // clears and the score keeps only the 4 from CATS.
        tap("TCA");
        tap("A");
        phone.waitFor("cleared", () -> selected().size() == 0);
        assertEquals(before + 4, score());

        phone.softKey(phone.text("menu.showWords"));
        Alert words = phone.alert(phone.text("showwords.title"));
        // Only CATS was accepted, so the list holds one line.
        assertEquals("CATS\n", words.getString());
    }

    @Test
    public void allSixLettersSpellAWord() {
        // The board's own tiles are overwritten in place, so the six letters spell CASTLE.
        for (int i = 0; i < 6; i++) {
            ((Cell) letters.elementAt(i)).letter = "CASTLE".charAt(i);
        }
        for (int i = 0; i < 6; i++) {
            phone.key(Canvas.FIRE);
            phone.key(Canvas.RIGHT);
        }
        assertEquals("CASTLE", selectedWord());
        int before = score();
        phone.key(Canvas.FIRE);
        int shootPoints = (Integer) Phone.get(board, "shootPoints");
        // Six letters score (6 - 2) * (shootPoints / 2), twice as much as CATS.
        assertEquals((6 - 2) * (shootPoints / 2), score() - before);
    }

    @Test
    public void clearMixAndTap() {
        phone.softKey(phone.text("menu.showWords"));
        // Before any word is entered, the word list shows the empty text.
        assertEquals(phone.text("showwords.empty"), phone.alert(phone.text("showwords.title")).getString());
        phone.toBoard(phone.text("showwords.title"));
        tap("POT");
        assertEquals("POT", selectedWord());
        // The last tapped tile becomes active.
        assertTrue(active().letter == 'T');
        // Clear letter drops only the last selected letter, and clear all drops the rest.
        phone.softKey(phone.text("menu.clearLetter"));
        assertEquals("PO", selectedWord());
        phone.softKey(phone.text("menu.clearAllLetters"));
        assertEquals("", selectedWord());

        // After mixing, the tiles must still sit in a row with 2 pixels between them; for example,
        // with w 20 and the first tile at x 5, the next is at 27.
        phone.softKey(phone.text("menu.mixLetters"));
        char[] after = new char[letters.size()];
        for (int i = 0; i < letters.size(); i++) {
            Cell cell = (Cell) letters.elementAt(i);
            after[i] = cell.letter;
            if (i > 0) {
                assertEquals(((Cell) letters.elementAt(i - 1)).x + cell.w + 2, cell.x);
            }
        }
        java.util.Arrays.sort(after);
        // Sorted, the letters must still be those of CATSOP.
        assertEquals("ACOPST", new String(after));
    }
}
