/*
 * Keeps the game's images in shared static fields and sorts them into groups, one per screen, each
 * filled by its own load method. Every load goes through loadImage, which turns a short name into
 * a root-relative PNG resource path. The map, game and title groups also have release methods that
 * null their fields and then request garbage collection. A group must be loaded before it is
 * drawn, and each of those release methods must come after its matching load because they index
 * the group's array.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageAssets {

    public static Image[] logos;
    public static Image   info, menu, gameMenu, setPanel, setCoin, chart, mainDigits, choose,
                          white, thumb, black, mainPause;
    public static Image[] mainCoins, gameCoins, mapArrows;
    public static Image[] heads, tails, titleChars, hints;
    public static Image   map, gameBackground, gameDigits, gamePause, sound, pass, level;

    public static void loadLogos() {
        logos = new Image[2];
        logos[0] = loadImage("logo/logo");
        logos[1] = loadImage("logo/sp");
    }

    /**
     * Prepends "/" and appends ".png", so "map/arrow1" becomes "/map/arrow1.png". An IOException
     * is printed and null is returned, so a missing file leaves only its own field null and the
     * other images in the group still load.
     */
    private static Image loadImage(String pathName) {
        Image image = null;

        try {
            image = Image.createImage(new StringBuffer("/").append(pathName).append(".png")
                   .toString());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return image;
    }

    public static void loadSound() {
        sound = loadImage("main/sound");
    }

    public static void loadMenu() {
        menu = loadImage("main/menu");
        mainCoins = new Image[7];
        for (int i = 0; i < 7; i++) {
            // Indices 0 to 6 read main/coin0 through main/coin6, and the array index matches the
            // file's digit.
            mainCoins[i] = loadImage(new StringBuffer("main/coin").append(i).toString());
        }
    }

    public static void loadMap() {
        map = loadImage("map/map");
        mapArrows = new Image[2];
        for (int i = 0; i < 2; i++) {
            mapArrows[i] = loadImage(new StringBuffer("map/arrow").append(i).toString());
        }
    }

    /**
     * Nulls each element and then the array, so no reference to the images remains here; System.gc
     * is only a request to reclaim them.
     */
    public static void releaseMap() {
        for (int i = 0; i < 2; i++) {
            mapArrows[i] = null;
        }
        mapArrows = null;
        map = null;

        System.gc();
    }

    public static void loadRole() {
        loadImage("role/role");
    }

    public static void loadGame() {
        gameBackground = loadImage("game/gamebg");
        gameDigits = loadImage("game/sz");
        pass = loadImage("game/pass");
        level = loadImage("game/guan");
        hints = new Image[8];
        for (int i = 0; i < 8; i++) {
            hints[i] = loadImage(new StringBuffer("game/ts").append(i).toString());
        }
    }

    public static void releaseGame() {
        // Clears only the images that loadGame sets, so gamePause and tails keep their references.
        gameBackground = null;
        gameDigits = null;
        pass = null;
        level = null;
        for (int i = 0; i < 8; i++) {
            hints[i] = null;
        }
        hints = null;

        System.gc();
    }

    public static void loadHeads() {
        heads = new Image[7];

        // Each head image is stored at the index that matches its file number, from head0 at index
        // 0 to head6 at index 6.
        for (int i = 0; i < 7; i++) {
            heads[i] = loadImage(new StringBuffer("head/head").append(i).toString());
        }
    }

    /**
     * Also sets gameDigits from the same file as loadGame, so releaseGame clears it for both.
     */
    public static void loadTails() {
        tails = new Image[5];
        gameDigits = loadImage("game/sz");

        for (int i = 0; i < 5; i++) {
            tails[i] = loadImage(new StringBuffer("tail/tail").append(i).toString());
        }
    }

    public static void loadGamePause() {
        gamePause = loadImage("game/pause");
    }

    public static void loadMainPause() {
        mainPause = loadImage("main/pause");
    }

    public static void loadGameMenu() {
        gameMenu = loadImage("game/menu");
        gameCoins = new Image[5];  
        for (int i = 0; i < 5; i++) {
            gameCoins[i] = loadImage(new StringBuffer("game/coin").append(i).toString());
        }
    }

    public static void loadSetPanel() {
        setPanel = loadImage("main/set");
        setCoin = loadImage("main/setcoin");
    }

    public static void loadChart() {
        chart = loadImage("main/chart");
        mainDigits = loadImage("main/sz");
    }

    /**
     * Only 0 (help) and 1 (about) load an image; any other n leaves info as it was.
     */
    public static void loadInfo(int n) {
        switch (n) {
            case 0:
                info = loadImage("main/help");
                break;
            case 1:
                info = loadImage("main/about");
                break;
        }
    }

    public static void loadTitle() {
        choose = loadImage("main/choose");
        white = loadImage("main/white");
        thumb = loadImage("main/th");
        black = loadImage("main/black");
        titleChars = new Image[2];
        for (int i = 0; i < 2; i++) {
            titleChars[i] = loadImage(new StringBuffer("main/zi").append(i).toString());
        }
    }

    /**
     * Releases only the images set by loadTitle; choose, white, thumb and black stay null until
     * loadTitle runs again.
     */
    public static void releaseTitle() {
        choose = null;
        white = null;
        thumb = null;
        black = null;
        for (int i = 0; i < 2; i++) {
            titleChars[i] = null;
        }
        titleChars = null;
        
        System.gc();
    }

}
