/*
 * Ends the words stage by setting the time to 1, then checks the outcome for the word points
 * earned: 30 starts round 2 and 29 ends the game.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RoundEndTest extends GameTest {
    @Before
    public void start() {
        phone.wordsStage("CATSOP");
    }

    private void endRoundWith(int wordsPoints) {
        // The fields are set directly, and the board's own tick then runs out the clock.
        Phone.set(board, "wordsPoints", wordsPoints);
        Phone.set(board, "timeRemaining", 1);
    }

    @Test
    public void thirtyWordPointsStartTheNextRound() {
        endRoundWith(30);
        phone.toBoard(AlphaBlasterBoard.replace(phone.text("round.message"), "{0}", "2"));
        assertEquals(1, Phone.get(board, "state"));
        assertEquals(0, phone.hitLetters().size());
        // Round 2 should drop letters 25 faster than round 1: 275 against 300.
        assertEquals(300 - 25, Phone.get(board, "dropTime"));
    }

    @Test
    public void fewerEndTheGame() {
        endRoundWith(29);
        phone.alert(phone.text("gameover.title"));
        // gameOver is expected set once the game-over alert shows.
        assertEquals(Boolean.TRUE, Phone.get(board, "gameOver"));
    }
}
