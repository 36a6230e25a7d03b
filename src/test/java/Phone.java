/*
 * Runs the game in MicroEmulator's headless launcher so tests can act as the user. It starts the
 * MIDlet, gets past the splash and the first-run help, and then sends menu picks, soft-key
 * commands, key presses and alert dismissals. Screens change on other threads, so each step that
 * changes the screen is followed by waitFor, which polls every 10 ms for up to 8 seconds. Private
 * fields and methods of game classes are reached by reflection through get, set and call. close
 * must be called after each test.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: runs AlphaBlaster in MicroEmulator's Headless launcher and makes the calls the
 * phone makes (soft keys, keys, taps, pause and resume).
 */
class Phone {
    /**
     * The emulator keeps its file-based record stores here; deleting the folder gives a new phone
     * with no saved scores or settings.
     */
    static final File STORES = new File(System.getProperty("user.home"), ".microemulator");

    final AlphaBlaster midlet;
    final MIDletAccess access;
    final DisplayAccess display;
    final AlphaBlasterBoard board;

    /** Starts the game; a new phone has no record stores yet. */
    static Phone start(boolean newPhone) throws Exception {
        // Deleting before launch means the MIDlet reads nothing an earlier test saved.
        if (newPhone) {
            delete(STORES);
        }
        // The JAD is found on the test class path and passed as a file path, so its properties are
        // available through getAppProperty.
        String jad = new File(Phone.class.getResource("/AlphaBlaster.jad").toURI()).getPath();
        // "--rms file" keeps the stores on disk under STORES, so a later start with newPhone false
        // sees what an earlier one saved.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--propertiesjad", jad, "AlphaBlaster"});
        return new Phone((AlphaBlaster) MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the game and lets the splash go, answering the first run's help. */
    static Phone atMenu(boolean newPhone) throws Exception {
        Phone phone = start(newPhone);
        phone.leaveSplash();
        if (newPhone) {
            // Only a new phone waits for and dismisses the help alert; a known phone goes straight
            // to waiting for the menu.
            phone.waitFor("first run help", () -> phone.current() instanceof Alert);
            phone.ok();
        }
        phone.waitFor("menu", () -> phone.current() == phone.midlet.mainList);
        return phone;
    }

    private Phone(AlphaBlaster midlet) {
        this.midlet = midlet;
        access = MIDletBridge.getMIDletAccess(midlet);
        display = access.getDisplayAccess();
        // Waiting for initialized comes first, so board is read only after the MIDlet reports it
        // is set up.
        waitFor("init", () -> midlet.initialized);
        board = (AlphaBlasterBoard) get(midlet, "board");
    }

    void leaveSplash() {
        waitFor("splash", () -> current() instanceof SplashScreen);
        // The FIRE key code is looked up on the board and sent through the display to whichever
        // screen is current, here the splash.
        display.keyPressed(board.getKeyCode(Canvas.FIRE));
        waitFor("splash gone", () -> !(current() instanceof SplashScreen));
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    String text(String key) {
        // Labels come from the game's own bundle, so tests compare against the text the game
        // shows.
        return AlphaBlaster.rb.getString(key);
    }

    /** Picks the main menu item labelled with the text of key. */
    void menu(String key) {
        List list = midlet.mainList;
        for (int i = 0; i < list.size(); i++) {
            // Items are matched by their shown label, not by index, so the sound item is found
            // under whichever of its two labels it has.
            if (list.getString(i).equals(text(key))) {
                list.setSelectedIndex(i, true);
                // Selecting the item and then firing SELECT_COMMAND reproduces a pick from an
                // implicit list.
                display.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no menu item " + text(key));
    }

    /** The command with the given label on the current screen, or null. */
    Command command(String label) {
        // MIDP gives no way to list a screen's commands, so the emulator Displayable's getCommands
        // is called by reflection.
        Vector commands = (Vector) call(current(), Displayable.class, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            // The first command with a matching label is returned; null lets tests assert that a
            // command is absent.
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    void softKey(String label) {
        Command c = command(label);
        if (c == null) {
            // fail throws, so commandAction never receives a null command.
            fail("no command " + label + " on " + current());
        }
        display.commandAction(c, current());
    }

    /** Dismisses the alert shown. */
    void ok() {
        // The alert is captured before dismissing, so the wait can tell when another screen has
        // replaced it.
        Displayable alert = current();
        display.commandAction(Alert.DISMISS_COMMAND, alert);
        waitFor("alert dismissed", () -> current() != alert);
    }

    Alert alert(String title) {
        // Both type and title are checked, because one alert can follow another; the title tells
        // which one has arrived.
        waitFor("alert " + title, () -> current() instanceof Alert && title.equals(current().getTitle()));
        return (Alert) current();
    }

    void key(int gameAction) {
        // The key goes straight to the board rather than through the display, so it reaches the
        // board whatever screen is current.
        board.keyPressed(board.getKeyCode(gameAction));
    }

    /** New Game, past the round alert, with the falling letters cleared. */
    void newGame() {
        menu("menu.newGame");
        // Round 1's alert title is the round message with {0} set to "1". After the board is
        // running, its falling letters are cleared, so only letters a test places can be hit.
        toBoard(AlphaBlasterBoard.replace(text("round.message"), "{0}", "1"));
        ((Vector) get(board, "fallingLetters")).removeAllElements();
    }

    /** Dismisses the alert with the given title, back to the running board. */
    void toBoard(String title) {
        alert(title);
        ok();
        // paused is read by reflection and unboxed; the wait ends only when the board is shown
        // with its pause lifted.
        waitFor("board", () -> current() == board && !(Boolean) get(board, "paused"));
    }

    /** A letter tile with the given letter and points. */
    Cell cell(char letter, int points) {
        // The tile size is read from the board, so the tile matches the ones the board draws; the
        // caller places it.
        Cell cell = new Cell(0, 0, (Integer) get(board, "cellWidth"), (Integer) get(board, "cellHeight"), true);
        cell.letter = letter;
        cell.points = points;
        return cell;
    }

    /** Fires the cannon, at 90 degrees, at a letter put in the ball's path, and waits for the hit. */
    void shoot(Cell target) {
        Cannon cannon = (Cannon) get(board, "cannon");
        // Centres the tile 2 pixels left of the muzzle, in the path of a ball fired straight up.
        // For example, endX 60 and w 10 give x 53, so the tile spans 53 to 62.
        target.x = cannon.endX - 2 - target.w / 2;
        target.y = board.getHeight() / 3;
        ((Vector) get(board, "fallingLetters")).addElement(target);
        key(Canvas.FIRE);
        // A hit shows as the board message appearing and then clearing; waiting for both means the
        // caller resumes only after the message has gone.
        waitFor("hit", () -> get(board, "boardMessage") != null);
        waitFor("hit message", () -> get(board, "boardMessage") == null);
    }

    Vector hitLetters() {
        // Reflection returns the board's own Vector, so tests add letters to it directly.
        return (Vector) get(board, "hitLetters");
    }

    /** A new game whose hit letters are the six given: five set, the sixth shot down. */
    void wordsStage(String letters) {
        newGame();
        for (int i = 0; i < 5; i++) {
            // Five letters are added straight to hitLetters at 1 point each, and only the sixth is
            // shot, at 4 points, so the board's own hit handling ends the shoot stage.
            hitLetters().addElement(cell(letters.charAt(i), 1));
        }
        shoot(cell(letters.charAt(5), 4));
        // After the shoot-over alert is dismissed, the board's state must reach 2 before
        // words-stage tests begin.
        toBoard(text("shoot.over.title"));
        waitFor("words stage", () -> (Integer) get(board, "state") == 2);
    }

    void close() {
        // The board is stopped before the MIDlet is destroyed; any exception from destroyApp is
        // swallowed so that cleanup never overrides a test's own result.
        board.stop();
        try {
            access.destroyApp(true);
        } catch (Exception e) {
        }
    }

    void waitFor(String what, BooleanSupplier condition) {
        // Eight seconds is the limit for any one wait; the failure names what was awaited and the
        // screen showing at the time.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; showing " + current());
            }
            try {
                // Polls every 10 ms; an interrupt only ends that sleep early.
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    static Object get(Object o, String name) {
        try {
            // getDeclaredField searches only the object's runtime class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            // Reflection errors are rethrown unchecked, so callers need no throws clause and a
            // wrong name fails with the cause attached.
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // Field.set unboxes a wrapper into a primitive field, so tests can pass an int such as
            // 35 for score.
            f.set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object o, Class type, String name, Object... args) {
        try {
            // The declaring class is passed because getDeclaredMethods skips inherited methods;
            // the first method with that name is invoked, so overloads are not told apart.
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion; a
        // missing STORES is no error.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        // Children are deleted first because File.delete fails on a folder that still has entries;
        // the result is not checked.
        f.delete();
    }
}
