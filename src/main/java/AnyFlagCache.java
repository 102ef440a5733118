/**
 * @(#)AnyFlagCache.java
 *
 * Shift.midlet
 *
 * Checks and clears single bits of the key state held in ShiftGameCanvas.keys.
 */

public final class AnyFlagCache {
    
    /**
     * Result of the last isAnyKeyPressed call. It is shared static state that every call rewrites.
     */
    private static boolean cached;
    
    /**
     * Each isXPressed only reads the bit of ShiftGameCanvas.keys that keyPressed sets for key X
     * (bit 15, value 32768, for up), so calling it never changes the key state.
     */
    public static final boolean isUpPressed() {
        // The mask keeps the bit at its own weight (32768, not 1), so the test compares against
        // zero rather than against one.
        if(((ShiftGameCanvas.keys & (1 << 15)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each clearX clears only the bit of key X and leaves every other bit as it was. Clearing a
     * bit that is already clear has no effect.
     */
    public static final void clearUp() {
        // With keys = 0x8400 (up and fire held), ANDing with ~0x8000 leaves 0x0400, so fire stays
        // pressed.
        ShiftGameCanvas.keys &= ~(1 << 15);
    }

    /**
     * Down is bit 14 (16384), one below up; the four direction keys take bits 15 to 12.
     */
    public static final boolean isDownPressed() {
        if(((ShiftGameCanvas.keys & (1 << 14)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearDown() {
        ShiftGameCanvas.keys &= ~(1 << 14);
    }

    /**
     * Left is bit 13 (8192).
     */
    public static final boolean isLeftPressed() {
        if(((ShiftGameCanvas.keys & (1 << 13)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearLeft() {
        ShiftGameCanvas.keys &= ~(1 << 13);
    }

    /**
     * Right is bit 12 (4096), the lowest of the four direction bits.
     */
    public static final boolean isRightPressed() {
        if(((ShiftGameCanvas.keys & (1 << 12)) != 0)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The clear key is bit 7 (128), just below the two soft keys and above pound.
     */
    public static final boolean isClearKeyPressed() {
        if(((ShiftGameCanvas.keys & (1 << 7)) != 0)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Back is bit 11 (2048), just above fire.
     */
    public static final boolean isBackKeyPressed() {
        if(((ShiftGameCanvas.keys & (1 << 11)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearRight() {
        ShiftGameCanvas.keys &= ~(1 << 12);
    }

    /**
     * Fire is bit 10 (1024); with keys = 0x0400 this returns true and every direction test returns
     * false.
     */
    public static final boolean isFirePressed() {
        if(((ShiftGameCanvas.keys & (1 << 10)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearFire() {
        ShiftGameCanvas.keys &= ~(1 << 10);
    }

    /**
     * The left soft key is bit 9 (512) and the right soft key is bit 8, so both soft keys fill the
     * second byte's low end.
     */
    public static final boolean isLeftSoftPressed() {
        if(((ShiftGameCanvas.keys & (1 << 9)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearLeftSoft() {
        ShiftGameCanvas.keys &= ~(1 << 9);
    }

    public static final boolean isRightSoftPressed() {
        if(((ShiftGameCanvas.keys & (1 << 8)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearRightSoft() {
        ShiftGameCanvas.keys &= ~(1 << 8);
    }

    /**
     * The digit keys take the lowest bits: 1 is bit 0, 3 is bit 1, 7 is bit 2, 9 is bit 3 and 0 is
     * bit 4.
     */
    public static final boolean isKey1Pressed() {
        if(((ShiftGameCanvas.keys & (1 << 0)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isKey3Pressed() {
        if(((ShiftGameCanvas.keys & (1 << 1)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isKey7Pressed() {
        if(((ShiftGameCanvas.keys & (1 << 2)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearKey7() {
        ShiftGameCanvas.keys &= ~(1 << 2);
    }

    public static final boolean isKey9Pressed() {
        if(((ShiftGameCanvas.keys & (1 << 3)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isKey0Pressed() {
        if(((ShiftGameCanvas.keys & (1 << 4)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearKey0() {
        ShiftGameCanvas.keys &= ~(1 << 4);
    }

    /**
     * Pound is bit 6 (64), one above star at bit 5 (32).
     */
    public static final boolean isPoundPressed() {
        if(((ShiftGameCanvas.keys & (1 << 6)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isStarPressed() {
        if(((ShiftGameCanvas.keys & (1 << 5)) != 0)) {
            return true;
        } else {
            return false;
        }
    }
    
    //<editor-fold defaultstate="collapsed" desc=" Cache flags "> 
    public static final boolean isAnyKeyPressed() {
        // Each later test runs only while cached is still false, so the chain stops at the first
        // held key. Down is tested first and back last. The sixteen tests cover bits 0 to 15 once
        // each, so the result matches (keys & 0xFFFF) != 0, and bits above 15 are ignored.
        // Example: keys = 0x0400 fails the down, left and left soft tests and turns true at fire.
        cached = isDownPressed();
        if (!cached) {
            cached = isLeftPressed();
        }
        if (!cached) {
            cached = isLeftSoftPressed();
        }
        if (!cached) {
            cached = isFirePressed();
        }
        if (!cached) { 
            cached = isUpPressed();
        }
        if (!cached) {
            cached = isRightPressed();
        }
        if (!cached) {
            cached = isRightSoftPressed();
        }
        if (!cached) {
            cached = isKey0Pressed();
        }
        if (!cached) {
            cached = isKey1Pressed();
        }
        if (!cached) {
            cached = isKey3Pressed();
        }
        if (!cached) {
            cached = isKey7Pressed();
        }
        if (!cached) {
            cached = isKey9Pressed();
        }
        if (!cached) {
            cached = isPoundPressed();
        }
        if (!cached) {
            cached = isStarPressed();
        }
        if (!cached) {
            cached = isClearKeyPressed();
        }
        if (!cached) {
            cached = isBackKeyPressed();
        }

        // The value also stays in the static field until the next call overwrites it, so every
        // caller shares this one result.
        return cached;
    }
    //</editor-fold>
}
