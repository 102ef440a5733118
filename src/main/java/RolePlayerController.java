/*
 * Drives the player role on a 240 by 240 board. handleInput turns held keys into a heading and a
 * state: 0 at rest, 1 walking, 2 jumping, 3 the level exit, 4 a six-update count ending in
 * GameController.stopAll, and 5 falling. update advances that state once per call by probing the
 * board around the sprite, then moving it or snapping it against tiles. All state is static and
 * shared, so reset must run first because it creates the sprite every other method uses. The
 * sprite.probe* calls fill rows of sprite.probes with a tile code, a column and a row, and
 * GameController.isPhaseFlag swaps which side and ground codes let the role through: 1, 3 and 7
 * normally, and 5, 6 and 10 under the flag.
 */
import javax.microedition.lcdui.Graphics;

public final class RolePlayerController {
    /**
     * Current behaviour: 0 at rest, 1 walking, 2 in the jump arc, 3 the level exit countdown, 4
     * the countdown that ends in GameController.stopAll, 5 falling with sliding set, and 6, which
     * no code in this class assigns and which only arrives through setState. update dispatches on
     * it only when jumping and sliding are both false, and applyAnimation and moveBy also read it.
     */
    private static byte state;

    /**
     * Horizontal intent for the current update: 0 none, 1 makes x decrease by a step, 2 makes x
     * increase. handleInput sets it from held keys and clears it to 0 on release, and landings
     * read it to choose between state 0 and state 1.
     */
    private static byte facing;

    /**
     * Last non-zero heading, 1 or 2. Unlike facing it survives key release, so a straight jump or
     * fall still takes its pose and its snap side from it; mirrorSprite swaps it.
     */
    private static byte direction;

    /**
     * Created by reset. Every other method dereferences it, so calling them before reset fails
     * with a NullPointerException on this still-null static field.
     */
    private static AnimatedSprite sprite;

    /**
     * True while the seven-frame jump arc runs. update checks it before sliding and before state,
     * so a jump overrides both.
     */
    private static boolean jumping = false;

    /**
     * Gates handleInput entirely. It is cleared on entering states 3 and 4 and set again when
     * their countdowns finish; emitEvent also clears it and sets it again around a board change.
     */
    private static boolean inputEnabled = true;

    /**
     * True while falling. Each update moves the role jumpHeight pixels down until probeStep finds
     * ground, and handleInput only steers in the meantime.
     */
    private static boolean sliding = false;

    /**
     * Set by updateJump after a head bump. The next jump frame that reaches the check clears it
     * instead of zeroing offsetY.
     */
    private static boolean pendingShift = false;

    /**
     * Shared counter: the jump uses it as arc frames 1 to 7, state 3 counts it up to 10, and state
     * 4 counts it up to 6. beginLevelExit and the jump landings zero it, so the next count starts
     * from 0.
     */
    private static int frameCounter = 0;

    /**
     * Distance the last head bump moved the role down. Descent frames 5 to 7 subtract it from
     * their drop, and every jump frame zeroes it unless pendingShift is set.
     */
    private static int offsetY = 0;

    /**
     * Horizontal pixels per update when walking or falling, and the probe distance used by
     * moveLeftStep and moveRightStep.
     */
    private static int slowStep = 8;

    /**
     * Pixels the role drops per falling update; moveBy adds it to y before probeStep looks for
     * ground.
     */
    private static int jumpHeight = 10;

    /**
     * Horizontal pixels per update during a jump, 2 more than slowStep.
     */
    private static int fastStep = 10;

    /**
     * wallHitPassOne to wallHitPassSix each belong to one side-probe block in update or
     * updateWalking. Each block clears its flag, sets it after the first probe that hits, and
     * moves only while it is false, so the role moves at most one step per update. None of them
     * carries meaning from one call to the next.
     */
    private static boolean wallHitPassOne = false;

    private static boolean wallHitPassTwo = false;

    private static boolean wallHitPassThree = false;

    private static boolean wallHitPassFour = false;

    private static boolean wallHitPassFive = false;

    private static boolean wallHitPassSix = false;

    /**
     * Builds a fresh sprite and puts the role at rest with direction and facing 2 and pose 2, then
     * places it according to GameController.getLevel. The sprite must exist before applyAnimation
     * and setPose, which both write into it. A level outside 1 to 15 matches no case, so
     * setSpritePosition is not called and the sprite stays wherever AnimatedSprite placed it.
     */
    public final void reset() {
        // The sprite definition and its sheet load from two resource paths, and every later call
        // in this class works on this object.
        sprite = new AnimatedSprite("/role/role.sprite", "/role/role.png");
        direction = 2;
        facing = 2;
        frameCounter = 0;
        state = 0;
        // applyAnimation runs with state 0, so the role starts on the rest animation from
        // whichever table GameController.isPhaseFlag selects at this moment.
        applyAnimation();
        // Pose 2 makes paint mirror the frame, which matches direction 2 set just above.
        setPose((byte) 2);
        // Levels 1, 2 and 15 share one spawn, 3 and 4 another, and 9 and 10 a third; every case
        // returns, so none falls through.
        switch (GameController.getLevel()) {
            case 1:
            case 2:
            case 15:
                // Spawn x is a column times GameWorld.tileWidth plus 8, and y is a row times
                // GameWorld.tileHeight. With both at 16, level 5 spawns at (2 * 16 + 8, 16 * 11) =
                // (40, 176).
                setSpritePosition(GameWorld.tileWidth + 8, GameWorld.tileHeight * 7);
                return;
            case 3:
            case 4:
                setSpritePosition(8, GameWorld.tileHeight * 7);
                return;
            case 5:
                setSpritePosition(2 * GameWorld.tileWidth + 8, GameWorld.tileHeight * 11);
                return;
            case 6:
                setSpritePosition(8, GameWorld.tileHeight * 8);
                return;
            case 7:
                setSpritePosition(4 * GameWorld.tileWidth + 8, GameWorld.tileHeight * 7);
                return;
            case 8:
                setSpritePosition(8, GameWorld.tileHeight * 5);
                return;
            case 9:
            case 10:
                setSpritePosition(8, GameWorld.tileHeight * 6);
                return;
            case 11:
                setSpritePosition(4 * GameWorld.tileWidth + 8, GameWorld.tileHeight * 6);
                return;
            case 12:
                setSpritePosition(8 * GameWorld.tileWidth + 8, GameWorld.tileHeight * 9);
                return;
            case 13:
                setSpritePosition(8 * GameWorld.tileWidth + 8, GameWorld.tileHeight * 2);
                return;
            case 14:
                setSpritePosition(8, GameWorld.tileHeight);
                return;
        }
    }

    /**
     * Sets an absolute position and is used by every snap in this class; it applies none of the
     * edge clamps that moveBy applies.
     */
    private static void setSpritePosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    /**
     * Reflects the role through the centre of the 240 by 240 area and swaps its heading, so posX
     * 40 becomes 200 and direction 2 becomes 1. applyAnimation runs before the swap, so state 6
     * picks its animation from the old direction. facing is forced to equal the new direction, so
     * a role standing still with facing 0 comes out with a non-zero facing.
     */
    public static void mirrorSprite() {
        sprite.setPosition((240 - sprite.posX), (240 - sprite.posY));
        applyAnimation();
        switch (direction) {
            case 1:
                facing = 2;
                direction = 2;
                break;
            case 2:
                facing = 1;
                direction = 1;
                break;
        }
    }

    /**
     * Public way to enter states this class never assigns itself, such as 6. It refreshes the
     * animation at once but leaves jumping and sliding alone, and update checks those before
     * state.
     */
    public static void setState(byte newState) {
        state = newState;
        applyAnimation();
    }

