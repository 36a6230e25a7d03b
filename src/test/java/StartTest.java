/*
 * Starts a new phone, leaves the splash, and expects the help alert before the main menu, whose
 * title and five labels are checked in order. A second start on the same stores expects the menu
 * with no help.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest {
    private Phone phone;

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void splashLeadsToMenuAndHelpShowsOnTheFirstRunOnly() throws Exception {
        // Uses start rather than atMenu, so the first-run help is checked instead of dismissed
        // unseen.
        phone = Phone.start(true);
        phone.leaveSplash();
        phone.waitFor("help", () -> phone.current() instanceof Alert);
        assertEquals(phone.text("help.title"), phone.current().getTitle());
        phone.ok();
        List menu = phone.midlet.mainList;
        assertTrue(phone.current() == menu);
        assertEquals(phone.text("title"), menu.getTitle());
        // A new phone has sound on, so the third item offers to turn it off.
        String[] keys = {"menu.newGame", "menu.scores", "menu.soundOff", "menu.help", "menu.about"};
        assertEquals(keys.length, menu.size());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(phone.text(keys[i]), menu.getString(i));
        }
        phone.close();

        // false keeps the stores the first run wrote, and the test expects no help alert this
        // time.
        phone = Phone.start(false);
        phone.leaveSplash();
        phone.waitFor("menu", () -> phone.current() == phone.midlet.mainList);
        // The 300 ms pause gives a late help alert time to appear before the check that none did.
        Thread.sleep(300);
        assertFalse(phone.current() instanceof Alert);
    }
}
