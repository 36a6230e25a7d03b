/*
 * Runs the game's MIDlet lifecycle. The first startApp shows one or two chained splash screens
 * while a background thread builds the board, the string bundle, the icons, the commands and the
 * main menu list. The main list and the board both report to commandAction, which maps menu text
 * or command identity to board actions, sound changes and info alerts. The sound choice is shared
 * through board.soundEnabled and kept as one byte in the "sound" record store, read in init and
 * rewritten by setSound. pauseApp saves the screen showing at that moment, and the next startApp
 * puts it back.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AlphaBlaster extends MIDlet implements CommandListener, Runnable {
    /**
     * Loaded in init and read by every label lookup after that; it stays null until the init
     * thread reaches that point.
     */
    static PropertyResourceBundle rb;
    /**
     * Entry order matters: setSound rewrites index 2, the sound item, and commandAction matches
     * the selected entry by its text, not by its index.
     */
    List mainList = new List("", List.IMPLICIT);
    private AlphaBlasterBoard board;
    Command selectCmd, exitCmd, quitCmd, helpCmd, aboutCmd, soundOnCmd, soundOffCmd;
    Command clearLetterCmd, clearAllLettersCmd, enterWordCmd, mixLettersCmd, showWordsCmd;
    static Image jayImg;
    /**
     * Makes only the first startApp show the splash and start init; later calls are resumes after
     * a pause.
     */
    private boolean showedSplash = false;
    /**
     * Screen captured by pauseApp, then restored and cleared by the next startApp.
     */
    private Displayable pausedDisplayable;
    static Image iconImg, soundIconImg;
    
    /**
     * Set true as init's last step, after every field that init fills has been assigned.
     */
    public boolean initialized = false;

    /**
     * Runs init on the thread started by the first startApp, so loading overlaps the splash
     * screens.
     */
    public void run() {
        init();
    }

    private void init() {
        board = new AlphaBlasterBoard(Display.getDisplay(this), this);
        boolean sendEnter = false;
        try {
            // A "Send" or "Enter" label on key code -14 makes the bundle upper-case the menu labels
            sendEnter = ("Send".equals(board.getKeyName(-14)) || "Enter".equals(board.getKeyName(-14)));
        } catch (Throwable t) {}
        // The bundle is loaded only after the key check, because its second argument depends on
        // that check.
        rb = PropertyResourceBundle.getBundle("AlphaBlasterStrings", sendEnter);
        // Each image load has its own try, so a missing resource leaves just that image null, and
        // its list entry or alert shows without it.
        try {
            iconImg = Image.createImage("/icon.png");
        } catch (Throwable t) {}
        try {
            soundIconImg = Image.createImage("/icon_sound.png");
        } catch (Throwable t) {}
        Image scoresIconImg = null;
        try {
            scoresIconImg = Image.createImage("/icon_scores.png");
        } catch (Throwable t) {}
        Image helpIconImg = null;
        try {
            helpIconImg = Image.createImage("/icon_help.png");
        } catch (Throwable t) {}
        Image aboutIconImg = null;
        try {
            aboutIconImg = Image.createImage("/icon_about.png");
        } catch (Throwable t) {}

        try {
            jayImg = Image.createImage("/jay.png");
        } catch (Throwable t) {}

        // Lower priority numbers rank higher in MIDP, so select comes first and exit (99) comes
        // last. The two sound commands share the SCREEN type at 90 and 91, and only one of them is
        // on the board at a time.
        selectCmd = new Command(rb.getString("menu.select"), Command.SCREEN, 1);
        exitCmd = new Command(rb.getString("menu.exit"), Command.EXIT, 99);
        quitCmd = new Command(rb.getString("menu.quit"), Command.BACK, 98);
        helpCmd = new Command(rb.getString("menu.help"), Command.HELP, 96);
        aboutCmd = new Command(rb.getString("menu.about"), Command.HELP, 97);
        soundOnCmd = new Command(rb.getString("menu.soundOn"), Command.SCREEN, 90);
        soundOffCmd = new Command(rb.getString("menu.soundOff"), Command.SCREEN, 91);
        // commandAction routes each of these five commands to the board method of the same
        // purpose.
        clearLetterCmd = new Command(rb.getString("menu.clearLetter"), Command.SCREEN, 3);
        clearAllLettersCmd = new Command(rb.getString("menu.clearAllLetters"), Command.SCREEN, 4);
        enterWordCmd = new Command(rb.getString("menu.enterWord"), Command.SCREEN, 5);
        mixLettersCmd = new Command(rb.getString("menu.mixLetters"), Command.SCREEN, 6);
        showWordsCmd = new Command(rb.getString("menu.showWords"), Command.SCREEN, 7);

        // On a fresh store, the board's current sound setting becomes record 1, the first ID a new
        // store hands out. Otherwise the first byte of record 1 (1 for on) overrides the board's
        // setting. Any store failure leaves the board's own setting in place.
        try {
            RecordStore rs = RecordStore.openRecordStore("sound", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(new byte[] {
                    board.isSoundEnabled() ? (byte)1 : (byte)0}, 0, 1);
            } else {
                board.setSoundEnabled(rs.getRecord(1)[0] == 1);
            }
            rs.closeRecordStore(); 
        } catch (Throwable t) {}
        board.setCommandListener(this);
        board.addCommand(quitCmd);
        board.addCommand(helpCmd);
        board.addCommand(aboutCmd);
        // The board gets the command that flips the current state, and setSound swaps the pair
        // whenever the state changes.
        board.addCommand(board.soundEnabled ? soundOffCmd : soundOnCmd);
        mainList.setTitle(rb.getString("title"));
        mainList.setCommandListener(this);
        mainList.addCommand(selectCmd);
        mainList.addCommand(exitCmd);
        // Entries are appended as new game (0), scores (1), sound (2), help (3) and about (4). The
        // sound entry carries the label of the opposite state, menu.soundOff while sound is on.
        mainList.append(rb.getString("menu.newGame"), iconImg);
        mainList.append(rb.getString("menu.scores"), scoresIconImg);
        mainList.append(board.soundEnabled ? rb.getString("menu.soundOff") : rb.getString("menu.soundOn"), soundIconImg);
        mainList.append(rb.getString("menu.help"), helpIconImg);
        mainList.append(rb.getString("menu.about"), aboutIconImg);

        initialized = true;
    }
    
    public void startApp() {
        if (!showedSplash) {
            showedSplash = true;
            Image img = null, img2 = null;
            try {
                img = Image.createImage("/splash.png");
            } catch (Throwable t) {}
            try {
                img2 = Image.createImage("/splash2.png");
            } catch (Throwable t) {}


            SplashScreen splash = null;
            // Colors are read from application properties as hex strings parsed in base 16, with
            // built-in defaults when a property is absent; the default "303d9f" parses to
            // 0x303D9F. A malformed value makes parseInt throw here.
            int color = Integer.parseInt(getAppProperty("Splash1-BG-Color") != null ? getAppProperty("Splash1-BG-Color") : "303d9f", 16);
            int bwColor = Integer.parseInt(getAppProperty("Splash1-BG-BW") != null ? getAppProperty("Splash1-BG-BW") : "0", 16);
            int bgColor = Integer.parseInt(getAppProperty("Splash2-BG") != null ? getAppProperty("Splash2-BG") : "ffffff", 16);
            // Without a second image, one splash leads to mainList. With it, the first splash
            // leads to a second splash on bgColor, which then leads to mainList. The first splash
            // uses color on a color display and bwColor otherwise.
            if (img2 == null) {
                splash = new SplashScreen(Display.getDisplay(this), mainList, img, null, 2500, Display.getDisplay(this).isColor() ? color : bwColor, this);
            } else {
                splash = new SplashScreen(Display.getDisplay(this), new SplashScreen(Display.getDisplay(this), mainList, img2, null, 2500, bgColor, this), img, null, 2500, Display.getDisplay(this).isColor() ? color : bwColor, this);
            }
            Display.getDisplay(this).setCurrent(splash);

            // init runs in parallel with the splash, so the first screen appears before loading
            // finishes.
            Thread t = new Thread(this);
            t.start();
        } else {
            // Resuming restores the screen saved by pauseApp, or the main list when none was
            // saved.
            if (pausedDisplayable != null) {
                Display.getDisplay(this).setCurrent(pausedDisplayable);
            } else {
                Display.getDisplay(this).setCurrent(mainList);
            }
            pausedDisplayable = null;
        }
    }

    public void pauseApp() {
        // A pause before init finishes finds no board yet.
        if (board != null) {
            board.setPaused(true);
        }
        // Saved so that startApp can return to the same screen, whether that is the board, the
        // list or an alert.
        pausedDisplayable = Display.getDisplay(this).getCurrent();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable s) {
        // An implicit List sends SELECT_COMMAND when an item is chosen directly, and selectCmd
        // from the menu does the same job. The selected entry's text is compared with bundle
        // strings, so the sound item acts as on or off according to its current label.
        if ((c == List.SELECT_COMMAND && s == mainList) || c == selectCmd) {
            String item = mainList.getString(mainList.getSelectedIndex());
            if (item.equals(rb.getString("menu.newGame"))) {
                // start() shows the round alert with the board next; a setCurrent(board) first is
                // queued by MicroEmulator and can land after the alert, hiding it.
                board.start();
            } else if (item.equals(rb.getString("menu.scores"))) {
                showScoresAlert();
            } else if (item.equals(rb.getString("menu.soundOff"))) {
                setSound(false);
            } else if (item.equals(rb.getString("menu.soundOn"))) {
                setSound(true);
            } else if (item.equals(rb.getString("menu.help"))) {
                Display.getDisplay(this).setCurrent(createHelpAlert());
            } else if (item.equals(rb.getString("menu.about"))) {
                Display.getDisplay(this).setCurrent(createAboutAlert());
            }
        } else if (c == exitCmd) {
            // destroyApp does nothing here, and notifyDestroyed then tells the platform that the
            // MIDlet has ended.
            destroyApp(false);
            this.notifyDestroyed();
        } else if (c == soundOnCmd) {
            setSound(true);
        } else if (c == soundOffCmd) {
            setSound(false);
        } else if (c == quitCmd) {
            Display.getDisplay(this).setCurrent(mainList);
            board.stop();
        } else if (c == helpCmd) {
            Display.getDisplay(this).setCurrent(createHelpAlert());
        } else if (c == aboutCmd) {
            Display.getDisplay(this).setCurrent(createAboutAlert());
        } else if (c == clearLetterCmd) {
            board.clearLetter();
        } else if (c == clearAllLettersCmd) {
            board.clearAllLetters();
        } else if (c == enterWordCmd) {
            board.enterWord();
        } else if (c == mixLettersCmd) {
            board.mixLetters();
        } else if (c == showWordsCmd) {
            board.showWords();
        }
    }
    
    /**
     * Sets the flag on the board, then swaps the list label at index 2 and the board's sound
     * command to the opposite action. Finally it stores the choice as one byte, 1 for on and 0 for
     * off.
     */
    private void setSound(boolean on) {
        board.soundEnabled = on;
        if (board.soundEnabled) {
            mainList.set(2, rb.getString("menu.soundOff"), soundIconImg);
            board.removeCommand(soundOnCmd);
            board.addCommand(soundOffCmd);
        } else {
            mainList.set(2, rb.getString("menu.soundOn"), soundIconImg);
            board.removeCommand(soundOffCmd);
            board.addCommand(soundOnCmd);
        }
        try {
            // setRecord needs record 1 to exist, and init creates it on first run. A store failure
            // is swallowed, so the change then lasts only until exit.
            RecordStore rs = RecordStore.openRecordStore("sound", true);
            rs.setRecord(1, new byte[] {on ? (byte)1 : (byte)0}, 0, 1);
            rs.closeRecordStore();
        } catch (Throwable t) {}

    }
    
    /**
     * Fills placeholders {0} to {5} in help.text with the device's key names for the LEFT, RIGHT
     * and FIRE game actions. {3} to {5} repeat {0} to {2}, so the text can name each key twice.
     * For example, if LEFT maps to a key named "4", every {0} and {3} becomes "4".
     */
    private Alert createHelpAlert() {
        Alert alert = new Alert(rb.getString("help.title"), null, null, AlertType.INFO);
        String help = rb.getString("help.text");
        help = AlphaBlasterBoard.replace(help, "{0}", board.getKeyName(board.getKeyCode(Canvas.LEFT)));
        help = AlphaBlasterBoard.replace(help, "{1}", board.getKeyName(board.getKeyCode(Canvas.RIGHT)));
        help = AlphaBlasterBoard.replace(help, "{2}", board.getKeyName(board.getKeyCode(Canvas.FIRE)));
        help = AlphaBlasterBoard.replace(help, "{3}", board.getKeyName(board.getKeyCode(Canvas.LEFT)));
        help = AlphaBlasterBoard.replace(help, "{4}", board.getKeyName(board.getKeyCode(Canvas.RIGHT)));
        help = AlphaBlasterBoard.replace(help, "{5}", board.getKeyName(board.getKeyCode(Canvas.FIRE)));
        alert.setString(help);
        alert.setTimeout(Alert.FOREVER);
        return alert;
    }
    
    /**
     * Joins the title, fixed contact lines, the MIDlet-Version property and the platform locale on
     * separate lines. An absent property is appended as the text null.
     */
    private Alert createAboutAlert() {
        Alert alert = new Alert(rb.getString("about.title"), null, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        StringBuffer str = new StringBuffer(50);
        str.append(rb.getString("title"));
        str.append("\nCopyright Acme Mobile, Inc. 2003");
        str.append("\nwww.acmemobile.example");
        str.append("\ninfo@acmemobile.example");
        str.append("\nversion ").append(getAppProperty("MIDlet-Version"));
        str.append("\nlocale ").append(System.getProperty("microedition.locale"));
        alert.setString(str.toString());
        return alert;
    }

    /**
     * Reads the category 1 scores, best first, and lists entries up to the first empty slot as
     * lines like "1) name - 120". An empty table shows scores.noScores instead. Passing mainList
     * to setCurrent brings the list back once the alert is dismissed. Any failure, including a
     * record store error, shows an error alert with the exception text.
     */
    public void showScoresAlert() {
        try {
            ScoreEntry[] scores = HighScores.getScores(1);
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < scores.length && scores[i] != null; i++) {
                buf.append(i+1).append(") ").append(scores[i].name).append(" - ").append(scores[i].score).append('\n');
            }
            if (buf.length() == 0) {
                buf.append(rb.getString("scores.noScores"));
            }
            Alert alert = new Alert(rb.getString("scores.title"), buf.toString(), jayImg, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(alert, mainList);
        } catch (Throwable t) {
            Alert alert = new Alert(rb.getString("error.title"), rb.getString("error.scoresAccess") + ": " + t, null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(alert, mainList);
        }
    }

    /**
     * Shows help only on a first run, judged by the count of record stores. With fewer than two
     * stores (listRecordStores returns null when there are none), it creates "firstrun" and opens
     * the help alert. On a first launch the list holds at most "sound", so help shows and
     * "firstrun" brings the count to two. On later launches the count is at least two and nothing
     * happens.
     */
    public void splashScreenShown() {
        if (RecordStore.listRecordStores() == null || RecordStore.listRecordStores().length < 2) {
            try {
                RecordStore rs = RecordStore.openRecordStore("firstrun", true);
                rs.closeRecordStore();
            } catch (Throwable t) {}

            Display.getDisplay(this).setCurrent(createHelpAlert());
        }
    }

}
