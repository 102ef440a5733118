import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts ShiftMidlet once in MicroEmulator headless, gives keys to its canvas as the
 * phone does and reads the game's own state.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, KEY0 = 48, KEY3 = 51, KEY7 = 55;

    interface Condition {
        boolean holds() throws Exception;
    }

    static ShiftGameCanvas canvas;

    static synchronized void start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "ShiftMidlet"});
            waitFor(() -> get(ShiftMidlet.class, "canvas") != null, 5000);
            canvas = (ShiftGameCanvas) get(ShiftMidlet.class, "canvas");
        }
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static int screen() throws Exception {
        return (Integer) get(ShiftGameCanvas.class, "state");
    }

    static AnimatedSprite role() throws Exception {
        return (AnimatedSprite) get(RolePlayerController.class, "sprite");
    }

    static boolean flag(String name) throws Exception {
        return (Boolean) get(RolePlayerController.class, name);
    }

    static boolean atRest() throws Exception {
        return (Byte) get(RolePlayerController.class, "state") == 0 && !flag("jumping")
                && !flag("sliding");
    }

    /** Presses each key in turn until the game has taken it (at most a second). */
    static void tap(int... keys) throws InterruptedException {
        for (int key : keys) {
            int before = ShiftGameCanvas.keys;
            canvas.keyPressed(key);
            int bit = ShiftGameCanvas.keys & ~before;
            long end = System.currentTimeMillis() + 1000;
            while ((ShiftGameCanvas.keys & bit) != 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            canvas.keyReleased(key);
            Thread.sleep(50);
        }
    }

    /** Waits through the start until the main menu, leaving the sound prompt with the soft key. */
    static void toMenu(int softKey) throws Exception {
        start();
        waitFor(() -> screen() == -2, 20000);
        tap(softKey);
        waitFor(() -> screen() == -1, 2000);
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /** Plays steps, then holds their last direction until the level is passed. */
    static void play(String script) throws Exception {
        int level = GameController.level;
        int held = steps(script);
        waitFor(() -> GameController.level != level, 8000);
        if (held != 0) {
            canvas.keyReleased(held);
        }
    }

    /**
     * Plays a script of steps: R or L holds that direction and N lets go; >x and <x wait until the
     * role's x passes x; U jumps; S shifts; . waits until the role rests. Returns the key held.
     */
    static int steps(String script) throws Exception {
        int held = 0;
        for (String step : script.split(" ")) {
            char c = step.charAt(0);
            if (c == 'R' || c == 'L' || c == 'N') {
                if (held != 0) {
                    canvas.keyReleased(held);
                }
                held = c == 'R' ? RIGHT : c == 'L' ? LEFT : 0;
                if (held != 0) {
                    canvas.keyPressed(held);
                }
            } else if (c == '>' || c == '<') {
                int x = Integer.parseInt(step.substring(1));
                waitFor(() -> c == '>' ? role().posX >= x : role().posX <= x, 8000);
            } else if (c == 'U') {
                canvas.keyPressed(UP);
                waitFor(() -> flag("jumping"), 2000);
                canvas.keyReleased(UP);
                waitFor(() -> !flag("jumping"), 2000);
            } else if (c == 'S') {
                boolean phase = GameController.isPhaseFlag();
                tap(KEY0);
                waitFor(() -> GameController.isPhaseFlag() != phase && GameController.state == 8, 4000);
            } else if (c == '.') {
                waitFor(Phone::atRest, 8000);
            }
        }
        return held;
    }
}
