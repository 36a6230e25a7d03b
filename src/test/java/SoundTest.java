/*
 * Turns sound off from the main menu, then on again from the board's soft key, and restarts the
 * phone between steps to check the setting is kept in the record stores.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SoundTest {
    private Phone phone;

    @After
    public void close() {
        phone.close();
    }

    private void assertSound(boolean on) {
        assertEquals(on, phone.board.isSoundEnabled());
        // The third menu item offers the opposite of the current setting.
        assertEquals(phone.text(on ? "menu.soundOff" : "menu.soundOn"), phone.midlet.mainList.getString(2));
    }

    @Test
    public void menuAndBoardSwitchSoundAndTheSettingIsKept() throws Exception {
        // Only the first start clears the stores; the later starts pass false so the saved setting
        // survives.
        phone = Phone.atMenu(true);
        assertSound(true);
        phone.menu("menu.soundOff");
        assertSound(false);
        phone.close();

        // After a restart without clearing the stores, sound must still be off.
        phone = Phone.atMenu(false);
        assertSound(false);
        phone.newGame();
        phone.softKey(phone.text("menu.soundOn"));
        assertSound(true);
        // With sound on, the board must offer only the command that turns it off.
        assertNull(phone.command(phone.text("menu.soundOn")));
        assertTrue(phone.command(phone.text("menu.soundOff")) != null);
        phone.close();

        phone = Phone.atMenu(false);
        assertSound(true);
    }
}
