/*
 * Checks the board's word lookup against a word-list resource, reaching the private
 * checkPotentialWord by reflection, and checks that a lookup with no file to read returns false
 * without changing the screen.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DictionaryTest extends GameTest {
    private boolean isWord(String word) {
        // Phone.call finds checkPotentialWord by name on AlphaBlasterBoard and wraps any
        // reflection error in a RuntimeException, so a renamed method fails the test instead of
        // reading as false.
        return (Boolean) Phone.call(phone.board, AlphaBlasterBoard.class, "checkPotentialWord", word);
    }

    @Test
    public void everyWordOfAFileLongerThanOneBlockIsFound() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/S3")));
        int count = 0;
        for (String word = in.readLine(); word != null; word = in.readLine()) {
            // The word itself is the failure message, so a miss names the word.
            assertTrue(word, isWord(word));
            count++;
        }
        // Guards against an empty or cut-short resource, which would let the loop pass having
        // checked nothing.
        assertTrue(count > 25);
        assertFalse(isWord("SAA"));
        assertFalse(isWord("SIQ"));
        assertFalse(isWord("SZZ"));
        // The test expects a lower-case spelling to be rejected too.
        assertFalse(isWord("sip"));
    }

    @Test
    public void aMissingFileFindsNothingAndShowsNoError() {
        Displayable shown = phone.current();
        assertFalse(isWord("STRINGS"));
        // The same screen must still show, so a failed lookup puts up no error alert.
        assertEquals(shown, phone.current());
    }
}
