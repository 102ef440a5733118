/**
 * @(#)AnyFlagCache.java
 *
 * Shift.midlet
 *
 * Checks and clears single bits of the key state held in ShiftGameCanvas.keys.
 */

public final class AnyFlagCache {
    
    /**
     * Result of the last anyFlagSet call. It is shared static state that every call rewrites.
     */
    private static boolean cached;
    
    /**
     * Each isBitN only reads bit N of ShiftGameCanvas.keys, where bit N has the value 1 << N (bit
     * 15 is 32768), so calling it never changes the key state.
     */
    public static final boolean isBit15() {
        if(((ShiftGameCanvas.keys & (1 << 15)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each clearBitN clears only bit N and leaves every other bit as it was. Clearing a bit that
     * is already clear has no effect.
     */
    public static final void clearBit15() {
        ShiftGameCanvas.keys &= ~(1 << 15);
    }

    public static final boolean isBit14() {
        if(((ShiftGameCanvas.keys & (1 << 14)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearBit14() {
        ShiftGameCanvas.keys &= ~(1 << 14);
    }

    public static final boolean isBit13() {
        if(((ShiftGameCanvas.keys & (1 << 13)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearBit13() {
        ShiftGameCanvas.keys &= ~(1 << 13);
    }

    public static final boolean isBit12() {
        if(((ShiftGameCanvas.keys & (1 << 12)) != 0)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static final boolean isBit7() {
        if(((ShiftGameCanvas.keys & (1 << 7)) != 0)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static final boolean isBit11() {
        if(((ShiftGameCanvas.keys & (1 << 11)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearBit12() {
        ShiftGameCanvas.keys &= ~(1 << 12);
    }

    public static final boolean isBit10() {
        if(((ShiftGameCanvas.keys & (1 << 10)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearBit10() {
        ShiftGameCanvas.keys &= ~(1 << 10);
    }

    public static final boolean isBit9() {
        if(((ShiftGameCanvas.keys & (1 << 9)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearBit9() {
        ShiftGameCanvas.keys &= ~(1 << 9);
    }

    public static final boolean isBit8() {
        if(((ShiftGameCanvas.keys & (1 << 8)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearBit8() {
        ShiftGameCanvas.keys &= ~(1 << 8);
    }

    public static final boolean isBit0() {
        if(((ShiftGameCanvas.keys & (1 << 0)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isBit1() {
        if(((ShiftGameCanvas.keys & (1 << 1)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isBit2() {
        if(((ShiftGameCanvas.keys & (1 << 2)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearBit2() {
        ShiftGameCanvas.keys &= ~(1 << 2);
    }

    public static final boolean isBit3() {
        if(((ShiftGameCanvas.keys & (1 << 3)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isBit4() {
        if(((ShiftGameCanvas.keys & (1 << 4)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final void clearBit4() {
        ShiftGameCanvas.keys &= ~(1 << 4);
    }

    public static final boolean isBit6() {
        if(((ShiftGameCanvas.keys & (1 << 6)) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isBit5() {
        if(((ShiftGameCanvas.keys & (1 << 5)) != 0)) {
            return true;
        } else {
            return false;
        }
    }
    
    //<editor-fold defaultstate="collapsed" desc=" Cache flags "> 
    public static final boolean anyFlagSet() {
        // Reports whether any of bits 0 to 15 is set. Bits 16 and above are never checked. The
        // checks stop at the first set bit, so their order changes only how many reads are done,
        // never the result. With keys equal to 0, all sixteen bits are read and the result is
        // false. No bit is cleared here.
        cached = isBit14();
        if (!cached) {
            cached = isBit13();
        }
        if (!cached) {
            cached = isBit9();
        }
        if (!cached) {
            cached = isBit10();
        }
        if (!cached) { 
            cached = isBit15();
        }
        if (!cached) {
            cached = isBit12();
        }
        if (!cached) {
            cached = isBit8();
        }
        if (!cached) {
            cached = isBit4();
        }
        if (!cached) {
            cached = isBit0();
        }
        if (!cached) {
            cached = isBit1();
        }
        if (!cached) {
            cached = isBit2();
        }
        if (!cached) {
            cached = isBit3();
        }
        if (!cached) {
            cached = isBit6();
        }
        if (!cached) {
            cached = isBit5();
        }
        if (!cached) {
            cached = isBit7();
        }
        if (!cached) {
            cached = isBit11();
        }

        return cached;
    }
    //</editor-fold>
}
