/*
 * Calls the game's static rule methods directly, as the game itself calls them, and checks the
 * grids, views and tables they change. The emulator supplies the images the board is drawn with.
 * grid is indexed [layer][row][col], while TileLayer cells are addressed as (col, row). After each
 * test the phase flag is reset, so every test starts in the upright view.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.NoSuchElementException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called as the game calls them. */
public class RulesTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // the emulator makes the MIDP images the board is drawn with
        Phone.start();
        // loadMap provides ImageAssets.map, the sheet the TileLayer test builds its layer on.
        ImageAssets.loadMap();
    }

    @After
    public void upright() throws Exception {
        Phone.set(GameController.class, "phaseFlag", false);
    }

    /**
     * Sets the level, rebuilds its grid and redraws boardView, so each call gives a fresh board.
     */
    static void level(int n) {
        GameController.level = n;
        GameWorld.initLevel();
        GameWorld.drawBoard();
    }

    /**
     * fail() throws AssertionError, which this catch does not take, so a call that returns
     * normally fails the test.
     */
    static void expectOutOfBounds(Runnable call) {
        try {
            call.run();
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void scoreTableKeepsFiveLowestInOrderWithoutDuplicates() throws Exception {
        // Zero marks an empty slot. Adding 4 inserts it in order; 5 is already there; 9 fills the
        // last zero; 10 is larger than all five and is dropped; 1 goes first and pushes 9 out.
        Phone.set(ShiftGameCanvas.class, "scores", new int[] {3, 5, 8, 0, 0});
        int[][] after = {{3, 4, 5, 8, 0}, {3, 4, 5, 8, 0}, {3, 4, 5, 8, 9}, {3, 4, 5, 8, 9},
            {1, 3, 4, 5, 8}};
        int[] added = {4, 5, 9, 10, 1};
        for (int i = 0; i < added.length; i++) {
            ShiftGameCanvas.addScore(added[i]);
            assertArrayEquals("adding " + added[i], after[i], (int[]) Phone.get(ShiftGameCanvas.class, "scores"));
        }
        // With scoreRecording false, addScore must leave the table alone; the flag is restored so
        // later code records scores.
        ShiftGameCanvas.scoreRecording = false;
        ShiftGameCanvas.addScore(2);
        ShiftGameCanvas.scoreRecording = true;
        assertArrayEquals(after[4], (int[]) Phone.get(ShiftGameCanvas.class, "scores"));
    }

    @Test
    public void mapLoaderReadsHeaderAndBothLayersInRowOrder() {
        // Map "13" has two layers of 12 by 12 cells of 20 by 20 pixels; rows are read in order, so
        // grid[0][3] is the fourth row.
        MapLoader.instance.loadMap("13");
        assertEquals(2, GameWorld.layerCount);
        assertEquals(12, GameWorld.cols);
        assertEquals(12, GameWorld.rows);
        assertEquals(20, GameWorld.tileWidth);
        assertEquals(20, GameWorld.tileHeight);
        assertArrayEquals(new int[] {1, 3, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}, GameWorld.grid[0][3]);
        assertArrayEquals(new int[] {9, 9, 9, 5, 9, 9, 9, 9, 9, 9, 9, 5}, GameWorld.grid[0][11]);
        assertEquals(4, GameWorld.grid[1][0][6]);
        assertEquals(4, GameWorld.grid[1][8][4]);
        assertEquals(0, GameWorld.grid[1][9][4]);
    }

    @Test
    public void tokenizerSkipsDelimiterRunsAndThrowsWhenEmpty() {
        // Both '|' and '#' are delimiters and runs of them are skipped, but a space is not one, so
        // "-4 " keeps its trailing space. Calling hasMoreTokens twice consumes nothing.
        Tokenizer tk = new Tokenizer("|3||-4 #5|", "|#");
        assertTrue(tk.hasMoreTokens());
        assertTrue(tk.hasMoreTokens());
        assertEquals("3", tk.nextToken());
        assertEquals("-4 ", tk.nextToken());
        assertEquals("5", tk.nextToken());
        assertFalse(tk.hasMoreTokens());
        try {
            tk.nextToken();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void pendingMovesShiftClearAndSetInUprightView() {
        // Arguments are (kind, col, row). On level 3, kind 5 at the key (4, 1) changes nothing
        // upright, while kind 3 fires the move: the key becomes 8, shows as 0, and row 9's blocks
        // move to columns 6 to 8.
        level(3);
        GameWorld.applyPendingMove(5, 4, 1);
        assertEquals(3, GameWorld.grid[0][1][4]);
        GameWorld.applyPendingMove(3, 4, 1);
        assertEquals(8, GameWorld.grid[0][1][4]);
        assertEquals(0, GameWorld.boardView.getCell(4, 1));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 4, 4, 4, 0, 0, 0}, GameWorld.grid[1][9]);
        assertEquals(4, GameWorld.boardView.getCell(7, 9));

        // Level 10's key at (11, 1) leaves column 4 of layer 1 with blocks in rows 4, 5 and 9.
        level(10);
        GameWorld.applyPendingMove(3, 11, 1);
        int[] column = new int[12];
        for (int i = 0; i < 12; i++) {
            column[i] = GameWorld.grid[1][i][4];
        }
        assertArrayEquals(new int[] {0, 0, 0, 0, 4, 4, 0, 0, 0, 4, 0, 0}, column);

        // Level 9's key at (0, 2) leaves column 6 with blocks in rows 1 and 2 only, and its key at
        // (0, 10) sets row 10, column 11.
        level(9);
        GameWorld.applyPendingMove(3, 0, 2);
        assertEquals(4, GameWorld.grid[1][1][6]);
        assertEquals(4, GameWorld.grid[1][2][6]);
        assertEquals(0, GameWorld.grid[1][3][6]);
        assertEquals(0, GameWorld.grid[1][4][6]);
        GameWorld.applyPendingMove(3, 0, 10);
        assertEquals(4, GameWorld.grid[1][10][11]);

        // The fired key at (2, 6) becomes 8, as on level 3, and clears the block at row 1, column
        // 11.
        level(7);
        GameWorld.applyPendingMove(3, 2, 6);
        assertEquals(0, GameWorld.grid[1][1][11]);
        assertEquals(8, GameWorld.grid[0][6][2]);
    }

    @Test
    public void pendingMovesMirrorRoleCellAndTargetsInTurnedView() throws Exception {
        level(11);
        Phone.set(GameController.class, "phaseFlag", true);
        // the role's board cell (8, 8) is grid cell (3, 3), the move's key
        GameWorld.applyPendingMove(5, 8, 8);
        // A kind 5 key fired in the turned view becomes 9. Blocks at grid row 6, columns 5 and 6,
        // show at (11 - 5, 11 - 6) = (6, 5).
        assertEquals(9, GameWorld.grid[0][3][3]);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0}, GameWorld.grid[1][6]);
        assertEquals(4, GameWorld.boardView.getCell(6, 5));
        // Firing the same cell again leaves two entries in pendingMoves.
        GameWorld.applyPendingMove(5, 8, 8);
        assertEquals(2, GameWorld.pendingMoves.size());

        level(9);
        Phone.set(GameController.class, "phaseFlag", true);
        // Board (11, 1) is grid (0, 10), the key that sets row 10, column 11 when upright; turned,
        // its target is mirrored to row 1, column 0.
        GameWorld.applyPendingMove(3, 11, 1);
        assertEquals(4, GameWorld.grid[1][1][0]);
        assertEquals(0, GameWorld.grid[1][10][11]);
        // Board (4, 8) is grid (7, 3).
        GameWorld.applyPendingMove(5, 4, 8);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0}, GameWorld.grid[1][4]);
    }

    @Test
    public void jumpEndingOnBottomBoundaryLeavesNextJumpItsWholeArc() throws Exception {
        // Clearing every cell leaves the bottom boundary, code -1, under feet at y 240 (12 rows of
        // 20 pixels).
        level(1);
        // on an empty board the role stands on the bottom boundary, code -1
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                GameWorld.boardView.setCell(col, row, 0);
            }
        }
        RolePlayerController role = new RolePlayerController();
        role.reset();
        Phone.role().setPosition(28, 240);
        for (int jump = 1; jump <= 2; jump++) {
            // Bit 15 of the canvas key mask is the jump key. The first update lifts the role 16
            // pixels to 224, and six more land it back at 240; the second jump must repeat that
            // arc exactly.
            ShiftGameCanvas.keys |= 1 << 15;
            role.handleInput();
            role.update();
            assertEquals("jump " + jump, 224, Phone.role().posY);
            for (int frame = 2; frame <= 7; frame++) {
                role.update();
            }
            assertFalse(Phone.flag("jumping"));
            assertEquals(240, Phone.role().posY);
        }
    }

    @Test
    public void tileLayerRefusesCellsOffGridAndCodesPastSheet() {
        // The layer has 12 by 12 cells of 20 pixels over 240 by 240, and setCell takes codes up to
        // 18 only.
        TileLayer layer = new TileLayer(12, 12, ImageAssets.map, 20, 20, 240, 240);
        layer.setCell(11, 11, 18);
        assertEquals(18, layer.getCell(11, 11));
        expectOutOfBounds(() -> layer.setCell(0, 0, 19));
        expectOutOfBounds(() -> layer.setCell(0, 0, -1));
        expectOutOfBounds(() -> layer.setCell(12, 0, 1));
        expectOutOfBounds(() -> layer.getCell(0, -1));
        try {
            // A tile width of 25 over the same sheet and size is refused with
            // IllegalArgumentException.
            new TileLayer(12, 12, ImageAssets.map, 25, 20, 240, 240);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
