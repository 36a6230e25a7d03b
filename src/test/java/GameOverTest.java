/*
 * Fills score table 1, then ends a game scoring 35, which ranks third among the five saved scores.
 * It checks the game-over alert, the name form, how a blank name is shown, and the list
 * afterwards, both from the alert and from the main menu.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameOverTest extends GameTest {
    /**
     * Opens the scores alert from the main menu, reads its text and dismisses it, leaving the menu
     * showing.
     */
    private String scores() {
        phone.menu("menu.scores");
        String list = phone.alert(phone.text("scores.title")).getString();
        phone.ok();
        return list;
    }

    @Test
    public void aRankingScoreAsksForANameAndJoinsTheBestFive() throws Exception {
        assertEquals(phone.text("scores.noScores"), scores());
        String[] names = {"Ann", "Bob", "Cy", "Di", "Ed"};
        for (int i = 0; i < names.length; i++) {
            // The saved scores are 50, 40, 30, 20 and 10, so the list is full before the game
            // ends.
            HighScores.saveScore(1, names[i], 50 - 10 * i);
        }
        phone.wordsStage("CATSOP");
        // Setting the time to 1 lets the board's own clock end the round; 35 beats 30, so the form
        // should report rank 3.
        Phone.set(board, "score", 35);
        Phone.set(board, "timeRemaining", 1);
        String scored = phone.alert(phone.text("gameover.title")).getString();
        assertEquals(AlphaBlasterBoard.replace(phone.text("gameover.youScored"), "{0}", "35"), scored);
        phone.ok();
        Form form = (Form) phone.current();
        assertEquals(AlphaBlasterBoard.replace(phone.text("gameover.ranked"), "{0}", "3"), ((StringItem) form.get(0)).getText());
        ((TextField) form.get(1)).setString("  ");
        phone.softKey(phone.text("menu.done"));
        // Ed's 10 drops out, so the list keeps five entries.
        String expected = "1) Ann - 50\n2) Bob - 40\n3) " + phone.text("scores.anonymous") + " - 35\n4) Cy - 30\n5) Di - 20\n";
        assertEquals(expected, phone.alert(phone.text("scores.title")).getString());
        phone.ok();
        assertEquals(phone.midlet.mainList, phone.current());
        assertEquals(expected, scores());
    }
}
