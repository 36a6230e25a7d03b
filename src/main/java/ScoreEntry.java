/**
 * One stored high score: the record it was read from, the player's name and the score.
 */
public class ScoreEntry {
    public int recordId;
    public String name;
    /**
     * Entries rank by this, highest first; a score equal to a stored one ranks after it.
     */
    public int score;

    public ScoreEntry(int recordId, String name, int score) {
        this.recordId = recordId;
        this.name = name;
        this.score = score;
    }
}
