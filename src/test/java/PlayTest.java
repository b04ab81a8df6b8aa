/*
 * These tests play turns on the shared emulated phone: quietBoard sets up a still board at level
 * 1, the board cells are written directly, and fire or a key press runs a single turn. After each
 * turn, the checks look at cellColors, score, level, rowsRemaining and the menu.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class PlayTest extends Phone {

    @Test
    void newGameStartsLevelOneWithRowsOfBlocksAndItsOwnFrameCount() throws Exception {
        midlet.openMenu();
        // A high frame count left in place before New Game checks that the new game does not
        // inherit it and end at once.
        canvas.frameCounter = 20000;
        choose(GameText.newGameLabel);
        waitFor(() -> canvas.state == CannonCanvas.stateAiming);
        waitFor(() -> current() == canvas);
        assertEquals(1, canvas.level);
        for (int i = 0; i < CannonCanvas.columnsVisible; i++) {
            assertNotEquals(-1, canvas.cellColors[i][0]);
        }
        assertEquals(GameText.resumeGameLabel, midlet.menuCanvas.getString(1));
        Thread.sleep(500);
        assertEquals(CannonCanvas.stateAiming, canvas.state, "the last game's frame count does not end this one");

        // The same count set during a running game ends it, which returns to the menu with Resume
        // Game removed.
        canvas.frameCounter = 20000;
        waitFor(() -> current() == midlet.menuCanvas);
        assertNotEquals(GameText.resumeGameLabel, midlet.menuCanvas.getString(1));
    }

    @Test
    void shotSticksAtTheTopOfAnEmptyColumnAndUnderTheLowestBlock() throws Exception {
        quietBoard(3);
        int c = column;
        fire(3);
        assertEquals(3, canvas.cellColors[c][0]);

        // Column c holds colours 0, 1, 0 in rows 0 to 2, none matching colour 3, so the shot
        // sticks below them in row 3, bursts nothing, and row 4 stays empty.
        canvas.cellColors[c][0] = 0;
        canvas.cellColors[c][1] = 1;
        canvas.cellColors[c][2] = 0;
        fire(3);
        assertEquals(3, canvas.cellColors[c][3]);
        assertEquals(-1, canvas.cellColors[c][4]);
    }

    @Test
    void threeAlikeBurstAndWhatTheyHeldFallsWhileTwoAlikeStay() throws Exception {
        quietBoard(0);
        int c = column;
        // The shot lands at (c,1) under the colour-0 block at (c,0), which touches (c-1,0): three
        // alike burst, the colour-1 block at (c-1,1) falls with them, and 4 blocks × 5 = 20
        // points.
        canvas.cellColors[c][0] = 0;
        canvas.cellColors[c - 1][0] = 0;
        canvas.cellColors[c - 1][1] = 1;
        // A lone block three columns away must survive the burst.
        canvas.cellColors[c + 3][0] = 3;
        fire(0);
        assertEquals(-1, canvas.cellColors[c][0]);
        assertEquals(-1, canvas.cellColors[c][1]);
        assertEquals(-1, canvas.cellColors[c - 1][0]);
        assertEquals(-1, canvas.cellColors[c - 1][1]);
        assertEquals(3, canvas.cellColors[c + 3][0]);
        assertEquals(4 * 5, canvas.score);

        // Column c is empty again, so the colour-2 shot lands at (c,0) beside a single colour-2
        // block; two alike stay, and the score stays 20.
        canvas.cellColors[c + 1][0] = 2;
        fire(2);
        assertEquals(2, canvas.cellColors[c][0]);
        assertEquals(2, canvas.cellColors[c + 1][0]);
        assertEquals(4 * 5, canvas.score);
    }

    @Test
    void aClearedBoardEndsTheLevelWithTheBoomBonusAndStartsTheNext() throws Exception {
        quietBoard(1);
        int c = column;
        // With one row left and the board emptied by the burst, the level ends.
        canvas.rowsRemaining = 1;
        canvas.cellColors[c][0] = 1;
        canvas.cellColors[c + 1][0] = 1;
        fire(1);
        assertEquals(2, canvas.level);
        // 3 × 5 for the burst plus a bonus of 2 × 5 for each visible column.
        assertEquals(3 * 5 + CannonCanvas.columnsVisible * 2 * 5, canvas.score);
        assertNotEquals(-1, canvas.cellColors[0][0]);
        // Level 2 starts with rowCounts[2] rows, less the lineY / (2 × cellSizeAlt) rows already
        // pushed onto the board.
        assertEquals(CannonCanvas.rowCounts[2] - canvas.lineY / (2 * CannonCanvas.cellSizeAlt), canvas.rowsRemaining);
    }

    @Test
    void key3PushesARowThatMovesTheBoardDown() throws Exception {
        quietBoard(0);
        canvas.rowsRemaining = 2;
        canvas.cellColors[column][0] = 3;
        canvas.state = CannonCanvas.stateAiming;
        canvas.keyPressed(Canvas.KEY_NUM3);
        // The wait ends once the last column's top cell is filled, meaning the pushed row is
        // complete.
        waitFor(() -> canvas.cellColors[CannonCanvas.columnsVisible - 1][0] != -1);
        // The block placed in row 0 moved down to row 1.
        assertEquals(3, canvas.cellColors[column][1]);
        for (int i = 0; i < CannonCanvas.columnsVisible; i++) {
            assertNotEquals(-1, canvas.cellColors[i][0]);
        }
        assertEquals(1, canvas.rowsRemaining);
    }

    @Test
    void blocksReachingTheLineEndTheGame() throws Exception {
        quietBoard(0);
        reachTheLine();
        waitFor(() -> current() == midlet.menuCanvas);
        assertNotEquals(GameText.resumeGameLabel, midlet.menuCanvas.getString(1));
        Thread.sleep(300);
        // The short wait shows that no name form follows when the score is 0.
        assertEquals(midlet.menuCanvas, current(), "a score of 0 brings no name form");
    }

    @Test
    void pauseAndResumeKeepTheBoard() throws Exception {
        quietBoard(0);
        canvas.cellColors[column][0] = 2;
        // Key 0 pauses and pressing it again resumes; the board copy must match cell for cell
        // afterwards.
        byte[][] board = copy(canvas.cellColors);
        canvas.state = CannonCanvas.stateAiming;
        canvas.keyPressed(Canvas.KEY_NUM0);
        waitFor(() -> canvas.state == CannonCanvas.stateWaiting);
        canvas.keyPressed(Canvas.KEY_NUM0);
        waitFor(() -> canvas.state == CannonCanvas.stateAiming);
        assertArrayEquals(board, canvas.cellColors);
    }

    @Test
    void poundOpensTheMenuAndResumeGameGoesOnWithTheSameBoard() throws Exception {
        midlet.openMenu();
        choose(GameText.newGameLabel);
        waitFor(() -> canvas.state == CannonCanvas.stateAiming);
        canvas.keyPressed(Canvas.KEY_POUND);
        waitFor(() -> current() == midlet.menuCanvas);
        // The copy is taken only after the menu is showing, so the resumed board is compared with
        // the board that was left.
        byte[][] board = copy(canvas.cellColors);
        choose(GameText.resumeGameLabel);
        waitFor(() -> canvas.state == CannonCanvas.stateAiming);
        waitFor(() -> current() == canvas);
        assertArrayEquals(board, canvas.cellColors);
    }
}
