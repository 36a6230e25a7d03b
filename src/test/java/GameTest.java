import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests that start from the main menu of a new phone.
 */
public abstract class GameTest {
    protected Phone phone;
    protected AlphaBlasterBoard board;

    @Before
    public void startAtMenu() throws Exception {
        // True wipes the record stores, so each test starts with no scores, settings or first-run
        // mark.
        phone = Phone.atMenu(true);
        board = phone.board;
    }

    @After
    public void close() {
        phone.close();
    }
}
