/*
 * Checks ranks and saving in score table 1. Ranks are zero-based positions, a score equal to a
 * saved one ranks after it, and a full table of five loses its lowest entry.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HighScoresTest extends GameTest {
    @Test
    public void tiesRankAfterAndAFullListDropsTheLowest() throws Exception {
        // An empty table gives position 0 for any score.
        assertEquals(0, HighScores.getRanking(1, 10));
        HighScores.saveScore(1, "a", 40);
        HighScores.saveScore(1, "b", 50);
        HighScores.saveScore(1, "c", 40);
        // 40 goes after the saved 50, 40 and 40, at position 3; 45 goes in before both 40s, at
        // position 1.
        assertEquals(3, HighScores.getRanking(1, 40));
        assertEquals(1, HighScores.getRanking(1, 45));
        // Only three entries are saved, so the fourth slot reads null.
        assertNull(HighScores.getScores(1)[3]);

        HighScores.saveScore(1, "d", 20);
        HighScores.saveScore(1, "e", 30);
        // The table now holds 50, 40, 40, 30 and 20. A score equal to the lowest would fall sixth,
        // so it gets -1; 25 takes position 4.
        assertEquals(-1, HighScores.getRanking(1, 20));
        assertEquals(4, HighScores.getRanking(1, 25));
        HighScores.saveScore(1, "f", 25);
        ScoreEntry[] scores = HighScores.getScores(1);
        int[] expected = {50, 40, 40, 30, 25};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], scores[i].score);
        }
        // 25 replaces the 20 at the end, so the last entry is f's.
        assertEquals("f", scores[4].name);
    }
}
