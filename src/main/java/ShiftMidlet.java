import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * @(#)ShiftMidlet.java
 *
 * Shift.midlet
 *
 * MIDlet that starts the Shift's game canvas.
 *
 */

public class ShiftMidlet extends MIDlet {
    // holds display instance and game canvas
    private static Display display;
    /**
     * Both references are static, so every instance shares them and each constructor call replaces
     * them.
     */
    private static ShiftGameCanvas canvas;

    /**
     * Creates a new instance of ShiftMidlet class.
     */
    public ShiftMidlet() {
        // get the display reference
        this.display = Display.getDisplay(this);

        // create the game canvas
        this.canvas = new ShiftGameCanvas(this);
    }

    /**
     * Set current game canvas to display.
     */
    protected void startApp() {
        // start game
        this.display.setCurrent(this.canvas);
    }

    /**
     * Pause game canvas.
     */
    protected void pauseApp() {
        // Pausing is passed straight to the canvas's hideNotify, so the canvas handles a pause the
        // same way it handles being hidden.
        this.canvas.hideNotify();
    }

    /**
     * Destroy application.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    /**
     * Clean up code and close application (exit).
     */
    public final void exitApp() {
        try {
            // Cleanup runs before notifyDestroyed. A refusal from destroyApp is only printed, and
            // the exit still goes ahead.
            destroyApp(false);
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
        notifyDestroyed();
    }
}
