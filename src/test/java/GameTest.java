import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game as a user plays it, in one MIDlet: the level jobs are checked on the way through the
 * fifteen levels, then the results, the chart, the exit and a restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /** The keys that finish each level from its spawn, in Phone.play's steps. */
    static final String[] LEVELS = {null,
        "R >73 U R >200 N . S", "R", "S L <150 N . S R", "R", "R",
        "R >33 U R >140 N . S L <70 N . S R", "L <48 R >88 U R >110 U R", "R >153 U R >168 U R",
        "S L <220 N . S L <10 N . S L <50 N . S R >205 N . L", "R >125 N . L", "R >112 U R", "R",
        "L", "R", "R"};

    /**
     * Each pass waits for state 8, then plays the script indexed by the current level, and
     * Phone.play returns once the level changes; for example, from level 2, playTo(3) plays "R"
     * once. LEVELS[0] is null, so the level must already be at least 1, and a level already at or
     * past the target only waits for state 8.
     */
    static void playTo(int level) throws Exception {
        while (GameController.level < level) {
            Phone.waitFor(() -> GameController.state == 8, 5000);
            Phone.play(LEVELS[GameController.level]);
        }
        Phone.waitFor(() -> GameController.state == 8, 5000);
    }

    /**
     * Unlike Phone.get, which reads statics with a null receiver, this gives the Field itself so a
     * test can read an instance field such as midlet from Phone.canvas.
     */
    static Field field(String name) throws Exception {
        Field field = ShiftGameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The RGB array is row major with a stride of 240, so pixel (x, y) sits at y * 240 + x; for
     * example, (156, 93) is index 22476.
     */
    static int[] pixels() {
        Image screen = Image.createImage(240, 320);
        Phone.canvas.paint(screen.getGraphics());
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /**
     * posX is the role's horizontal centre and posY its feet, so both values are in board pixels.
     */
    static void assertAt(int x, int y) throws Exception {
        assertEquals(x, Phone.role().posX);
        assertEquals(y, Phone.role().posY);
    }

    @Test
    public void a01StartShowsLogosIntroSoundPromptThenMenu() throws Exception {
        // The screen number runs -4, -3, -2 and then -1, and the logo and head images are released
        // once their screens have passed.
        Phone.start();
        assertEquals(-4, Phone.screen());
        Phone.waitFor(() -> Phone.screen() == -3, 5000);
        assertNull(ImageAssets.logos);
        Phone.waitFor(() -> Phone.screen() == -2, 15000);
        assertNull(ImageAssets.heads);
        // At the sound prompt the right soft key goes to the menu, and the next assertion checks
        // that no player was made.
        Phone.tap(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.screen() == -1, 2000);
        // right soft goes on without music
        assertNull(Phone.get(AudioPlayer.class, "player"));
    }

    @Test
    public void a02NewGameShowsIntroThenLevelOneAtSpawn() throws Exception {
        // FIRE on the menu's first item starts level 1 at state 13; the role appears at its spawn
        // once state 8 comes.
        Phone.tap(Phone.FIRE);
        assertEquals(0, Phone.screen());
        assertEquals(13, GameController.state);
        assertEquals(1, GameController.level);
        Phone.waitFor(() -> GameController.state == 8, 3000);
        assertAt(28, 140);
    }

    @Test
    public void a03RoleJumpsOntoStepFallsOffAndStopsAtItsWall() throws Exception {
        // Screen y grows downward, so posY below 140 means the jump has lifted the role; the step
        // top is y 120.
        Phone.canvas.keyPressed(Phone.RIGHT);
        Phone.canvas.keyPressed(Phone.UP);
        Phone.waitFor(() -> Phone.role().posY < 140, 2000);
        Phone.canvas.keyReleased(Phone.UP);
        Phone.waitFor(() -> Phone.role().posY == 120 && !Phone.flag("jumping"), 2000);
        // Still holding RIGHT, the role walks off the step and falls, and the next wait ends when
        // it rests or is back on the floor at 140.
        Phone.waitFor(() -> Phone.role().posY > 120, 2000);
        Phone.waitFor(() -> Phone.atRest() || Phone.role().posY == 140, 2000);
        Phone.canvas.keyReleased(Phone.RIGHT);
        assertTrue(Phone.role().posX > 100);
        // Walking left stops at x 108, and holding LEFT for another 300 ms must not move it past
        // that wall.
        Phone.canvas.keyPressed(Phone.LEFT);
        Phone.waitFor(() -> Phone.role().posX == 108, 2000);
        Thread.sleep(300);
        Phone.canvas.keyReleased(Phone.LEFT);
        assertAt(108, 140);
    }

    @Test
    public void a04RestartKeyPutsRoleBackAtSpawn() throws Exception {
        // KEY7 returns the role to its spawn (28, 140) without changing the level.
        Phone.tap(Phone.KEY7);
        Phone.waitFor(() -> Phone.role().posX == 28, 2000);
        assertAt(28, 140);
    }

    @Test
    public void a05ShiftTurnsBoardAndMirrorsRoleAndBack() throws Exception {
        Phone.waitFor(() -> !GameController.transitioning, 2000);
        // Grid cell (4, 6) holds 9 in the upright view; KEY0 gives state 11 while the board turns,
        // then state 8 with the phase flag set.
        assertEquals(9, GameWorld.boardView.getCell(4, 6));
        Phone.tap(Phone.KEY0);
        assertEquals(11, GameController.state);
        Phone.waitFor(() -> GameController.state == 8, 3000);
        assertTrue(GameController.isPhaseFlag());
        // screen (7, 5) shows grid (4, 6), a 9 and so air; screen (1, 4) the phase exit 6 as 10
        assertEquals(0, GameWorld.boardView.getCell(7, 5));
        assertEquals(10, GameWorld.boardView.getCell(1, 4));
        assertEquals(8, GameWorld.boardView.getCell(0, 5));
        // The turned view mirrors through the centre, so x becomes 240 - x and y becomes 240 - y,
        // and (28, 140) becomes (212, 100); cell (c, r) likewise shows at (11 - c, 11 - r).
        assertAt(212, 100);
        Phone.waitFor(() -> !GameController.transitioning, 2000);
        Phone.tap(Phone.KEY0);
        Phone.waitFor(() -> GameController.state == 8, 3000);
        assertFalse(GameController.isPhaseFlag());
        assertEquals(9, GameWorld.boardView.getCell(4, 6));
        assertAt(28, 140);
    }

    @Test
    public void a06PauseAndResume() throws Exception {
        // State 9 ignores movement, as 300 ms of RIGHT leaves the role at spawn; a second right
        // soft key returns to state 8 and frees the pause image.
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(9, GameController.state);
        Phone.canvas.keyPressed(Phone.RIGHT);
        Thread.sleep(300);
        Phone.canvas.keyReleased(Phone.RIGHT);
        assertAt(28, 140);
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(8, GameController.state);
        assertNull(ImageAssets.gamePause);
    }

    @Test
    public void a07GameMenuResumesOpensHelpAndSettingsAndComesBack() throws Exception {
        // State 10 is the game menu, and FIRE on its first item resumes play. Two DOWNs and FIRE
        // reach screen 2, and the cursor stays there, so after returning, DOWN and the left soft
        // key open screen 4; three UPs then bring it back to the first item.
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(10, GameController.state);
        Phone.tap(Phone.FIRE);
        assertEquals(8, GameController.state);
        Phone.tap(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(2, Phone.screen());
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
        Phone.tap(Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(4, Phone.screen());
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.screen());
        assertEquals(10, GameController.state);
        Phone.tap(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(8, GameController.state);
    }

    @Test
    public void a08HidingShowsPauseScreenAndAnyKeyReturns() throws Exception {
        // Showing another Displayable hides the canvas and gives screen 9; showing the canvas
        // again keeps screen 9 until a key is pressed, then play continues at state 8.
        Display display = Display.getDisplay((ShiftMidlet) field("midlet").get(Phone.canvas));
        display.setCurrent(new Form("call"));
        Phone.waitFor(() -> Phone.screen() == 9, 2000);
        display.setCurrent(Phone.canvas);
        Thread.sleep(300);
        assertEquals(9, Phone.screen());
        Phone.tap(Phone.KEY3);
        assertEquals(0, Phone.screen());
        assertEquals(8, GameController.state);
    }

    @Test
    public void a09FinishingLevelShowsPassThenNextIntroAndSavesHighestLevel() throws Exception {
        // Passing level 1 moves to level 2's intro at state 13 and stores 1 as highScore. Record 1
        // of store "SHIFT" begins with that int, and opening with false requires the store to
        // exist already.
        Phone.play("R >73 U R >200 N . S");
        assertEquals(2, GameController.level);
        assertEquals(13, GameController.state);
        assertEquals(1, Phone.get(ShiftGameCanvas.class, "highScore"));
        RecordStore store = RecordStore.openRecordStore("SHIFT", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(1, in.readInt());
        store.closeRecordStore();
    }

    @Test
    public void a10SteppingOnKeyShiftsBlocksAsItsMoveSays() throws Exception {
        // grid is indexed [layer][row][col] while boardView.getCell takes (col, row). Row 9 of
        // layer 1 holds blocks at columns 3 to 5, and the key shows as 3 at cell (4, 1).
        playTo(3);
        assertArrayEquals(new int[] {0, 0, 0, 4, 4, 4, 0, 0, 0, 0, 0, 0}, GameWorld.grid[1][9]);
        assertEquals(3, GameWorld.boardView.getCell(4, 1));
        // Shifting, walking left to x 150, stopping and shifting back lands the role on the key;
        // its move slides the three blocks to columns 6 to 8, and the key cell becomes 8, which
        // the board shows as 0.
        Phone.steps("S L <150 N . S");
        Phone.waitFor(() -> GameWorld.pendingMoves.isEmpty(), 1000);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 4, 4, 4, 0, 0, 0}, GameWorld.grid[1][9]);
        assertEquals(8, GameWorld.grid[0][1][4]);
        assertEquals(0, GameWorld.boardView.getCell(4, 1));
        assertEquals(4, GameWorld.boardView.getCell(8, 9));
        // Finishing level 3 here leaves the run at level 4, as later tests expect.
        Phone.play("R");
    }

    @Test
    public void a11ArrowWallKillsAndLevelRestarts() throws Exception {
        // Level 14 needs no keys to kill the role: its controller state becomes 4 and then 0, the
        // level is kept, and the role restarts at (8, 20) with the slide offset reset below 3.
        playTo(14);
        Phone.waitFor(() -> (Byte) Phone.get(RolePlayerController.class, "state") == 4, 5000);
        Phone.waitFor(() -> (Byte) Phone.get(RolePlayerController.class, "state") == 0, 2000);
        assertEquals(14, GameController.level);
        assertTrue(GameWorld.slideOffset < 3);
        assertAt(8, 20);
    }

    @Test
    public void a12AfterLevelFifteenResultsShowAndTimeEntersChart() throws Exception {
        playTo(15);
        Phone.play(LEVELS[15]);
        // While state 12 shows the results, FIRE is ignored until resultShown is set, which can
        // take up to 12 s.
        Phone.waitFor(() -> GameController.state == 12, 3000);
        Phone.tap(Phone.FIRE);
        assertEquals(12, GameController.state);
        Phone.waitFor(() -> (Boolean) Phone.get(GameController.class, "resultShown"), 12000);
        int score = (Integer) Phone.get(GameController.class, "score");
        assertTrue(score > 0);
        // The chart must hold only this run's score, with the other four slots 0, so the run
        // starts from an empty chart.
        assertArrayEquals(new int[] {score, 0, 0, 0, 0}, (int[]) Phone.get(ShiftGameCanvas.class, "scores"));
        Phone.tap(Phone.FIRE);
        assertEquals(-1, Phone.screen());
    }

    @Test
    public void a13ChartShowsStoredTimes() throws Exception {
        // From the menu's first item, three DOWNs reach the chart, screen 5.
        Phone.tap(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(5, Phone.screen());
        int[] scores = (int[]) Phone.get(ShiftGameCanvas.class, "scores");
        int[] shown = pixels();
        // Painting again with an all-zero chart gives a reference frame, and the stored scores are
        // put back afterwards for a15.
        Phone.set(ShiftGameCanvas.class, "scores", new int[5]);
        int[] empty = pixels();
        Phone.set(ShiftGameCanvas.class, "scores", scores);
        // the last digit of the first row's time is drawn at (156, 93); the second row is empty
        assertTrue(shown[93 * 240 + 156] != empty[93 * 240 + 156]);
        assertEquals(empty[135 * 240 + 156], shown[135 * 240 + 156]);
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.screen());
    }

    @Test
    public void a14ExitFromMenuEndsMidlet() throws Exception {
        // RIGHT moves to the exit item, so the canvas stops running and the emulator's current
        // MIDlet changes.
        Phone.tap(Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(() -> !(Boolean) Phone.get(ShiftGameCanvas.class, "running"), 2000);
        Object midlet = field("midlet").get(Phone.canvas);
        Phone.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet, 2000);
    }

    @Test
    public void a15ChartAndHighestLevelSurviveRestart() throws Exception {
        int[] scores = (int[]) Phone.get(ShiftGameCanvas.class, "scores");
        // Clearing highScore first means the 15 read back can only come from the new canvas
        // loading the record store.
        Phone.set(ShiftGameCanvas.class, "highScore", 0);
        new ShiftGameCanvas((ShiftMidlet) field("midlet").get(Phone.canvas));
        assertEquals(15, Phone.get(ShiftGameCanvas.class, "highScore"));
        assertArrayEquals(scores.clone(), (int[]) Phone.get(ShiftGameCanvas.class, "scores"));
    }
}
