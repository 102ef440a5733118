import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu and the screens it opens, in one MIDlet: music on at the prompt, the menu's
 * moves, help, about, settings, the level select once level 1 is passed, and the exit from the
 * game menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * menuIndex and levelIndex are static fields of the canvas, read by reflection as boxed ints.
     */
    static int menuIndex() throws Exception {
        return (Integer) Phone.get(ShiftGameCanvas.class, "menuIndex");
    }

    static int levelIndex() throws Exception {
        return (Integer) Phone.get(ShiftGameCanvas.class, "levelIndex");
    }

    @Test
    public void b01LeftSoftAtSoundPromptStartsMusic() throws Exception {
        // The left soft key at the sound prompt turns music on, so a player exists soon after the
        // menu appears.
        Phone.toMenu(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.get(AudioPlayer.class, "player") != null, 1000);
        // loading again closes the player it replaces
        Player first = (Player) Phone.get(AudioPlayer.class, "player");
        ((AudioPlayer) Phone.get(ShiftGameCanvas.class, "music")).load();
        assertEquals(Player.CLOSED, first.getState());
    }

    @Test
    public void b01MusicStaysOffWhileHiddenAndComesBackWithTheGame() throws Exception {
        // While the canvas is hidden, the music player is dropped; KEY3 returns to the menu (-1),
        // and the player is made again within a second.
        Display display = Display.getDisplay((ShiftMidlet) GameTest.field("midlet").get(Phone.canvas));
        display.setCurrent(new Form("call"));
        Phone.waitFor(() -> Phone.screen() == 9, 2000);
        Thread.sleep(300);
        assertNull(Phone.get(AudioPlayer.class, "player"));
        display.setCurrent(Phone.canvas);
        Phone.tap(Phone.KEY3);
        assertEquals(-1, Phone.screen());
        Phone.waitFor(() -> Phone.get(AudioPlayer.class, "player") != null, 1000);
    }

    @Test
    public void b02MenuMovesHighlightByItsLayoutAndWraps() throws Exception {
        // The cursor starts at 0. UP wraps to 5 and a later DOWN wraps from 6 to 0; RIGHT stops at
        // 2, LEFT stops at 3, and the items form a grid rather than a line, so DOWN from 2 gives 4
        // and UP from 5 gives 3.
        int[] keys = {Phone.UP, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.DOWN,
            Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.UP, Phone.UP};
        int[] expected = {5, 0, 1, 2, 2, 4, 3, 3, 5, 6, 0, 5, 3};
        for (int i = 0; i < keys.length; i++) {
            Phone.tap(keys[i]);
            assertEquals("after key " + i, expected[i], menuIndex());
        }
    }

    @Test
    public void b03HelpAndAboutOpenAndGoBack() throws Exception {
        // From item 3, RIGHT and UP select help, screen 2, whose info image is loaded while it
        // shows and released on leaving.
        Phone.tap(Phone.RIGHT, Phone.UP, Phone.FIRE);
        assertEquals(2, Phone.screen());
        assertNotNull(ImageAssets.info);
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.screen());
        assertNull(ImageAssets.info);
        Phone.tap(Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(3, Phone.screen());
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.screen());
    }

    @Test
    public void b04SettingsTogglesMusicAndGoesBack() throws Exception {
        // On screen 4 the left soft key stops the music, setting player to null, and FIRE starts
        // it again.
        Phone.tap(Phone.LEFT, Phone.FIRE);
        assertEquals(4, Phone.screen());
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.get(AudioPlayer.class, "player") == null, 1000);
        Phone.tap(Phone.FIRE);
        Phone.waitFor(() -> Phone.get(AudioPlayer.class, "player") != null, 1000);
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.screen());
    }

    @Test
    public void b05GameMenuLeadsBackToMainMenu() throws Exception {
        // Passing level 1 stores 1 as the highest level, which unlocks the second cell of the
        // level select in b06; leaving through the game menu frees the map image.
        Phone.tap(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> GameController.state == 8, 3000);
        Phone.play(GameTest.LEVELS[1]);
        Phone.waitFor(() -> GameController.state == 8, 3000);
        Phone.tap(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == -1, 1000);
        assertNull(ImageAssets.map);
    }

    @Test
    public void b06LevelSelectTakesOnlyUnlockedCellsAndStartsOne() throws Exception {
        // Level select runs set scoreRecording to false, so their times do not enter the chart.
        // With only level 1 passed, the cursor keeps to cells 0 and 1: LEFT and DOWN at 0 and
        // RIGHT at 1 do not move it.
        Phone.tap(Phone.DOWN, Phone.FIRE);
        assertEquals(1, Phone.screen());
        assertFalse(ShiftGameCanvas.scoreRecording);
        Phone.tap(Phone.LEFT);
        assertEquals(0, levelIndex());
        Phone.tap(Phone.DOWN);
        assertEquals(0, levelIndex());
        Phone.tap(Phone.RIGHT);
        assertEquals(1, levelIndex());
        Phone.tap(Phone.RIGHT);
        assertEquals(1, levelIndex());
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.screen());
        // Reopening the level select keeps levelIndex at 1, and FIRE starts level levelIndex + 1,
        // that is 2.
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(1, levelIndex());
        Phone.tap(Phone.FIRE);
        assertEquals(0, Phone.screen());
        assertEquals(2, GameController.level);
        Phone.waitFor(() -> GameController.state == 8, 3000);
    }

    @Test
    public void b07GameMenuExitEndsMidlet() throws Exception {
        // UP from the game menu's first item reaches its exit, which stops the canvas loop.
        Phone.tap(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> !(Boolean) Phone.get(ShiftGameCanvas.class, "running"), 2000);
    }
}
