/*
 * Runs the in-game screens as a state machine: update, handleInput and render each switch on the
 * shared static state field. All counters are static, so the singleton and the static calls see
 * the same data. State 13 shows part of the level image for 10 ticks. It then rebuilds the board
 * and enters play (8), or, once level reaches 16, loads the tails images and enters 12. From play,
 * key 0 starts a 17-tick board turn (11), left soft opens the menu (10) and right soft opens the
 * pause image (9). State 12 steps through the tails images, adds the score and then waits for a
 * key to hand control back to ShiftGameCanvas.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController {
    public static final GameController instance = new GameController();
    
    /**
     * Set while a board turn (state 11) runs, so key 0 cannot start another turn. It is cleared
     * when the turn ends, and also by stopAll and advanceLevel.
     */
    public static boolean transitioning = false;
    /**
     * Starts at 13, so the first updates run the level countdown before play.
     */
    public static int state = 13;
    /**
     * update clears this at tick 15 of a turn, while the rotated board is drawn, and sets it again
     * at tick 17.
     */
    public static boolean hudVisible = true;
    
    /**
     * Picks the direction of the next turn: false rotates left, true rotates right. It flips after
     * every turn, and stopAll and advanceLevel reset it to false.
     */
    private static boolean phaseFlag = false;
    /**
     * Becomes true once the tails sequence reaches stage 4 and the score has been added. Only then
     * does state 12 accept the keys that leave it.
     */
    private static boolean resultShown = false;
    /**
     * Levels 1 to 15 are played. Reaching 16 in state 13 sets it back to 1 and starts the tails
     * sequence.
     */
    public static int level = 1;
    
    private static RolePlayerController sprites = new RolePlayerController();
    /**
     * One frame counter shared by states 8, 11, 12 and 13. Each state sets it back to 0 at its own
     * threshold.
     */
    private static int tick = 0;
    /**
     * Index of the tails image that state 12 shows, from 0 to 4.
     */
    private static int stage = 0;
    /**
     * Highlighted entry of the in-game menu, kept between 0 and 4 by wrapping.
     */
    private static int menuIndex = 0;
    /**
     * Rendered as five decimal digits, so values up to 99999 show in full.
     */
    private static int score = 0;

    public static void reloadAssets() {
        ImageAssets.loadMap();
        ImageAssets.loadRole();
        ImageAssets.loadGame();
    }


    public static void setState(int newState) {
        state = newState;
    }

    public static int getLevel() { return level; }

    /**
     * Takes a zero-based index, so advanceLevel(0) selects level 1. It reloads the images and
     * returns to state 13, so the countdown runs before play.
     */
    public final void advanceLevel(int index) {
        level = index + 1;
        reloadAssets();
        phaseFlag = false;
        transitioning = false;
        state = 13;
    }

    public static boolean isPhaseFlag() { return phaseFlag; }

    /**
     * Rebuilds the board for the current level and resets the sprites, and clears any turn in
     * progress. State 13 calls it when play starts, and key 7 calls it during play.
     */
    public static void stopAll() {
        phaseFlag = false;
        transitioning = false;
        GameWorld.releaseBoard();
        GameWorld.initLevel();
        GameWorld.drawBoard();
        sprites.reset();
    }

    public final void update() {
        switch (state) {
            case 8:
                sprites.update();
                // score grows by one every 10 frames while ShiftGameCanvas.scoreRecording is set,
                // and drops to 0 on any frame where it is not.
                if (ShiftGameCanvas.scoreRecording) {
                    tick++;
                    if (tick == 10) {
                        tick = 0;
                        score++;
                    }
                } else {
                    score = 0;
                }
                return;
            // Ticks below 15 hold the sprite in state 6. Tick 15 hides the HUD and draws the
            // rotated board, and tick 16 does nothing. Tick 17 flips phaseFlag, redraws the normal
            // board, mirrors the sprite and resumes play.
            case 11:
                tick++;
                if (tick < 15) {
                    RolePlayerController.setState((byte) 6);
                    return;
                }
                if (tick == 15) {
                    hudVisible = false;
                    if (!phaseFlag) {
                        GameWorld.drawBoardRotatedLeft();
                    } else {
                        GameWorld.drawBoardRotatedRight();
                    }
                    return;
                }
                if (tick == 17) {
                    phaseFlag = !phaseFlag;
                    tick = 0;
                    GameWorld.drawBoard();
                    RolePlayerController.setState((byte) 0);
                    hudVisible = true;
                    RolePlayerController.mirrorSprite();
                    state = 8;
                    transitioning = false;
                }
                return;
            case 12:
                // Each tails image stays for 20 ticks and is then nulled, so stage 4 is reached
                // after 80 ticks. At stage 4 the score goes to ShiftGameCanvas.addScore once,
                // because resultShown blocks any further step.
                if (!resultShown) {
                    tick++;
                    if (stage < 4) {
                        if (tick == 20) {
                            ImageAssets.tails[stage] = null;
                            tick = 0;
                            stage++;
                            return;
                        }
                        return;
                    }
                    if (stage == 4) {
                        tick = 0;
                        ShiftGameCanvas.addScore(score);
                        resultShown = true;
                        return;
                    }
                    return;
                }
                return;
            // After 10 ticks, a level below 16 rebuilds the board and starts play. Otherwise level
            // goes back to 1, the map and game images are released and the tails images are loaded
            // for state 12.
            case 13:
                tick++;
                if (tick == 10) {
                    tick = 0;
                    if (level < 16) {
                        stopAll();
                        state = 8;
                        return;
                    }
                    level = 1;
                    ImageAssets.releaseMap();
                    System.gc();
                    ImageAssets.releaseGame();
                    ImageAssets.loadTails();
                    state = 12;
                    return;
                }
                return;
            default:
                return;
        }
        

    }

    /**
     * Each branch clears the key flag it reads, so one press acts once. In state 8 the first
     * pressed key in the order key 0, key 7, left soft, right soft wins, and the sprites get input
     * only when none of those is pressed.
     */
    public final void handleInput() {
        switch (state) {
            case 8:
                if (AnyFlagCache.isKey0Pressed()) {
                    AnyFlagCache.clearKey0();
                    if (!transitioning) {
                        RolePlayerController.setState((byte) 6);
                        state = 11;
                        transitioning = true;
                        return;
                    }
                    return;
                }
                if (AnyFlagCache.isKey7Pressed()) {
                    AnyFlagCache.clearKey7();
                    stopAll();
                    return;
                }
                if (AnyFlagCache.isLeftSoftPressed()) {
                    AnyFlagCache.clearLeftSoft();
                    ImageAssets.loadGameMenu();
                    state = 10;
                    return;
                }
                if (AnyFlagCache.isRightSoftPressed()) {
                    AnyFlagCache.clearRightSoft();
                    ImageAssets.loadGamePause();
                    state = 9;
                    return;
                }
                sprites.handleInput();
                return;
            case 9:
                // Only right soft leaves the pause image. The image is dropped and
                // ShiftGameCanvas.pendingAction is cleared on the way back to play.
                if (AnyFlagCache.isRightSoftPressed()) {
                    AnyFlagCache.clearRightSoft();
                    ImageAssets.gamePause = null;
                    System.gc();
                    state = 8;
                    ShiftGameCanvas.pendingAction = 0;
                    return;
                }
                return;
            case 10:
                if (AnyFlagCache.isUpPressed()) {
                    AnyFlagCache.clearUp();
                    // Up from entry 0 wraps to 4, and down from 4 wraps to 0.
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 4;
                        return;
                    }
                    return;
                }
                if (AnyFlagCache.isDownPressed()) {
                    AnyFlagCache.clearDown();
                    menuIndex++;
                    if (menuIndex > 4) {
                        menuIndex = 0;
                        return;
                    }
                    return;
                }
                // Fire and left soft both pick the highlighted entry.
                if (AnyFlagCache.isFirePressed()) {
                    AnyFlagCache.clearFire();
                    handleMenuSelect();
                    return;
                }
                if (AnyFlagCache.isLeftSoftPressed()) {
                    AnyFlagCache.clearLeftSoft();
                    handleMenuSelect();
                    return;
                }
                return;
            case 12:
                // Keys are ignored until the result is shown.
                if (resultShown) {
                    if (AnyFlagCache.isFirePressed()) {
                        AnyFlagCache.clearFire();
                        resetGame();
                        return;
                    } else if (AnyFlagCache.isLeftSoftPressed()) {
                        AnyFlagCache.clearLeftSoft();
                        resetGame();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Entry 0 resumes play. Entries 1 to 4 hand control to ShiftGameCanvas with states -1, 2, 4
     * and 6 after loading that screen's images. Entries 1 and 4 first release the map and game
     * images and set menuIndex back to 0.
     */
    private void handleMenuSelect() {
        switch (menuIndex) {
            case 0:
                state = 8;
                return;
            case 1:
                state = 8;
                ImageAssets.releaseMap();
                menuIndex = 0;
                System.gc();
                ImageAssets.releaseGame();
                ImageAssets.loadMenu();
                ShiftGameCanvas.setState(-1);
                return;
            case 2:
                ImageAssets.loadInfo(0);
                ShiftGameCanvas.subStage = 1;
                ShiftGameCanvas.setState(2);
                return;
            case 3:
                ImageAssets.loadSetPanel();
                ShiftGameCanvas.stageIndex = 1;
                ShiftGameCanvas.setState(4);
                return;
            case 4:
                ImageAssets.releaseMap();
                System.gc();
                ImageAssets.releaseGame();
                menuIndex = 0;
                ShiftGameCanvas.setState(6);
                return;
            default:
                return;
        }
    }

    /**
     * Runs only once resultShown is set, when stage is 4, so it nulls the last tails image before
     * dropping the array. It then drops the digit strip, clears the counters, loads the menu
     * images and passes control to ShiftGameCanvas with state -1.
     */
    private static void resetGame() {
        resultShown = false;
        ImageAssets.tails[stage] = null;
        ImageAssets.tails = null;
        ImageAssets.loadMenu();
        tick = 0;
        stage = 0;
        ImageAssets.gameDigits = null;
        score = 0;
        ShiftGameCanvas.setState(-1);
    }

    public final void render(Graphics g) {
       	

        switch (state) {
        
      
            case 8:
                // The board fills a 240 by 240 area. The 240 by 80 strip below it holds the
                // background and the score.
                g.setClip(0, 0, 240, 240);
                GameWorld.paint(g);
                RolePlayerController.paint(g);
                g.setClip(0, 240, 240, 80);
                g.drawImage(ImageAssets.gameBackground, 0, 240, 0);
                g.setClip(0, 0, 240, 320);
                // Splits score into five decimal digits, so 1234 gives 0, 1, 2, 3, 4.
                int[] digits = new int[5];
                digits[0] = score / 10000;
                digits[1] = (score % 10000) / 1000;
                digits[2] = (score % 1000) / 100;
                digits[3] = (score % 100) / 10;
                digits[4] = score % 10;
                for (int i = 0; i < 5; i++) {
                    // Each place gets a 10 by 13 clip at x 152 plus 14 per place. The digit strip
                    // is drawn shifted left by the digit's offset, so only that digit's part falls
                    // inside the clip. For example, digit 3 in place 2 clips x 180 to 189, draws
                    // the strip at x 142 and shows strip columns 38 to 47.
                    g.setClip(152 + (i * 14), 252, 10, 13);
                    int offsetX = 0;
                    switch (digits[i]) {
                        case 0:
                            offsetX = 0;
                            break;
                        case 1:
                            offsetX = 12;
                            break;
                        case 2:
                            offsetX = 25;
                            break;
                        case 3:
                            offsetX = 38;
                            break;
                        case 4:
                            offsetX = 53;
                            break;
                        case 5:
                            offsetX = 68;
                            break;
                        case 6:
                            offsetX = 81;
                            break;
                        case 7:
                            offsetX = 96;
                            break;
                        case 8:
                            offsetX = 110;
                            break;
                        case 9:
                            offsetX = 125;
                            break;
                    }
                    g.drawImage(ImageAssets.gameDigits, (152 + (i * 14)) - offsetX, 252, 0);
            }
                return;
            case 9:
                g.setClip(0, 0, 240, 320);
                g.drawImage(ImageAssets.gamePause, 0, 0, 0);
                return;
            case 10:
                g.setClip(0, 0, 240, 320);
                g.drawImage(ImageAssets.gameMenu, 0, 0, 0);
                g.setColor(255, 255, 255);
                // Entries are 42 pixels apart, so entry 2 highlights from y 150 and centres its
                // coin at (120, 166).
                g.fillRect(70, 66 + (menuIndex * 42), 100, 32);
                g.drawImage(ImageAssets.gameCoins[menuIndex], 120, 82 + (menuIndex * 42), Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 11:

                g.setClip(0, 0, 240, 240);
                GameWorld.paint(g);
                // The sprite disappears from tick 15, when update switches to the rotated board.
                if (tick < 15) {
                    RolePlayerController.paint(g);
                }
                return;
            case 12:
                // Shows the current tails image, and at stage 4 also draws the score over it.
                g.setClip(0, 0, 240, 320);
                g.drawImage(ImageAssets.tails[stage], 0, 0, 0);
                if (stage == 4) {
                    int[] resultDigits = new int[5];
                    int scoreDigit;
                    int firstDigit;
                    
                    resultDigits[0] = score / 10000;
                    resultDigits[1] = score % 10000 / 1000;
                    resultDigits[2] = score % 1000 / 100;
                    resultDigits[3] = score % 100 / 10;
                    resultDigits[4] = score % 10;
                    
                    // 找出第一个非零数字的位置
                    firstDigit = 0;
                    // Skips leading zeros. A score of 0 leaves firstDigit at 0, so all five zeros
                    // are drawn. A score of 305 draws 3, 0, 5 at x 98, 112, 126.
                    for (scoreDigit = 0; scoreDigit < 5; scoreDigit++) {
                        if (resultDigits[scoreDigit] != 0) {
                            firstDigit = scoreDigit;
                            break;
                        }
                    }
                    
                    // 从第一个非零数字开始显示
                    for (scoreDigit = firstDigit; scoreDigit < 5; scoreDigit++) {
                        g.setClip(70 + scoreDigit * 14, 190, 10, 13);
                        
                        // 计算字符在图片中的偏移位置
                        int offsetX = 0;
                        switch (resultDigits[scoreDigit]) {
                            case 0: offsetX = 0; break;
                            case 1: offsetX = 12; break;
                            case 2: offsetX = 25; break;
                            case 3: offsetX = 38; break;
                            case 4: offsetX = 53; break;
                            case 5: offsetX = 68; break;
                            case 6: offsetX = 81; break;
                            case 7: offsetX = 96; break;
                            case 8: offsetX = 110; break;
                            case 9: offsetX = 125; break;
                        }
                        
                        // 绘制分数
                        g.drawImage(ImageAssets.gameDigits, 70 + scoreDigit * 14 - offsetX, 190, 0);
                    }
                }
                return;
            case 13:
                // 设置绘制区域为整个屏幕
                g.setClip(0, 0, 240, 320);
                
                // 绘制黑色背景
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                
                // 设置关卡图片的显示区域
                g.setClip(66, 146, 108, 29);
                
                // 根据当前级别选择图片中的显示位置
                if (level < 5) {
                    // Level 2 draws at y 116, so the 29-pixel window at y 146 shows image rows 30
                    // to 58. Each level below 5 moves 30 rows further down the image.
                    g.drawImage(ImageAssets.level, 66, 146 - (level - 1) * 30, 0);
                } 
                else if (level < 9) {
                    // Level 5 draws at y 24 and shows rows 122 to 150. From here each level steps
                    // 32 rows.
                    g.drawImage(ImageAssets.level, 66, 24 - (level - 5) * 32, 0);
                } 
                else if (level < 16) {
                    // Level 9 draws at y -100 and shows rows 246 to 274.
                    g.drawImage(ImageAssets.level, 66, -100 - (level - 9) * 32, 0);
                }
                // level >= 16 时不绘制
                return;
            default:
                return;
        }
    }
}
