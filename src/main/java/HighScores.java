/*
 * Keeps the top scores of each category in a record store named "scores" plus the category number;
 * each record is a UTF name followed by an int score. getScores reads them best first through
 * compare, and getRanking uses that order to find where a score would land. saveScore makes room
 * by dropping the lowest entry when the table holds MAX_SIZE. The name form stores its listener
 * and anonymous label in instance fields, which its own commandAction reads when the form's single
 * command fires.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScores implements RecordComparator, CommandListener {
    public static final int MAX_SIZE = 5;
    /**
     * Shared instance that getScores passes as the record comparator.
     */
    private static HighScores instance = new HighScores();
    private AlphaBlasterBoard highScoresListener;
    private String anonymousLabel;
    private TextField tf;

    /**
     * Returns the first slot that is empty or holds a lower score, so ties rank after existing
     * entries. With [50, 40, 30, empty, empty], 35 gives 2 and 30 gives 3. A full table [50, 40,
     * 30, 20, 10] gives -1 for 10.
     */
    public static int getRanking(int category, int score) throws Exception {
        ScoreEntry[] scores = HighScores.getScores(category);
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] == null || score > scores[i].score) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the score without checking its rank, so callers compare with getRanking first. When all
     * MAX_SIZE slots are full, the last and lowest entry is deleted so the count stays at
     * MAX_SIZE.
     */
    public static void saveScore(int category, String name, int score) throws Exception {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("scores" + category, true);
            ScoreEntry[] scores = getScores(category);
            if (scores[MAX_SIZE - 1] != null) {
                rs.deleteRecord(scores[MAX_SIZE - 1].recordId);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(name);
            dos.writeInt(score);
            dos.close();
            byte[] bytes = baos.toByteArray();
            rs.addRecord(bytes, 0, bytes.length);
        } finally {
            // rs is still null if opening failed; the resulting exception is swallowed here, so
            // the open error is the one that propagates.
            try {
                rs.closeRecordStore();
            } catch (Throwable t1) {}
        }
    }

    public static ScoreEntry[] getScores(int category) throws Exception {
        RecordStore rs = null;
        ScoreEntry[] scores = new ScoreEntry[MAX_SIZE];
        try {
            RecordEnumeration re = null;
            rs = RecordStore.openRecordStore("scores" + category, true);
            // If enumeration fails, re stays null and every slot is returned empty. Otherwise
            // slots fill in comparator order from index 0, leaving trailing nulls.
            try {
                re = rs.enumerateRecords(null, HighScores.instance, false);
            } catch (Throwable t) {}
            if (re != null) {
                int n = 0;
                while (re.hasNextElement()) {
                    int i = re.nextRecordId();
                    ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(i));
                    DataInputStream dis = new DataInputStream(bais);
                    scores[n++] = new ScoreEntry(i, dis.readUTF(), dis.readInt());
                    dis.close();
                }
            }
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Throwable t1) {}
        }
        return scores;
    }

    public Form createNameEntryForm(AlphaBlasterBoard highScoresListener, String title, String message, String label, String anonymousLabel) {
        this.highScoresListener = highScoresListener;
        this.anonymousLabel = anonymousLabel;
        Form form = new Form(title);
        form.append(message);
        tf = new TextField(null, null, 25, TextField.ANY);
        form.append(tf);
        form.addCommand(new Command(label, Command.SCREEN, 1));
        form.setCommandListener(this);
        return form;
    }

    public void commandAction(Command c, Displayable d) {
        String name = tf.getString();
        // A blank or all-space name falls back to the anonymous label.
        if (name.trim().length() == 0) {
            name = anonymousLabel;
        }
        highScoresListener.nameEntered(name);
    }
    
    /**
     * Orders records by descending score, so the record with the higher score PRECEDES. A record
     * that cannot be read counts as EQUIVALENT instead of throwing.
     */
    public int compare(byte[] b1, byte[] b2) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(b1);
            DataInputStream dis = new DataInputStream(bais);
            dis.readUTF();
            int score1 = dis.readInt();
            dis.close();
            bais = new ByteArrayInputStream(b2);
            dis = new DataInputStream(bais);
            dis.readUTF();
            int score2 = dis.readInt();
            dis.close();
            if (score1 > score2) {
                return RecordComparator.PRECEDES;
            } else if (score1 < score2) {
                return RecordComparator.FOLLOWS;
            } else {
                return RecordComparator.EQUIVALENT;
            }
        } catch (Throwable t) {
            return RecordComparator.EQUIVALENT;
        }
    }
}
