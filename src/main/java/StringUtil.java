/**
 * @(#)StringUtil.java
 *
 * Shift.midlet
 *
 * String helpers that CLDC does not provide.
 */
public final class StringUtil {

    /**
     * Index of the last c in s, or -1 when s holds none. With ignoreCase true, letters compare
     * without case, so 'A' finds 'a'.
     */
    public static int lastIndexOf(String s, char c, boolean ignoreCase) {
        for (int i = s.length() - 1; i >= 0; i--) {
            char ch = s.charAt(i);
            if (ch == c || (ignoreCase
                    && Character.toLowerCase(ch) == Character.toLowerCase(c))) {
                return i;
            }
        }
        return -1;
    }
}
