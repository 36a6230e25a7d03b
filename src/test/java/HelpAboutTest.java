/*
 * Opens help and about from the main menu and from the board's soft keys. Help must name the key
 * for each of LEFT, RIGHT and FIRE with no placeholder left. About must show the MIDlet-Version
 * application property on a line of its own.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HelpAboutTest extends GameTest {
    private void assertHelp() {
        String help = phone.alert(phone.text("help.title")).getString();
        int[] actions = {Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
        for (int i = 0; i < actions.length; i++) {
            // The key name comes from the board's own game-action-to-key-code mapping, so the
            // check follows whatever keys the emulator reports.
            String name = phone.board.getKeyName(phone.board.getKeyCode(actions[i]));
            // The trailing space requires the name to be followed by a space in the help text.
            assertTrue(help, help.contains(name + " "));
        }
        // A brace left in the text would mean a placeholder was never replaced.
        assertFalse(help, help.contains("{"));
    }

    private void assertAbout() {
        Alert about = phone.alert(phone.text("about.title"));
        String version = phone.midlet.getAppProperty("MIDlet-Version");
        // The version comes from the JAD passed at start; null would mean the property was not
        // loaded.
        assertNotNull(version);
        assertTrue(about.getString(), about.getString().contains("\nversion " + version + "\n"));
    }

    @Test
    public void fromTheMenu() {
        phone.menu("menu.help");
        assertHelp();
        phone.ok();
        phone.menu("menu.about");
        assertAbout();
        phone.ok();
        assertEquals(phone.midlet.mainList, phone.current());
    }

    @Test
    public void fromTheBoard() {
        phone.newGame();
        phone.softKey(phone.text("menu.help"));
        assertHelp();
        // toBoard waits until the board is current and unpaused, so the about soft key is pressed
        // on the running board.
        phone.toBoard(phone.text("help.title"));
        phone.softKey(phone.text("menu.about"));
        assertAbout();
        phone.toBoard(phone.text("about.title"));
    }
}
