/*
 * These tests cover the high-score table, both at game over through the name form and directly
 * through HighScoreTable against the emulator's in-memory record store. A new HighScoreTable reads
 * the store again, so comparing against one checks what was actually saved.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.jupiter.api.Test;

class ScoresTest extends Phone {

    @Test
    void aQualifyingScoreAtGameOverTakesTheNameIntoTheSavedTable() throws Exception {
        quietBoard(0);
        // This score is above zero, so game over leads to the name form instead of the menu.
        canvas.score = 499;
        reachTheLine();
        waitFor(() -> current() == canvas.highScoreForm);
        assertNotEquals(GameText.resumeGameLabel, midlet.menuCanvas.getString(1));

        canvas.nameField.setString("BOB");
        // The OK command delivered from the form stores the name and moves on to the game canvas.
        midlet.commandAction(midlet.highScoreCommand, canvas.highScoreForm);
        waitFor(() -> current() == canvas);
        // Read back from the store, the new entry is first.
        HighScoreTable saved = new HighScoreTable();
        assertEquals("BOB", saved.names[0]);
        assertEquals(499, saved.scores[0]);

        midlet.commandAction(midlet.mainMenuCommand, canvas);
        waitFor(() -> current() == midlet.menuCanvas);
        choose(GameText.highScoresLabel);
        waitFor(() -> current() == canvas);
        waitFor(() -> canvas.state == CannonCanvas.stateWaiting);
        assertArrayEquals(saved.names, canvas.highScores.names);
        assertArrayEquals(saved.scores, new HighScoreTable().scores);
    }

    @Test
    void theTableKeepsTheFiveBestFirstAndReadsBackWhatItSaved() throws Exception {
        // Deleting the store gives this test an empty table whatever earlier tests saved; a store
        // that is already missing is fine.
        try {
            RecordStore.deleteRecordStore("CannonBlocksScores");
        } catch (RecordStoreNotFoundException none) {
        }
        HighScoreTable table = new HighScoreTable();
        // A score of 0 does not qualify, even when the table is empty.
        assertFalse(table.recordScore(0));
        // recordScore(int) only reports whether a score qualifies, and recordScore(int, String)
        // stores it; the shuffled input shows the table sorting itself from best to worst.
        for (int score : new int[] {30, 10, 20, 50, 40}) {
            assertTrue(table.recordScore(score));
            table.recordScore(score, "P" + score);
        }
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, table.scores);
        // Once the table is full, 10 equals its lowest score and does not qualify.
        assertFalse(table.recordScore(10));

        // 35 goes in between 40 and 30, 10 drops off the end, and each name moves with its score.
        table.recordScore(35, "NEW");
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, table.scores);
        assertArrayEquals(new String[] {"P50", "P40", "NEW", "P30", "P20"}, table.names);
        HighScoreTable read = new HighScoreTable();
        assertArrayEquals(table.names, read.names);
        assertArrayEquals(table.scores, read.scores);
    }
}
