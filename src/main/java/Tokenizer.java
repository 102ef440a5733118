import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * @(#) Tokenizer.java 
 *
 * Shift.midlet
 *
 * Provides a text tokenizer implementation that serves to retrieve the individual
 * tokens present in a given data entry.
 */
public final class Tokenizer implements Enumeration {
    //<editor-fold defaultstate="collapsed" desc=" Fields "> 
    private int position = 0;
    /**
     * Start of the next token as found by hasMoreTokens. A value of -1 means nextToken must skip
     * delimiters itself.
     */
    private int tokenEnd = -1;
    private int length;
    private String text;
    private String delimiters;
    private boolean hasPending = false;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Constructor "> 
    /** 
     * Create new instance of a Tokenizer class.
     */
    public Tokenizer(String text, String delimiters) {
        // A null text fails here at length() with a NullPointerException.
        this.text = text;
        // Pre-calculate length
        length = text.length();
        // Store delimiters
        this.delimiters = delimiters;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Skip delimiters "> 
    private int skipDelimiters(int startPos) {
        // Each character of delimiters is a separate delimiter, so "|#" splits on either one.
        if (delimiters == null) {
            throw new NullPointerException();
        }
        int position = startPos;

        // Runs of adjacent delimiters are skipped together, so empty tokens are never returned:
        // "3||4" gives "3" and "4".
        while (position < length) {
            char c = text.charAt(position);

            if ((delimiters.indexOf(c)) < 0) {
                break;
            }

            //skip the delimiter.
            position++;
        }

        return position;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Get next delimiter position "> 
    private int scanToken(int startPos) {
        int position = startPos;

        while (position < length) {
            char c = text.charAt(position);

            if ((delimiters.indexOf(c)) >= 0) {
                break;
            }

            //consume the token character.
            position++;
        }

        return position;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Check if has more tokens "> 
    /**
     * Check if there are more elements.
     */
    public final boolean hasMoreTokens() {
        //Calculate the new postion skipping all the delimiters
        tokenEnd = skipDelimiters(position);
        // Only records where the next token begins. position itself is left unchanged, so calling
        // this repeatedly is harmless.
        if (tokenEnd < length) {
            return true;
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Get next element "> 
    public final String nextToken() {
        //Start position should be the previously end postion
        position = tokenEnd >= 0
                ? tokenEnd
                : skipDelimiters(position);

        //Reset the end of token position
        hasPending = false;
        // Clearing tokenEnd makes each cached start usable only once.
        tokenEnd = -1;

        //Check if there is no token left
        if (position >= length) {
            // Thrown when only delimiters or nothing remain, for example on an empty string or
            // after a trailing '|'.
            throw new NoSuchElementException();
        }

        //starting position of the substring
        int start = position;
        //Calculate the end of token position
        position = scanToken(position);

        //return the substring from starting postion to end
        return text.substring(start, position);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Enumeration inherited "> 
    /**
     * Check if has more elements.
     */
    public final boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public final Object nextElement() {
        return nextToken();
    }
    //</editor-fold>
}