    /**
     * Maps state to an animation index, using one table normally and another when
     * GameController.isPhaseFlag is set. States 2 and 5 share an animation in each table, state 4
     * uses 3 in both, and state 6 picks by direction. A state outside 0 to 6 leaves the current
     * animation playing, so every change of state or phase needs a call here.
     */
    private static void applyAnimation() {
        if (!GameController.isPhaseFlag()) {
            switch (state) {
                case 0:
                    sprite.setAnimation((byte) 0);
                    break;
                case 1:
                    sprite.setAnimation((byte) 1);
                    break;
                case 2:
                    sprite.setAnimation((byte) 2);
                    break;
                case 3:
                    sprite.setAnimation((byte) 4);
                    break;
                case 4:
                    sprite.setAnimation((byte) 3);
                    break;
                case 5:
                    sprite.setAnimation((byte) 2);
                    break;
                case 6:
                    // State 6 is the only state whose animation depends on direction; with a
                    // direction other than 1 or 2 the animation does not change.
                    switch (direction) {
                        case 1: sprite.setAnimation((byte) 12); break;
                        case 2: sprite.setAnimation((byte) 13); break;
                        default: break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (state) {
                case 0:
                    sprite.setAnimation((byte) 7);
                    break;
                case 1:
                    sprite.setAnimation((byte) 8);
                    break;
                case 2:
                    sprite.setAnimation((byte) 9);
                    break;
                case 3:
                    sprite.setAnimation((byte) 11);
                    break;
                case 4:
                    sprite.setAnimation((byte) 3);
                    break;
                case 5:
                    sprite.setAnimation((byte) 9);
                    break;
                case 6:
                    switch (direction) {
                        case 1: sprite.setAnimation((byte) 5); break;
                        case 2: sprite.setAnimation((byte) 6); break;
                        default: break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes pose into slot 3 of the sprite's current pose row, which paint reads as poseMode: 0
     * draws the frame as authored and 2 mirrors it across the vertical line through posX. Values
     * outside 0 to 7, the range of cases paint handles, throw IllegalArgumentException.
     */
    private static void setPose(byte pose) {
        if (pose < 0 || pose > 7) {
            throw new IllegalArgumentException();
        }
        sprite.poses[sprite.currentPose][3] = pose;
    }

    /**
     * Reads keys once per call and writes facing, direction, pose and state, but never moves the
     * role; update does that. Jumping takes priority over sliding, and in both only steering
     * happens. The state switch runs only when neither flag is set, and only states 0 and 1 react.
     */
    public final void handleInput() {
        if (inputEnabled) {
            // Mid-jump, left and key 1 steer to heading 1, and right and key 3 steer to heading 2,
            // checked in that order, so left wins when both sides are held. With none held facing
            // drops to 0 but direction is kept, and the jump goes on with no sideways drift.
            if (jumping) {
                if (AnyFlagCache.isLeftPressed()) {
                    facing = 1;
                    direction = 1;
                    setPose((byte) 0);
                    return;
                } else if (AnyFlagCache.isKey1Pressed()) {
                    facing = 1;
                    direction = 1;
                    setPose((byte) 0);
                    return;
                } else if (AnyFlagCache.isRightPressed()) {
                    facing = 2;
                    direction = 2;
                    setPose((byte) 2);
                    return;
                } else if (AnyFlagCache.isKey3Pressed()) {
                    facing = 2;
                    direction = 2;
                    setPose((byte) 2);
                    return;
                } else {
                    facing = 0;
                    return;
                }
            } else if (sliding) {
                if (AnyFlagCache.isLeftPressed()) {
                    facing = 1;
                    direction = 1;
                    setPose((byte) 0);
                    return;
                } else if (AnyFlagCache.isKey1Pressed()) {
                    facing = 1;
                    direction = 1;
                    setPose((byte) 0);
                    return;
                } else if (AnyFlagCache.isRightPressed()) {
                    facing = 2;
                    direction = 2;
                    setPose((byte) 2);
                    return;
                } else if (AnyFlagCache.isKey3Pressed()) {
                    facing = 2;
                    direction = 2;
                    setPose((byte) 2);
                    return;
                } else {
                    facing = 0;
                    return;
                }
            } else {
                switch (state) {
                    case 0:
                        // From rest, left or right starts walking in state 1 without moving the
                        // role yet; update's state 1 case does the moving on its next call.
                        if (AnyFlagCache.isLeftPressed()) {
                            facing = 1;
                            direction = 1;
                            setPose((byte) 0);
                            state = 1;
                            applyAnimation();
                            // transitioning is raised as soon as walking starts, before update has
                            // moved the role.
                            GameController.transitioning = true;
                            return;
                        } else if (AnyFlagCache.isRightPressed()) {
                            facing = 2;
                            direction = 2;
                            setPose((byte) 2);
                            state = 1;
                            applyAnimation();
                            GameController.transitioning = true;
                            return;
                        } else if (AnyFlagCache.isKey1Pressed()) {
                            facing = 1;
                            direction = 1;
                            setPose((byte) 0);
                            jumping = true;
                            GameController.transitioning = true;
                            state = 2;
                            applyAnimation();
                            return;
                        } else if (AnyFlagCache.isKey3Pressed()) {
                            facing = 2;
                            direction = 2;
                            setPose((byte) 2);
                            jumping = true;
                            GameController.transitioning = true;
                            state = 2;
                            applyAnimation();
                            return;
                        } else if (AnyFlagCache.isUpPressed()) {
                            AnyFlagCache.clearUp();
                            jumping = true;
                            GameController.transitioning = true;
                            state = 2;
                            applyAnimation();
                            // facing is cleared after the jump is set up, so an up jump starts
                            // with no drift whatever was held before; direction is kept and still
                            // chooses the pose.
                            facing = 0;
                            return;
                        }
                        break;
                    case 1:
                        // While walking, up, key 1 or key 3 starts a jump. Up keeps the current
                        // facing, so that jump drifts the way the role was walking.
                        if (AnyFlagCache.isUpPressed()) {
                            AnyFlagCache.clearUp();
                            jumping = true;
                            GameController.transitioning = true;
                            state = 2;
                            applyAnimation();
                        } else if (AnyFlagCache.isKey1Pressed()) {
                            facing = 1;
                            direction = 1;
                            setPose((byte) 0);
                            jumping = true;
                            GameController.transitioning = true;
                            state = 2;
                            applyAnimation();
                        } else if (AnyFlagCache.isKey3Pressed()) {
                            facing = 2;
                            direction = 2;
                            setPose((byte) 2);
                            jumping = true;
                            GameController.transitioning = true;
                            state = 2;
                            applyAnimation();
                        }
                        // This release check runs even after a jump was started above. It can set
                        // state and facing back to 0, but jumping stays true, so update's jump
                        // branch sets state to 2 again on its next call and the jump goes on
                        // without drift. Only case 1 returns; case 2 leaves through break with the
                        // same effect.
                        switch (facing) {
                            case 1:
                                if (!AnyFlagCache.isLeftPressed()) {
                                    facing = 0;
                                    state = 0;
                                    applyAnimation();
                                    GameController.transitioning = false;
                                    return;
                                }
                                break;
                            case 2:
                                if (!AnyFlagCache.isRightPressed()) {
                                    facing = 0;
                                    state = 0;
                                    applyAnimation();
                                    GameController.transitioning = false;
                                }
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Advances the role by one tick. The level 14 check runs first, then one of three branches:
     * the jump arc when jumping is set, the fall when sliding is set, and otherwise the state
     * switch. Each branch probes the board after moving, so collisions are resolved against the
     * new position within the same call.
     */
    public final void update() {
        // On level 14, outside states 3 and 4, the role enters state 4 once its near edge meets
        // GameWorld.drawX. Normally the left edge counts from within 20 pixels: width 16, posX 30
        // and drawX 12 give 30 - 8 = 22, which is at most 32. Under the phase flag the right edge
        // must reach drawX itself, with no margin.
        if (GameController.getLevel() == 14 && state != 4 && state != 3) {
            // slideOffset grows by one per call in every state but 3 and 4, jumps and falls
            // included.
            GameWorld.slideOffset++;
            if (!GameController.isPhaseFlag()) {
                if ((sprite.posX - sprite.getWidth() / 2) <= (GameWorld.drawX + 20)) {
                    state = 4;
                    applyAnimation();
                    inputEnabled = false;
                    GameController.transitioning = true;
                    // Clearing jumping and sliding sends this same call on to the state 4 case
                    // below. frameCounter is not zeroed here, so a jump stopped at frame 3 reaches
                    // state 4's count of 6 after three calls, this one included.
                    jumping = false;
                    sliding = false;
                }
            } else {
                if ((sprite.posX + sprite.getWidth() / 2) >= GameWorld.drawX) {
                    state = 4;
                    applyAnimation();
                    inputEnabled = false;
                    GameController.transitioning = true;
                    jumping = false;
                    sliding = false;
                }
            }
        }
        // Jump arc: frameCounter counts frames 1 to 7, and state and its animation are forced back
        // to 2 every frame. When the counter passes 7, or a head bump has pushed it past 7, the
        // else branch lands the role.
        if (jumping) {
            frameCounter++;
            state = 2;
            applyAnimation();
            if (frameCounter < 8) {
                // The pose follows facing, or direction when facing is 0, so paint's mirror
                // matches the heading on every frame.
                switch (facing) {
                    case 0:
                        switch (direction) {
                            case 1:
                                setPose((byte) 0);
                                break;
                            case 2:
                                setPose((byte) 2);
                                break;
                        }
                        break;
                    case 1:
                        setPose((byte) 0);
                        break;
                    case 2:
                        setPose((byte) 2);
                        break;
                }
                if (pendingShift) {
                    pendingShift = false;
                } else {
                    offsetY = 0;
                }
                // Vertical offsets per frame are -16, -9, -5, 0, +5, +9 and +16. They sum to zero,
                // so an unobstructed jump returns to its starting y after frame 7, having peaked
                // 30 pixels up. Frames 1 to 4 check the head through updateJump, and frames 4 to 7
                // check the ground through updateSlide, which can end the jump early on landing.
                switch (frameCounter) {
                    case 1:
                        setSpritePosition(sprite.posX, sprite.posY - 16);
                        updateJump();
                        break;
                    case 2:
                        setSpritePosition(sprite.posX, sprite.posY - 9);
                        updateJump();
                        break;
                    case 3:
                        setSpritePosition(sprite.posX, sprite.posY - 5);
                        updateJump();
                        break;
                    case 4:
                        // Frame 4 is the apex: there is no vertical move, but both the head probe
                        // and the ground probe run.
                        setSpritePosition(sprite.posX, sprite.posY);
                        updateJump();
                        updateSlide();
                        break;
                    case 5:
                        // Frames 5 to 7 subtract offsetY from their drop; it is zero on these
                        // frames unless pendingShift kept it on this one.
                        setSpritePosition(sprite.posX, sprite.posY + 5 - offsetY);
                        updateSlide();
                        break;
                    case 6:
                        setSpritePosition(sprite.posX, sprite.posY + 9 - offsetY);
                        updateSlide();
                        break;
                    case 7:
                        setSpritePosition(sprite.posX, sprite.posY + 16 - offsetY);
                        updateSlide();
                        break;
                }
                // Horizontal drift for the frame. With facing 0 only moveLeftStep or moveRightStep
                // runs, and those snap the role out of walls but never move it, so an upright jump
                // keeps its x.
                switch (facing) {
                    case 0:
                        switch (direction) {
                            case 1:
                                moveLeftStep();
                                break;
                            case 2:
                                moveRightStep();
                                break;
                        }
                        break;
                    // Heading 1 lowers x by fastStep, 10 pixels. Probes A, B and C fill probes
                    // rows 3, 6 and 5. A passable hit still moves the role, but only once. Any
                    // other hit snaps x against the probed column and blocks the final step.
                    case 1:
                        // Trace: if A reports code 1, the role moves 10 pixels and the flag is
                        // set, so B and C do not move it again whether they hit or not, and the
                        // final moveBy is skipped. If no probe hits, the final moveBy makes the
                        // only step.
                        wallHitPassOne = false;
                        // probeRightA also receives state, which this branch has just forced to 2;
                        // B and C take only the distance.
                        if (sprite.probeRightA(GameWorld.boardView, state, fastStep)) {
                            if (!GameController.isPhaseFlag()) {
                                switch (sprite.probes[3][0]) {
                                    case 1:
                                    case 3:
                                    case 7:
                                        if (!wallHitPassOne) {
                                            moveBy(-fastStep, 0);
                                        }
                                        break;
                                    default:
                                        // Codes outside the pass-through family snap instead of
                                        // stepping. x becomes (column + 1) *
                                        // GameWorld.tileWidth + 8; column 3 with tileWidth 16
                                        // gives 72. posX is the horizontal centre, so this sets
                                        // the centre 8 pixels past that column's far boundary.
                                        setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                }
                            } else {
                                switch (sprite.probes[3][0]) {
                                    case 5:
                                    case 6:
                                    case 10:
                                        if (!wallHitPassOne) {
                                            moveBy(-fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                }
                            }
                            wallHitPassOne = true;
                        }
                        if (sprite.probeRightB(GameWorld.boardView, fastStep)) {
                            if (!GameController.isPhaseFlag()) {
                                switch (sprite.probes[6][0]) {
                                    case 1:
                                    case 3:
                                    case 7:
                                        if (!wallHitPassOne) {
                                            moveBy(-fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition(((sprite.probes[6][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                }
                            } else {
                                switch (sprite.probes[6][0]) {
                                    case 5:
                                    case 6:
                                    case 10:
                                        if (!wallHitPassOne) {
                                            moveBy(-fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition(((sprite.probes[6][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                }
                            }
                            wallHitPassOne = true;
                        }
                        if (sprite.probeRightC(GameWorld.boardView, fastStep)) {
                            if (!GameController.isPhaseFlag()) {
                                switch (sprite.probes[5][0]) {
                                    case 1:
                                    case 3:
                                    case 7:
                                        if (!wallHitPassOne) {
                                            moveBy(-fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition(((sprite.probes[5][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                }
                            } else {
                                switch (sprite.probes[5][0]) {
                                    case 5:
                                    case 6:
                                    case 10:
                                        if (!wallHitPassOne) {
                                            moveBy(-fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition(((sprite.probes[5][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                }
                            }
                            wallHitPassOne = true;
                        }
                        // The flag is still false here only when none of the three probes hit.
                        if (!wallHitPassOne) {
                            moveBy(-fastStep, 0);
                        }
                        break;
                    // Heading 2 mirrors case 1. x rises by fastStep, the left probes fill rows 4,
                    // 8 and 7, and a blocking hit snaps with the column-times-width-minus-7 form.
                    case 2:
                        wallHitPassTwo = false;
                        // probeLeftA likewise receives state, 2 in this branch.
                        if (sprite.probeLeftA(GameWorld.boardView, state, fastStep)) {
                            if (!GameController.isPhaseFlag()) {
                                switch (sprite.probes[4][0]) {
                                    case 1:
                                    case 3:
                                    case 7:
                                        if (!wallHitPassTwo) {
                                            moveBy(fastStep, 0);
                                        }
                                        break;
                                    default:
                                        // Snapping from the other side uses column *
                                        // GameWorld.tileWidth - 7. Column 5 with tileWidth 16
                                        // gives 73, which is 7 pixels short of that column's near
                                        // boundary. The two margins, 8 and 7, differ by one pixel.
                                        setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                            } else {
                                switch (sprite.probes[4][0]) {
                                    case 5:
                                    case 6:
                                    case 10:
                                        if (!wallHitPassTwo) {
                                            moveBy(fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                            }
                            wallHitPassTwo = true;
                        }
                        if (sprite.probeLeftB(GameWorld.boardView, fastStep)) {
                            if (!GameController.isPhaseFlag()) {
                                switch (sprite.probes[8][0]) {
                                    case 1:
                                    case 3:
                                    case 7:
                                        if (!wallHitPassTwo) {
                                            moveBy(fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition((sprite.probes[8][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                            } else {
                                switch (sprite.probes[8][0]) {
                                    case 5:
                                    case 6:
                                    case 10:
                                        if (!wallHitPassTwo) {
                                            moveBy(fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition((sprite.probes[8][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                            }
                            wallHitPassTwo = true;
                        }
                        if (sprite.probeLeftC(GameWorld.boardView, fastStep)) {
                            if (!GameController.isPhaseFlag()) {
                                switch (sprite.probes[7][0]) {
                                    case 1:
                                    case 3:
                                    case 7:
                                        if (!wallHitPassTwo) {
                                            moveBy(fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition((sprite.probes[7][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                            } else {
                                switch (sprite.probes[7][0]) {
                                    case 5:
                                    case 6:
                                    case 10:
                                        if (!wallHitPassTwo) {
                                            moveBy(fastStep, 0);
                                        }
                                        break;
                                    default:
                                        setSpritePosition((sprite.probes[7][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                            }
                            wallHitPassTwo = true;
                        }
                        if (!wallHitPassTwo) {
                            moveBy(fastStep, 0);
                        }
                        break;
                }
            } else {
                // Landing, reached on the update after frame 7 or on the one after a head bump.
                // frameCounter and jumping are cleared first, so whichever state the checks below
                // choose, the next call takes the sliding branch or the state switch.
                frameCounter = 0;
                jumping = false;
                setSpritePosition(sprite.posX, sprite.posY);
                switch (facing) {
                    case 0:
                        switch (direction) {
                            case 1:
                                setPose((byte) 0);
                                break;
                            case 2:
                                setPose((byte) 2);
                                break;
                        }
                        break;
                    case 1:
                        setPose((byte) 0);
                        break;
                    case 2:
                        setPose((byte) 2);
                        break;
                }
                // probeStep with 2 reads the ground into probes row 2: probes[2][0] is the code,
                // and probes[2][2] is the row that y snaps to as row times tileHeight, so row 9
                // with a height of 16 gives y 144.
                if (sprite.probeStep(GameWorld.boardView, (byte) 2)) {
                    if (!GameController.isPhaseFlag()) {
                        // Normal phase outcomes: 1, 3 and 7 are not ground, so the role starts
                        // falling with facing cleared. 2 and 11 snap and enter state 4 with input
                        // off. 4 snaps and lands, keeping transitioning set even at rest. Any
                        // other code snaps and lands in state 0 or 1 by facing.
                        switch (sprite.probes[2][0]) {
                            case 1:
                            case 3:
                            case 7:
                                sliding = true;
                                state = 5;
                                applyAnimation();
                                GameController.transitioning = true;
                                facing = 0;
                                break;
                            case 2:
                            case 11:
                                // On level 14 slideOffset is reset on entering state 4, as at
                                // every state 4 entry in this class except the drawX check at the
                                // top of update.
                                if (GameController.getLevel() == 14) {
                                    GameWorld.slideOffset = 0;
                                }
                                setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                                state = 4;
                                applyAnimation();
                                // Input stays off until state 4's countdown finishes and sets it
                                // again.
                                inputEnabled = false;
                                GameController.transitioning = true;
                                break;
                            case 4:
                                GameController.transitioning = true;
                                // On 4 the state follows facing, 0 when still and 1 when a heading
                                // is held, and transitioning stays set in all three cases.
                                setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                                switch (facing) {
                                    case 0:
                                        state = 0;
                                        applyAnimation();
                                        break;
                                    case 1:
                                        state = 1;
                                        applyAnimation();
                                        break;
                                    case 2:
                                        state = 1;
                                        applyAnimation();
                                        break;
                                }
                                break;
                            default:
                                // Default ground: a landing with facing 0 clears transitioning and
                                // rests, while a held heading keeps it set and walks on.
                                setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                                switch (facing) {
                                    case 0:
                                        state = 0;
                                        applyAnimation();
                                        GameController.transitioning = false;
                                        break;
                                    case 1:
                                        state = 1;
                                        applyAnimation();
                                        GameController.transitioning = true;
                                        break;
                                    case 2:
                                        state = 1;
                                        applyAnimation();
                                        GameController.transitioning = true;
                                        break;
                                }
                                break;
                        }
                    } else {
                        // Under the phase flag the outcomes are the same, with 5, 6 and 10 as the
                        // codes that are not ground; 2, 11 and 4 behave as in the normal phase.
                        switch (sprite.probes[2][0]) {
                            case 2:
                            case 11:
                                if (GameController.getLevel() == 14) {
                                    GameWorld.slideOffset = 0;
                                }
                                setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                                state = 4;
                                applyAnimation();
                                inputEnabled = false;
                                GameController.transitioning = true;
                                break;
                            case 4:
                                GameController.transitioning = true;
                                setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                                switch (facing) {
                                    case 0:
                                        state = 0;
                                        applyAnimation();
                                        break;
                                    case 1:
                                        state = 1;
                                        applyAnimation();
                                        break;
                                    case 2:
                                        state = 1;
                                        applyAnimation();
                                        break;
                                }
                                break;
                            case 5:
                            case 6:
                            case 10:
                                sliding = true;
                                state = 5;
                                applyAnimation();
                                GameController.transitioning = true;
                                facing = 0;
                                break;
                            default:
                                setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                                switch (facing) {
                                    case 0:
                                        state = 0;
                                        applyAnimation();
                                        GameController.transitioning = false;
                                        break;
                                    case 1:
                                        state = 1;
                                        applyAnimation();
                                        GameController.transitioning = true;
                                        break;
                                    case 2:
                                        state = 1;
                                        applyAnimation();
                                        GameController.transitioning = true;
                                        break;
                                }
                                break;
                        }
                    }
                } else {
                    // Raised before the miss is classified, so both the -1 landing and a new fall
                    // leave transitioning set.
                    GameController.transitioning = true;
                    // No ground found. Code -1 pins the role to GameWorld.rows *
                    // GameWorld.tileHeight and sets state by facing; any other miss starts a slide
                    // with facing cleared.
                    switch (sprite.probes[2][0]) {
                        // If rows were 15 and tileHeight 16, this pins y at 240, the same line
                        // moveBy caps y at.
                        case -1:
                            setSpritePosition(sprite.posX, (GameWorld.rows * GameWorld.tileHeight));
                            jumping = false;
                            switch (facing) {
                                case 0:
                                    state = 0;
                                    applyAnimation();
                                    break;
                                case 1:
                                    state = 1;
                                    applyAnimation();
                                    break;
                                case 2:
                                    state = 1;
                                    applyAnimation();
                                    break;
                            }
                            break;
                        default:
                            sliding = true;
                            state = 5;
                            applyAnimation();
                            facing = 0;
                            break;
                    }
                }
            }
            // After either jump path the foot probe fills probes row 0 and may push the role
            // sideways or fire emitEvent; it runs whether the jump went on or landed in this call.
            if (sprite.probeFoot(GameWorld.boardView)) {
                if (!GameController.isPhaseFlag()) {
                    // Normal phase: 2, 4, 5, 6, 9, 10 and 11 are solid at the foot and snap x away
                    // from the probed column, on the side given by facing; 3 fires emitEvent. With
                    // facing 0 a solid code leaves x unchanged.
                    switch (sprite.probes[0][0]) {
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                        case 9:
                        case 10:
                        case 11:
                            switch (facing) {
                                case 1:
                                    setSpritePosition(((sprite.probes[0][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                                case 2:
                                    setSpritePosition((sprite.probes[0][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                            break;
                        case 3:
                            emitEvent();
                            break;
                    }
                } else {
                    // Phase flag: 1, 2, 3, 4, 7, 8 and 11 are solid, and 5 fires emitEvent in
                    // place of 3.
                    switch (sprite.probes[0][0]) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                        case 8:
                        case 11:
                            switch (facing) {
                                case 1:
                                    setSpritePosition(((sprite.probes[0][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                                case 2:
                                    setSpritePosition((sprite.probes[0][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                            break;
                        case 5:
                            emitEvent();
                            break;
                    }
                }
                return;
            }
            return;
        }
        // Fall branch. The pose and animation are refreshed first, then the foot is checked, then
        // the role steps sideways by slowStep if facing is set, and only then it drops jumpHeight
        // and looks for ground.
        if (sliding) {
            // The animation is applied again on every fall update, so a change of
            // GameController.isPhaseFlag shows at once.
            applyAnimation();
            switch (direction) {
                case 1:
                    setPose((byte) 0);
                    break;
                case 2:
                    setPose((byte) 2);
                    break;
            }
            // The foot check uses the position from before this update's sideways step and drop.
            if (sprite.probeFoot(GameWorld.boardView)) {
                if (!GameController.isPhaseFlag()) {
                    switch (sprite.probes[0][0]) {
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                        case 9:
                        case 10:
                        case 11:
                            switch (facing) {
                                case 1:
                                    setSpritePosition(((sprite.probes[0][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                                case 2:
                                    setSpritePosition((sprite.probes[0][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                            break;
                        case 3:
                            emitEvent();
                            break;
                    }
                } else {
                    switch (sprite.probes[0][0]) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                        case 8:
                        case 11:
                            switch (facing) {
                                case 1:
                                    setSpritePosition(((sprite.probes[0][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                                case 2:
                                    setSpritePosition((sprite.probes[0][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                            break;
                        case 5:
                            emitEvent();
                            break;
                    }
                }
            }
            // With facing 0 both snap passes run, so a wall on either side pushes the role out
            // while it falls straight down.
            switch (facing) {
                case 0:
                    moveLeftStep();
                    moveRightStep();
                    break;
                // Same three-probe step as in the jump, but with slowStep, 8 pixels, and
                // wallHitPassThree; probeRightA is passed the current state.
                case 1:
                    wallHitPassThree = false;
                    if (sprite.probeRightA(GameWorld.boardView, state, slowStep)) {
                        if (!GameController.isPhaseFlag()) {
                            switch (sprite.probes[3][0]) {
                                case 1:
                                case 3:
                                case 7:
                                    if (!wallHitPassThree) {
                                        moveBy(-slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                            }
                        } else {
                            switch (sprite.probes[3][0]) {
                                case 5:
                                case 6:
                                case 10:
                                    if (!wallHitPassThree) {
                                        moveBy(-slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                            }
                        }
                        wallHitPassThree = true;
                    }
                    if (sprite.probeRightB(GameWorld.boardView, slowStep)) {
                        if (!GameController.isPhaseFlag()) {
                            switch (sprite.probes[6][0]) {
                                case 1:
                                case 3:
                                case 7:
                                    if (!wallHitPassThree) {
                                        moveBy(-slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition(((sprite.probes[6][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                            }
                        } else {
                            switch (sprite.probes[6][0]) {
                                case 5:
                                case 6:
                                case 10:
                                    if (!wallHitPassThree) {
                                        moveBy(-slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition(((sprite.probes[6][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                            }
                        }
                        wallHitPassThree = true;
                    }
                    if (sprite.probeRightC(GameWorld.boardView, slowStep)) {
                        if (!GameController.isPhaseFlag()) {
                            switch (sprite.probes[5][0]) {
                                case 1:
                                case 3:
                                case 7:
                                    if (!wallHitPassThree) {
                                        moveBy(-slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition(((sprite.probes[5][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                            }
                        } else {
                            switch (sprite.probes[5][0]) {
                                case 5:
                                case 6:
                                case 10:
                                    if (!wallHitPassThree) {
                                        moveBy(-slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition(((sprite.probes[5][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                    break;
                            }
                        }
                        wallHitPassThree = true;
                    }
                    if (!wallHitPassThree) {
                        moveBy(-slowStep, 0);
                    }
                    break;
                // Heading 2 in the fall uses the left probes and wallHitPassFour in the same way,
                // raising x by 8.
                case 2:
                    wallHitPassFour = false;
                    if (sprite.probeLeftA(GameWorld.boardView, state, slowStep)) {
                        if (!GameController.isPhaseFlag()) {
                            switch (sprite.probes[4][0]) {
                                case 1:
                                case 3:
                                case 7:
                                    if (!wallHitPassFour) {
                                        moveBy(slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                        } else {
                            switch (sprite.probes[4][0]) {
                                case 5:
                                case 6:
                                case 10:
                                    if (!wallHitPassFour) {
                                        moveBy(slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                        }
                        wallHitPassFour = true;
                    }
                    if (sprite.probeLeftB(GameWorld.boardView, slowStep)) {
                        if (!GameController.isPhaseFlag()) {
                            switch (sprite.probes[8][0]) {
                                case 1:
                                case 3:
                                case 7:
                                    if (!wallHitPassFour) {
                                        moveBy(slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition((sprite.probes[8][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                        } else {
                            switch (sprite.probes[8][0]) {
                                case 5:
                                case 6:
                                case 10:
                                    if (!wallHitPassFour) {
                                        moveBy(slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition((sprite.probes[8][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                        }
                        wallHitPassFour = true;
                    }
                    if (sprite.probeLeftC(GameWorld.boardView, slowStep)) {
                        if (!GameController.isPhaseFlag()) {
                            switch (sprite.probes[7][0]) {
                                case 1:
                                case 3:
                                case 7:
                                    if (!wallHitPassFour) {
                                        moveBy(slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition((sprite.probes[7][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                        } else {
                            switch (sprite.probes[7][0]) {
                                case 5:
                                case 6:
                                case 10:
                                    if (!wallHitPassFour) {
                                        moveBy(slowStep, 0);
                                    }
                                    break;
                                default:
                                    setSpritePosition((sprite.probes[7][1] * GameWorld.tileWidth - 7), sprite.posY);
                                    break;
                            }
                        }
                        wallHitPassFour = true;
                    }
                    if (!wallHitPassFour) {
                        moveBy(slowStep, 0);
                    }
                    break;
            }
            // The drop is applied before the ground probe, so probeStep sees the lowered position:
            // with jumpHeight 10, a role at y 150 is tested at 160.
            moveBy(0, jumpHeight);
            // probeStep with 5 fills probes row 2. Codes that are not ground keep the fall going
            // into the next update, 2 and 11 end it in state 4, and 4 and every other code snap y
            // to the probed row and land in state 0 or 1 by facing.
            if (sprite.probeStep(GameWorld.boardView, (byte) 5)) {
                if (!GameController.isPhaseFlag()) {
                    switch (sprite.probes[2][0]) {
                        case 1:
                        case 3:
                        case 7:
                            GameController.transitioning = true;
                            return;
                        case 2:
                        case 11:
                            if (GameController.getLevel() == 14) {
                                GameWorld.slideOffset = 0;
                            }
                            moveBy(0, -jumpHeight);
                            sliding = false;
                            // y snaps to the probed row times tileHeight; row 12 with tileHeight 16
                            // gives 192.
                            setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                            state = 4;
                            applyAnimation();
                            inputEnabled = false;
                            // This is a break, not a return, so control leaves the switch and
                            // reaches the transitioning = true at the end of the branch.
                            break;
                        case 4:
                            GameController.transitioning = true;
                            sliding = false;
                            // On 4 the fall ends: sliding clears, y snaps, and the state follows
                            // facing, with transitioning left set.
                            setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                            switch (facing) {
                                case 0:
                                    state = 0;
                                    applyAnimation();
                                    return;
                                case 1:
                                    state = 1;
                                    applyAnimation();
                                    return;
                                case 2:
                                    state = 1;
                                    applyAnimation();
                                    return;
                            }
                            return;
                        default:
                            // Other ground ends the fall the same way, except that transitioning
                            // is cleared when facing is 0.
                            setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                            switch (facing) {
                                case 0:
                                    state = 0;
                                    applyAnimation();
                                    GameController.transitioning = false;
                                    break;
                                case 1:
                                    state = 1;
                                    applyAnimation();
                                    GameController.transitioning = true;
                                    break;
                                case 2:
                                    state = 1;
                                    applyAnimation();
                                    GameController.transitioning = true;
                                    break;
                            }
                            sliding = false;
                            return;
                    }
                } else {
                    // Under the phase flag 5, 6 and 10 keep the fall going; the other outcomes
                    // match the normal phase.
                    switch (sprite.probes[2][0]) {
                        case 2:
                        case 11:
                            if (GameController.getLevel() == 14) {
                                GameWorld.slideOffset = 0;
                            }
                            moveBy(0, -jumpHeight);
                            sliding = false;
                            setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                            state = 4;
                            applyAnimation();
                            inputEnabled = false;
                            break;
                        case 4:
                            GameController.transitioning = true;
                            sliding = false;
                            setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                            switch (facing) {
                                case 0:
                                    state = 0;
                                    applyAnimation();
                                    return;
                                case 1:
                                    state = 1;
                                    applyAnimation();
                                    return;
                                case 2:
                                    state = 1;
                                    applyAnimation();
                                    return;
                            }
                            return;
                        case 5:
                        case 6:
                        case 10:
                            GameController.transitioning = true;
                            return;
                        default:
                            setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                            state = 0;
                            applyAnimation();
                            switch (facing) {
                                case 0:
                                    state = 0;
                                    applyAnimation();
                                    GameController.transitioning = false;
                                    break;
                                case 1:
                                    state = 1;
                                    applyAnimation();
                                    GameController.transitioning = true;
                                    break;
                                case 2:
                                    state = 1;
                                    applyAnimation();
                                    GameController.transitioning = true;
                                    break;
                            }
                            sliding = false;
                            return;
                    }
                }
            } else if (sprite.probes[2][0] == -1) {
                setSpritePosition(sprite.posX, (GameWorld.rows * GameWorld.tileHeight));
                sliding = false;
                GameController.transitioning = true;
                switch (facing) {
                    case 0:
                        state = 0;
                        applyAnimation();
                        return;
                    case 1:
                        state = 1;
                        applyAnimation();
                        return;
                    case 2:
                        state = 1;
                        applyAnimation();
                        return;
                }
                return;
            }
            // Reached when the fall continues after a miss other than -1, or after a 2 or 11
            // landing breaks out; both leave transitioning set.
            GameController.transitioning = true;
            return;
        }
        // Neither jumping nor sliding: dispatch on state. States 2, 5 and 6 have no case, so with
        // both flags clear they do nothing here.
        switch (state) {
            // At rest the animation advances, then the foot, side and ground probes run in that
            // order. The side checks never move the role; they only snap it out of a wall on the
            // heading's side.
            case 0: {
                sprite.step();
                if (sprite.probeFoot(GameWorld.boardView)) {
                    if (!GameController.isPhaseFlag()) {
                        // At rest, codes 1 and 7 under the foot start beginLevelExit; under the
                        // phase flag, 6 and 10 do. The jumping and sliding foot checks have no
                        // such case.
                        switch (sprite.probes[0][0]) {
                            case 1:
                            case 7:
                                beginLevelExit();
                                break;
                            case 2:
                            case 4:
                            case 5:
                            case 6:
                            case 9:
                            case 10:
                            case 11:
                                switch (facing) {
                                    case 1:
                                        setSpritePosition(((sprite.probes[0][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                    case 2:
                                        setSpritePosition((sprite.probes[0][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                                break;
                            case 3:
                                emitEvent();
                                break;
                        }
                    } else {
                        switch (sprite.probes[0][0]) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                            case 8:
                            case 11:
                                switch (facing) {
                                    case 1:
                                        setSpritePosition(((sprite.probes[0][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                    case 2:
                                        setSpritePosition((sprite.probes[0][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                                break;
                            case 5:
                                emitEvent();
                                break;
                            case 6:
                            case 10:
                                beginLevelExit();
                                break;
                        }
                    }
                }
                // The pose follows direction. probeRightEdge or probeLeftEdge then snaps out of a
                // blocking wall, while a passable code leaves x alone; these two take state and no
                // step distance, unlike the probes used while moving.
                switch (direction) {
                    case 1:
                        setPose((byte) 0);
                        if (sprite.probeRightEdge(GameWorld.boardView, state)) {
                            if (!GameController.isPhaseFlag()) {
                                switch (sprite.probes[3][0]) {
                                    case 1:
                                    case 3:
                                    case 7:
                                        break;
                                    default:
                                        setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                }
                            } else {
                                switch (sprite.probes[3][0]) {
                                    case 5:
                                    case 6:
                                    case 10:
                                        break;
                                    default:
                                        setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                        break;
                                }
                            }
                            break;
                        }
                        break;
                    case 2:
                        setPose((byte) 2);
                        if (sprite.probeLeftEdge(GameWorld.boardView, state)) {
                            if (!GameController.isPhaseFlag()) {
                                switch (sprite.probes[4][0]) {
                                    case 1:
                                    case 3:
                                    case 7:
                                        break;
                                    default:
                                        setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                            } else {
                                switch (sprite.probes[4][0]) {
                                    case 5:
                                    case 6:
                                    case 10:
                                        break;
                                    default:
                                        setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                                        break;
                                }
                            }
                            break;
                        }
                        break;
                }
                // probeStep with 0 checks the ground under a standing role. A code that is not
                // ground shifts the role 10 pixels along direction, snaps it, and starts a fall
                // with facing cleared; posX 100 with direction 1 becomes 90 before the fall.
                if (sprite.probeStep(GameWorld.boardView, (byte) 0)) {
                    if (!GameController.isPhaseFlag()) {
                        switch (sprite.probes[2][0]) {
                            case 1:
                            case 3:
                            case 7:
                                switch (direction) {
                                    case 1:
                                        // The shift happens before moveLeftStep, so the snap pass
                                        // checks the shifted position.
                                        setSpritePosition(sprite.posX - 10, sprite.posY);
                                        setPose((byte) 0);
                                        moveLeftStep();
                                        break;
                                    case 2:
                                        setSpritePosition(sprite.posX + 10, sprite.posY);
                                        setPose((byte) 2);
                                        moveRightStep();
                                        break;
                                }
                                sliding = true;
                                state = 5;
                                applyAnimation();
                                facing = 0;
                                GameController.transitioning = true;
                                return;
                            case 2:
                            case 11:
                                if (GameController.getLevel() == 14) {
                                    GameWorld.slideOffset = 0;
                                }
                                setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                                state = 4;
                                applyAnimation();
                                inputEnabled = false;
                                GameController.transitioning = true;
                                return;
                            // 4 keeps transitioning set without changing state, so the role stays
                            // at rest on it.
                            case 4:
                                GameController.transitioning = true;
                                return;
                            default:
                                // Any other ground under a standing role clears transitioning on
                                // each update.
                                GameController.transitioning = false;
                                return;
                        }
                    } else {
                        switch (sprite.probes[2][0]) {
                            case 2:
                            case 11:
                                if (GameController.getLevel() == 14) {
                                    GameWorld.slideOffset = 0;
                                }
                                setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                                state = 4;
                                applyAnimation();
                                inputEnabled = false;
                                GameController.transitioning = true;
                                return;
                            case 4:
                                GameController.transitioning = true;
                                return;
                            case 5:
                            case 6:
                            case 10:
                                switch (direction) {
                                    case 1:
                                        setSpritePosition(sprite.posX - 10, sprite.posY);
                                        setPose((byte) 0);
                                        moveLeftStep();
                                        break;
                                    case 2:
                                        setSpritePosition(sprite.posX + 10, sprite.posY);
                                        setPose((byte) 2);
                                        moveRightStep();
                                        break;
                                }
                                sliding = true;
                                state = 5;
                                applyAnimation();
                                facing = 0;
                                GameController.transitioning = true;
                                return;
                            default:
                                GameController.transitioning = false;
                                return;
                        }
                    }
                } else {
                    // A miss reporting -1 pins y to the rows times tileHeight line and stays in
                    // state 0; any other miss starts a fall in the same way as a code that is not
                    // ground.
                    if (sprite.probes[2][0] == -1) {
                        setSpritePosition(sprite.posX, (GameWorld.rows * GameWorld.tileHeight));
                        GameController.transitioning = true;
                        return;
                    }
                    switch (direction) {
                        case 1:
                            setSpritePosition(sprite.posX - 10, sprite.posY);
                            setPose((byte) 0);
                            moveLeftStep();
                            break;
                        case 2:
                            setSpritePosition(sprite.posX + 10, sprite.posY);
                            setPose((byte) 2);
                            moveRightStep();
                            break;
                    }
                    sliding = true;
                    state = 5;
                    applyAnimation();
                    facing = 0;
                    GameController.transitioning = true;
                    return;
                }
            }
            // Walking lives in updateWalking, which reads and writes the same shared fields and
            // can move state on to 3, 4 or 5.
            case 1:
                updateWalking();
                return;
            case 3: {
                frameCounter++;
                applyAnimation();
                // The == test needs the count to start at or below 10. beginLevelExit zeroes
                // frameCounter, so state 3 lasts exactly ten updates.
                if (frameCounter == 10) {
                    // When the count ends, input is enabled again, slideOffset and transitioning
                    // are cleared, ShiftGameCanvas.updateHighScore and saveScores run, the level
                    // number rises by one, the role returns to state 0, and
                    // GameController.setState(13) is called.
                    frameCounter = 0;
                    inputEnabled = true;
                    GameWorld.slideOffset = 0;
                    GameController.transitioning = false;
                    ShiftGameCanvas.updateHighScore();
                    ShiftGameCanvas.saveScores();
                    GameController.level++;
                    state = 0;
                    applyAnimation();
                    GameController.setState(13);
                }
                return;
            }
            // State 4 counts six updates, then restores input, slideOffset and transitioning and
            // calls GameController.stopAll. frameCounter may arrive non-zero: from 3 it fires
            // after three updates, from 5 at once, and from 6 or more it is zeroed on this call
            // and needs six more.
            case 4:
                frameCounter++;
                sprite.step();
                if (frameCounter == 6) {
                    frameCounter = 0;
                    inputEnabled = true;
                    GameWorld.slideOffset = 0;
                    GameController.transitioning = false;
                    GameController.stopAll();
                    return;
                }
                if (frameCounter <= 6) {
                    return;
                }
                frameCounter = 0;
                return;
        }
    }

    /**
     * Adds the offsets and keeps the sprite inside the 240 by 240 area. When getLeft reports 0 or
     * less, x is reset to a value chosen by state: 4 at rest, 8 walking, 5 jumping or falling.
     * When getRight reports 240 or more, it becomes 234, 233 or 236. States 3, 4 and 6 get no
     * horizontal correction, only one side is checked per call, and y is capped at 240 with no
     * check below 0.
     */
    private static void moveBy(int dx, int dy) {
        sprite.posX += dx;
        sprite.posY += dy;
        if (sprite.getLeft() <= 0) {
            switch (state) {
                case 0:
                    sprite.posX = 4;
                    break;
                case 1:
                    sprite.posX = 8;
                    break;
                case 2:
                case 5:
                    sprite.posX = 5;
                    break;
            }
        } else if (sprite.getRight() >= 240) {
            switch (state) {
                case 0:
                    sprite.posX = 234;
                    break;
                case 1:
                    sprite.posX = 233;
                    break;
                case 2:
                case 5:
                    sprite.posX = 236;
                    break;
            }
        }
        if (sprite.posY >= 240) {
            sprite.posY = 240;
        }
    }

    /**
     * One walking tick: a foot check that includes the level-exit codes, then a slowStep move
     * along facing through the three side probes, then a ground check with probeStep mode 1.
     * Ground that is not solid, or a miss other than -1, shifts the role 5 pixels along direction
     * and starts a fall, half the 10-pixel shift used from rest.
     */
    private void updateWalking() {
        sprite.step();
        // Walking uses the same foot table as rest, level-exit codes included, at the position
        // from before this update's step.
        if (sprite.probeFoot(GameWorld.boardView)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[0][0]) {
                    case 1:
                    case 7:
                        beginLevelExit();
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                    case 11:
                        switch (facing) {
                            case 1:
                                setSpritePosition(((sprite.probes[0][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                break;
                            case 2:
                                setSpritePosition((sprite.probes[0][1] * GameWorld.tileWidth - 7), sprite.posY);
                                break;
                        }
                        break;
                    case 3:
                        emitEvent();
                        break;
                }
            } else {
                switch (sprite.probes[0][0]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                    case 11:
                        switch (facing) {
                            case 1:
                                setSpritePosition(((sprite.probes[0][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                break;
                            case 2:
                                setSpritePosition((sprite.probes[0][1] * GameWorld.tileWidth - 7), sprite.posY);
                                break;
                        }
                        break;
                    case 5:
                        emitEvent();
                        break;
                    case 6:
                    case 10:
                        beginLevelExit();
                        break;
                }
            }
        }
        // With facing 0 the role does not move, but the snap pass for its direction still runs.
        switch (facing) {
            case 0:
                switch (direction) {
                    case 1:
                        setPose((byte) 0);
                        moveLeftStep();
                        break;
                    case 2:
                        setPose((byte) 2);
                        moveRightStep();
                        break;
                }
                break;
            // Heading 1 lowers x by slowStep through the right probes, with wallHitPassFive, so
            // posX 100 becomes 92 unless a wall snaps it; a blocking hit at column 6 with
            // tileWidth 16 sets x to 120. probeRightA is passed 1 rather than the current state.
            case 1: {
                setPose((byte) 0);
                wallHitPassFive = false;
                if (sprite.probeRightA(GameWorld.boardView, (byte) 1, slowStep)) {
                    if (!GameController.isPhaseFlag()) {
                        switch (sprite.probes[3][0]) {
                            case 1:
                            case 3:
                            case 7:
                                if (!wallHitPassFive) {
                                    moveBy(-slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                break;
                        }
                    } else {
                        switch (sprite.probes[3][0]) {
                            case 5:
                            case 6:
                            case 10:
                                if (!wallHitPassFive) {
                                    moveBy(-slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                break;
                        }
                    }
                    wallHitPassFive = true;
                }
                if (sprite.probeRightB(GameWorld.boardView, slowStep)) {
                    if (!GameController.isPhaseFlag()) {
                        switch (sprite.probes[6][0]) {
                            case 1:
                            case 3:
                            case 7:
                                if (!wallHitPassFive) {
                                    moveBy(-slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition(((sprite.probes[6][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                break;
                        }
                    } else {
                        switch (sprite.probes[6][0]) {
                            case 5:
                            case 6:
                            case 10:
                                if (!wallHitPassFive) {
                                    moveBy(-slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition(((sprite.probes[6][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                break;
                        }
                    }
                    wallHitPassFive = true;
                }
                if (sprite.probeRightC(GameWorld.boardView, slowStep)) {
                    if (!GameController.isPhaseFlag()) {
                        switch (sprite.probes[5][0]) {
                            case 1:
                            case 3:
                            case 7:
                                if (!wallHitPassFive) {
                                    moveBy(-slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition(((sprite.probes[5][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                break;
                        }
                    } else {
                        switch (sprite.probes[5][0]) {
                            case 5:
                            case 6:
                            case 10:
                                if (!wallHitPassFive) {
                                    moveBy(-slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition(((sprite.probes[5][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                                break;
                        }
                    }
                    wallHitPassFive = true;
                }
                // This plain step runs only when no probe hit.
                if (!wallHitPassFive) {
                    moveBy(-slowStep, 0);
                }
                break;
            }
            // Heading 2 raises x by slowStep through the left probes, with wallHitPassSix; a
            // blocking hit at column 10 with tileWidth 16 sets x to 153. probeLeftA is also passed
            // 1 here.
            case 2: {
                setPose((byte) 2);
                wallHitPassSix = false;
                if (sprite.probeLeftA(GameWorld.boardView, (byte) 1, slowStep)) {
                    if (!GameController.isPhaseFlag()) {
                        switch (sprite.probes[4][0]) {
                            case 1:
                            case 3:
                            case 7:
                                if (!wallHitPassSix) {
                                    moveBy(slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                                break;
                        }
                    } else {
                        switch (sprite.probes[4][0]) {
                            case 5:
                            case 6:
                            case 10:
                                if (!wallHitPassSix) {
                                    moveBy(slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                                break;
                        }
                    }
                    wallHitPassSix = true;
                }
                if (sprite.probeLeftB(GameWorld.boardView, slowStep)) {
                    if (!GameController.isPhaseFlag()) {
                        switch (sprite.probes[8][0]) {
                            case 1:
                            case 3:
                            case 7:
                                if (!wallHitPassSix) {
                                    moveBy(slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition((sprite.probes[8][1] * GameWorld.tileWidth - 7), sprite.posY);
                                break;
                        }
                    } else {
                        switch (sprite.probes[8][0]) {
                            case 5:
                            case 6:
                            case 10:
                                if (!wallHitPassSix) {
                                    moveBy(slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition((sprite.probes[8][1] * GameWorld.tileWidth - 7), sprite.posY);
                                break;
                        }
                    }
                    wallHitPassSix = true;
                }
                if (sprite.probeLeftC(GameWorld.boardView, slowStep)) {
                    if (!GameController.isPhaseFlag()) {
                        switch (sprite.probes[7][0]) {
                            case 1:
                            case 3:
                            case 7:
                                if (!wallHitPassSix) {
                                    moveBy(slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition((sprite.probes[7][1] * GameWorld.tileWidth - 7), sprite.posY);
                                break;
                        }
                    } else {
                        switch (sprite.probes[7][0]) {
                            case 5:
                            case 6:
                            case 10:
                                if (!wallHitPassSix) {
                                    moveBy(slowStep, 0);
                                }
                                break;
                            default:
                                setSpritePosition((sprite.probes[7][1] * GameWorld.tileWidth - 7), sprite.posY);
                                break;
                        }
                    }
                    wallHitPassSix = true;
                }
                if (!wallHitPassSix) {
                    moveBy(slowStep, 0);
                }
                break;
            }
        }
        // Ground check after the step, with probeStep mode 1. Outcomes follow the rest case,
        // except that the shift before a fall is 5 pixels and default ground does not clear
        // transitioning.
        if (sprite.probeStep(GameWorld.boardView, (byte) 1)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[2][0]) {
                    case 1:
                    case 3:
                    case 7:
                        switch (direction) {
                            case 1:
                                // The nudge comes before moveLeftStep or moveRightStep, so
                                // direction 2 at posX 100 gives 105 and the snap pass then checks
                                // 105.
                                setSpritePosition(sprite.posX - 5, sprite.posY);
                                setPose((byte) 0);
                                moveLeftStep();
                                break;
                            case 2:
                                setSpritePosition(sprite.posX + 5, sprite.posY);
                                setPose((byte) 2);
                                moveRightStep();
                                break;
                        }
                        sliding = true;
                        state = 5;
                        applyAnimation();
                        facing = 0;
                        GameController.transitioning = true;
                        return;
                    case 2:
                    case 11:
                        if (GameController.getLevel() == 14) {
                            GameWorld.slideOffset = 0;
                        }
                        setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                        state = 4;
                        applyAnimation();
                        inputEnabled = false;
                        GameController.transitioning = true;
                        return;
                    case 4:
                        GameController.transitioning = true;
                        return;
                    default:
                        // Unlike rest, default ground keeps transitioning set, so it stays true
                        // for as long as state 1 lasts on ground.
                        GameController.transitioning = true;
                        return;
                }
            } else {
                switch (sprite.probes[2][0]) {
                    case 2:
                    case 11:
                        if (GameController.getLevel() == 14) {
                            GameWorld.slideOffset = 0;
                        }
                        setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                        state = 4;
                        applyAnimation();
                        inputEnabled = false;
                        GameController.transitioning = true;
                        return;
                    case 4:
                        GameController.transitioning = true;
                        return;
                    case 5:
                    case 6:
                    case 10:
                        switch (direction) {
                            case 1:
                                setSpritePosition((sprite.posX - 5), sprite.posY);
                                setPose((byte) 0);
                                moveLeftStep();
                                break;
                            case 2:
                                setSpritePosition((sprite.posX + 5), sprite.posY);
                                setPose((byte) 2);
                                moveRightStep();
                                break;
                        }
                        sliding = true;
                        state = 5;
                        applyAnimation();
                        facing = 0;
                        GameController.transitioning = true;
                        return;
                    default:
                        GameController.transitioning = true;
                        return;
                }
            }
        } else {
            GameController.transitioning = true;
            if (sprite.probes[2][0] == -1) {
                setSpritePosition(sprite.posX, (GameWorld.rows * GameWorld.tileHeight));
                return;
            }
            switch (direction) {
                case 1:
                    setSpritePosition((sprite.posX - 5), sprite.posY);
                    setPose((byte) 0);
                    moveLeftStep();
                    break;
                case 2:
                    setSpritePosition((sprite.posX + 5), sprite.posY);
                    setPose((byte) 2);
                    moveRightStep();
                    break;
            }
            sliding = true;
            state = 5;
            applyAnimation();
            facing = 0;
        }
    }

    /**
     * Head check for jump frames 1 to 4, reading probes row 1. Codes that are not ground let the
     * jump pass, 2 and 11 end it in state 4 snapped to the probed row, and anything else is
     * treated as a ceiling. A miss only sets transitioning.
     */
    private void updateJump() {
        if (sprite.probeHead(GameWorld.boardView)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[1][0]) {
                    case 1:
                    case 3:
                    case 7:
                        GameController.transitioning = true;
                        return;
                    case 2:
                    case 11:
                        if (GameController.getLevel() == 14) {
                            GameWorld.slideOffset = 0;
                        }
                        // 2 and 11 at the head snap y to the probed row itself, not two rows below
                        // as the ceiling case does, and zeroing frameCounter gives state 4 its
                        // full six updates.
                        setSpritePosition(sprite.posX, (sprite.probes[1][2] * GameWorld.tileHeight));
                        frameCounter = 0;
                        state = 4;
                        applyAnimation();
                        inputEnabled = false;
                        GameController.transitioning = true;
                        jumping = false;
                        return;
                    default:
                        // Head bump: push below the ceiling and cut the jump short
                        int oldY = sprite.posY;
                        // The role is set two rows below the probed ceiling row. With probes[1][2]
                        // at 3 and a tileHeight of 16, the new y is (3 + 2) * 16 = 80.
                        setSpritePosition(sprite.posX, ((sprite.probes[1][2] + 2) * GameWorld.tileHeight));
                        // offsetY records how far the snap moved the role, so a move from y 70 to
                        // 80 stores 10.
                        offsetY = sprite.posY - oldY;
                        // Reflecting the counter about 7.5 puts it above 7: a bump at frame 2
                        // gives 13, so the next update takes the landing branch instead of
                        // finishing the arc. Frames 1 to 4 give 14 down to 11.
                        frameCounter = 15 - frameCounter;
                        pendingShift = true;
                        return;
                }
            } else {
                // Under the phase flag 5, 6 and 10 pass instead of 1, 3 and 7; the rest matches
                // the normal branch.
                switch (sprite.probes[1][0]) {
                    case 2:
                    case 11:
                        if (GameController.getLevel() == 14) {
                            GameWorld.slideOffset = 0;
                        }
                        setSpritePosition(sprite.posX, (sprite.probes[1][2] * GameWorld.tileHeight));
                        frameCounter = 0;
                        state = 4;
                        applyAnimation();
                        inputEnabled = false;
                        GameController.transitioning = true;
                        jumping = false;
                        return;
                    case 5:
                    case 6:
                    case 10:
                        GameController.transitioning = true;
                        return;
                    default:
                        int oldY = sprite.posY;
                        setSpritePosition(sprite.posX, ((sprite.probes[1][2] + 2) * GameWorld.tileHeight));
                        offsetY = sprite.posY - oldY;
                        frameCounter = 15 - frameCounter;
                        pendingShift = true;
                        return;
                }
            }
        } else {
            // No head hit, so the jump continues and only transitioning is set.
            GameController.transitioning = true;
            return;
        }
    }

    /**
     * Ground check for jump frames 4 to 7 with probeStep mode 2. On ground it ends the jump,
     * zeroing frameCounter and jumping so that the next update runs the state switch, and picks
     * state 0 or 1 by facing. Codes that are not ground, and misses other than -1, only set
     * transitioning, so the arc goes on.
     */
    private void updateSlide() {
        if (sprite.probeStep(GameWorld.boardView, (byte) 2)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[2][0]) {
                    case 1:
                    case 3:
                    case 7:
                        GameController.transitioning = true;
                        return;
                    case 2:
                    case 11:
                        if (GameController.getLevel() == 14) {
                            GameWorld.slideOffset = 0;
                        }
                        // Zeroing frameCounter before state 4 begins means its countdown runs the
                        // full six updates.
                        setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                        frameCounter = 0;
                        state = 4;
                        applyAnimation();
                        inputEnabled = false;
                        GameController.transitioning = true;
                        jumping = false;
                        return;
                    // 4 lands like other ground, but transitioning stays set even with facing 0.
                    case 4:
                        setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                        frameCounter = 0;
                        jumping = false;
                        GameController.transitioning = true;
                        switch (facing) {
                            case 0:
                                state = 0;
                                applyAnimation();
                                return;
                            case 1:
                                state = 1;
                                applyAnimation();
                                return;
                            case 2:
                                state = 1;
                                applyAnimation();
                                break;
                        }
                        return;
                    default:
                        // Default ground lands the jump, with the state following facing as in
                        // update's landing branch.
                        setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                        frameCounter = 0;
                        jumping = false;
                        switch (facing) {
                            case 0:
                                state = 0;
                                applyAnimation();
                                GameController.transitioning = false;
                                return;
                            case 1:
                                state = 1;
                                applyAnimation();
                                GameController.transitioning = true;
                                break;
                            case 2:
                                state = 1;
                                applyAnimation();
                                GameController.transitioning = true;
                                break;
                        }
                        return;
                }
            } else {
                switch (sprite.probes[2][0]) {
                    case 2:
                    case 11:
                        if (GameController.getLevel() == 14) {
                            GameWorld.slideOffset = 0;
                        }
                        setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                        frameCounter = 0;
                        state = 4;
                        applyAnimation();
                        inputEnabled = false;
                        GameController.transitioning = true;
                        jumping = false;
                        return;
                    case 4:
                        setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                        frameCounter = 0;
                        jumping = false;
                        GameController.transitioning = true;
                        switch (facing) {
                            case 0:
                                state = 0;
                                applyAnimation();
                                return;
                            case 1:
                                state = 1;
                                applyAnimation();
                                return;
                            case 2:
                                state = 1;
                                applyAnimation();
                                break;
                        }
                        return;
                    case 5:
                    case 6:
                    case 10:
                        GameController.transitioning = true;
                        return;
                    default:
                        setSpritePosition(sprite.posX, (sprite.probes[2][2] * GameWorld.tileHeight));
                        frameCounter = 0;
                        jumping = false;
                        switch (facing) {
                            case 0:
                                state = 0;
                                applyAnimation();
                                GameController.transitioning = false;
                                return;
                            case 1:
                                state = 1;
                                applyAnimation();
                                GameController.transitioning = true;
                                break;
                            case 2:
                                state = 1;
                                applyAnimation();
                                GameController.transitioning = true;
                                break;
                        }
                        return;
                }
            }
        } else if (sprite.probes[2][0] == -1) {
            setSpritePosition(sprite.posX, (GameWorld.rows * GameWorld.tileHeight));
            frameCounter = 0;
            jumping = false;
            GameController.transitioning = true;
            switch (facing) {
                case 0:
                    state = 0;
                    applyAnimation();
                    return;
                case 1:
                    state = 1;
                    applyAnimation();
                    return;
                case 2:
                    state = 1;
                    applyAnimation();
                    break;
            }
        } else {
            // A miss other than -1 lets the arc continue.
            GameController.transitioning = true;
        }
    }

    /**
     * Snap-only pass over the three right probes at slowStep distance. Blocking codes push x past
     * the probed column, so column 4 with tileWidth 16 gives 88; passable ones do nothing, and
     * nothing here moves the role. It runs for facing 0 with direction 1, both passes run while
     * falling with facing 0, and it follows the shifts into a fall.
     */
    private void moveLeftStep() {
        if (sprite.probeRightA(GameWorld.boardView, state, slowStep)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[3][0]) {
                    case 1:
                    case 3:
                    case 7:
                        break;
                    default:
                        setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                        break;
                }
            } else {
                switch (sprite.probes[3][0]) {
                    case 5:
                    case 6:
                    case 10:
                        break;
                    default:
                        setSpritePosition(((sprite.probes[3][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                        break;
                }
            }
        }
        if (sprite.probeRightB(GameWorld.boardView, slowStep)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[6][0]) {
                    case 1:
                    case 3:
                    case 7:
                        break;
                    default:
                        setSpritePosition(((sprite.probes[6][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                        break;
                }
            } else {
                switch (sprite.probes[6][0]) {
                    case 5:
                    case 6:
                    case 10:
                        break;
                    default:
                        setSpritePosition(((sprite.probes[6][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                        break;
                }
            }
        }
        if (sprite.probeRightC(GameWorld.boardView, slowStep)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[5][0]) {
                    case 1:
                    case 3:
                    case 7:
                        return;
                    default:
                        setSpritePosition(((sprite.probes[5][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                        return;
                }
            } else {
                switch (sprite.probes[5][0]) {
                    case 5:
                    case 6:
                    case 10:
                        return;
                    default:
                        setSpritePosition(((sprite.probes[5][1] + 1) * GameWorld.tileWidth + 8), sprite.posY);
                        return;
                }
            }
        }
    }

    /**
     * Counterpart over the three left probes, snapping x to the column times tileWidth minus 7, so
     * column 2 with tileWidth 16 gives 25.
     */
    private void moveRightStep() {
        if (sprite.probeLeftA(GameWorld.boardView, state, slowStep)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[4][0]) {
                    case 1:
                    case 3:
                    case 7:
                        break;
                    default:
                        setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                        break;
                }
            } else {
                switch (sprite.probes[4][0]) {
                    case 5:
                    case 6:
                    case 10:
                        break;
                    default:
                        setSpritePosition((sprite.probes[4][1] * GameWorld.tileWidth - 7), sprite.posY);
                        break;
                }
            }
        }
        if (sprite.probeLeftB(GameWorld.boardView, slowStep)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[8][0]) {
                    case 1:
                    case 3:
                    case 7:
                        break;
                    default:
                        setSpritePosition((sprite.probes[8][1] * GameWorld.tileWidth - 7), sprite.posY);
                        break;
                }
            } else {
                switch (sprite.probes[8][0]) {
                    case 5:
                    case 6:
                    case 10:
                        break;
                    default:
                        setSpritePosition((sprite.probes[8][1] * GameWorld.tileWidth - 7), sprite.posY);
                        break;
                }
            }
        }
        if (sprite.probeLeftC(GameWorld.boardView, slowStep)) {
            if (!GameController.isPhaseFlag()) {
                switch (sprite.probes[7][0]) {
                    case 1:
                    case 3:
                    case 7:
                        return;
                    default:
                        setSpritePosition((sprite.probes[7][1] * GameWorld.tileWidth - 7), sprite.posY);
                        return;
                }
            } else {
                switch (sprite.probes[7][0]) {
                    case 5:
                    case 6:
                    case 10:
                        return;
                    default:
                        setSpritePosition((sprite.probes[7][1] * GameWorld.tileWidth - 7), sprite.posY);
                        return;
                }
            }
        }
    }

    /**
     * Hands the foot probe's column and row to GameWorld.applyPendingMove, passing 3 normally and
     * 5 under the phase flag, the same code that led callers here. When GameWorld.pendingMoves is
     * null nothing happens. Otherwise probes[0][0] is zeroed afterwards, and inputEnabled ends
     * true even if it was false on entry.
     */
    private static void emitEvent() {
        if (GameWorld.pendingMoves != null) {
            inputEnabled = false;
            if (!GameController.isPhaseFlag()) {
                GameWorld.applyPendingMove(3, sprite.probes[0][1], sprite.probes[0][2]);
            } else {
                GameWorld.applyPendingMove(5, sprite.probes[0][1], sprite.probes[0][2]);
            }
            sprite.probes[0][0] = 0;
            inputEnabled = true;
        }
    }

    /**
     * Freezes input and enters state 3, the level exit. A counter above 0 is zeroed so that state
     * 3's countdown runs exactly ten updates. On level 14, slideOffset is cleared as well.
     */
    private void beginLevelExit() {
        inputEnabled = false;
        GameController.transitioning = true;
        if (frameCounter > 0) {
            frameCounter = 0;
        }
        if (GameController.getLevel() == 14) {
            GameWorld.slideOffset = 0;
        }
        state = 3;
        applyAnimation();
    }

    /**
     * Draws the role's current frame part by part, anchored at posX and posY. In frameData, slot 1
     * of the frame's row holds the part count, and parts start at slot 8 as four ints each: image
     * index, x offset, y offset and transform. Flipped sprites draw each part from its own image
     * in frameImages, while others cut a rectangle from sheet using frameRects. Parts outside the
     * clip rectangle are skipped through AnimatedSprite.overlaps.
     */
    public static void paint(Graphics g) {
        short poseMode;
        if (g == null) {
            throw new NullPointerException();
        }
        // An invisible sprite draws no frame, but the pass image still shows in state 3.
        if (!sprite.visible) {
            if (state == 3) {
                g.drawImage(ImageAssets.pass, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
        // drawX and drawY are the anchor that every part offset is added to; they are locals,
        // separate from GameWorld.drawX.
        int drawX = sprite.posX, drawY = sprite.posY;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // poseMode 0 draws parts as authored. Any other value remaps each part's position and
        // combines its transform through PermutationTables.permutations[trans][poseMode].
        if ((poseMode = sprite.poses[sprite.currentPose][3]) == 0) {
            // currentFrame selects the row of frameData to draw.
            int index = sprite.currentFrame();
            int partCount = sprite.frameData[index][1];
            int partIdx = 8;
            for (int i = 0; i < partCount; i++) {
                if (sprite.flipped) {
                    int imgIdx = sprite.frameData[index][partIdx];
                    int tx = drawX + sprite.frameData[index][partIdx + 1];
                    int ty = drawY + sprite.frameData[index][partIdx + 2];
                    int trans = sprite.frameData[index][partIdx + 3];
                    int srcX = 0, srcY = 0;
                    int width = sprite.frameImages[imgIdx].getWidth();
                    int height = sprite.frameImages[imgIdx].getHeight();
                    // The flipped path draws the whole image at imgIdx from frameImages, so srcX
                    // and srcY stay 0 and the size comes from the image.
                    if (AnimatedSprite.overlaps(tx, ty, width, height, clipX, clipY, clipW, clipH)) {
                        AnimatedSprite.drawFrame(g, sprite.frameImages[imgIdx], srcX, srcY, width, height, trans, tx, ty, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    int imgIdx = sprite.frameData[index][partIdx];
                    int tx = drawX + sprite.frameData[index][partIdx + 1];
                    int ty = drawY + sprite.frameData[index][partIdx + 2];
                    int trans = sprite.frameData[index][partIdx + 3];
                    // The unflipped path cuts its part out of sheet with the rectangle stored in
                    // frameRects.
                    int srcX = sprite.frameRects[imgIdx][0];
                    int srcY = sprite.frameRects[imgIdx][1];
                    int width = sprite.frameRects[imgIdx][2];
                    int height = sprite.frameRects[imgIdx][3];
                    if (AnimatedSprite.overlaps(tx, ty, width, height, clipX, clipY, clipW, clipH)) {
                        AnimatedSprite.drawFrame(g, sprite.sheet, srcX, srcY, width, height, trans, tx, ty, Graphics.TOP | Graphics.LEFT);
                    }
                }
                partIdx += 4;
            }
        } else {
            int index = sprite.currentFrame();
            int partCount = sprite.frameData[index][1];
            int partIdx = 8;
            for (int i = 0; i < partCount; i++) {
                if (sprite.flipped) {
                    int imgIdx = sprite.frameData[index][partIdx];
                    int tx = drawX + sprite.frameData[index][partIdx + 1];
                    int ty = drawY + sprite.frameData[index][partIdx + 2];
                    int trans = sprite.frameData[index][partIdx + 3];
                    int srcX = 0, srcY = 0;
                    int width = sprite.frameImages[imgIdx].getWidth();
                    int height = sprite.frameImages[imgIdx].getHeight();
                    // tw and th are drawX minus tx and drawY minus ty, the part's offset from the
                    // anchor with its sign reversed.
                    int tw = drawX - tx;
                    int th = drawY - ty;
                    trans = PermutationTables.permutations[trans][poseMode];
                    // Each mode moves the part's box to where its pixels land after the transform.
                    // Mode 2 mirrors across the vertical line through drawX: with drawX 100, an
                    // offset of 4 and width 10, the part spans 104 to 114, tw is -4, and tx
                    // becomes 100 - (10 - (-4)) = 86, spanning 86 to 96. Mode 1 does the same
                    // vertically, mode 3 does both, and modes 4 to 7 swap the axes.
                    switch (poseMode) {
                        case 1:
                            ty = drawY - (height - th);
                            break;
                        case 2:
                            tx = drawX - (width - tw);
                            break;
                        case 3:
                            tx = drawX - (width - tw);
                            ty = drawY - (height - th);
                            break;
                        case 4:
                            tx = drawX - th;
                            ty = drawY - tw;
                            break;
                        case 5:
                            tx = drawX - (height - th);
                            ty = drawY - tw;
                            break;
                        case 6:
                            tx = drawX - th;
                            ty = drawY - (width - tw);
                            break;
                        case 7:
                            tx = drawX - (height - th);
                            ty = drawY - (width - tw);
                            break;
                    }
                    if (AnimatedSprite.overlaps(tx, ty, width, height, clipX, clipY, clipW, clipH)) {
                        AnimatedSprite.drawFrame(g, sprite.frameImages[imgIdx], srcX, srcY, width, height, trans, tx, ty, Graphics.TOP | Graphics.LEFT);
                    }
                    partIdx += 4;
                } else {
                    // The sheet path repeats the same remapping, using the width and height taken
                    // from frameRects.
                    int imgIdx = sprite.frameData[index][partIdx];
                    int tx = drawX + sprite.frameData[index][partIdx + 1];
                    int ty = drawY + sprite.frameData[index][partIdx + 2];
                    int trans = sprite.frameData[index][partIdx + 3];
                    int srcX = sprite.frameRects[imgIdx][0];
                    int srcY = sprite.frameRects[imgIdx][1];
                    int width = sprite.frameRects[imgIdx][2];
                    int height = sprite.frameRects[imgIdx][3];
                    int tw = drawX - tx;
                    int th = drawY - ty;
                    trans = PermutationTables.permutations[trans][poseMode];
                    switch (poseMode) {
                        case 1:
                            ty = drawY - (height - th);
                            break;
                        case 2:
                            tx = drawX - (width - tw);
                            break;
                        case 3:
                            tx = drawX - (width - tw);
                            ty = drawY - (height - th);
                            break;
                        case 4:
                            tx = drawX - th;
                            ty = drawY - tw;
                            break;
                        case 5:
                            tx = drawX - (height - th);
                            ty = drawY - tw;
                            break;
                        case 6:
                            tx = drawX - th;
                            ty = drawY - (width - tw);
                            break;
                        case 7:
                            tx = drawX - (height - th);
                            ty = drawY - (width - tw);
                            break;
                    }
                    if (AnimatedSprite.overlaps(tx, ty, width, height, clipX, clipY, clipW, clipH)) {
                        AnimatedSprite.drawFrame(g, sprite.sheet, srcX, srcY, width, height, trans, tx, ty, Graphics.TOP | Graphics.LEFT);
                    }
                    partIdx += 4;
                }
            }
        }
        // The pass image is centred at (120, 120), the middle of the 240 by 240 area, and drawn
        // over the role.
        if (state == 3) {
            g.drawImage(ImageAssets.pass, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
