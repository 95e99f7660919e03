/*
 * Walks a text backwards from pos, one code point per call, and reports each code point's bidi
 * directionality.
 */
package app.text;

/** Library remnant: walks a text by code points and reports each one's directionality. */
public final class DirectionScanner {
    /**
     * A directionality cache for code points below 0x700, filled once at class load so that common
     * characters skip the Character lookup.
     */
    public static final byte[] TABLE = new byte[0x700];

    static {
        for (int i = 0; i < TABLE.length; i++) {
            TABLE[i] = Character.getDirectionality(i);
        }
    }

    public final CharSequence text;
    public final int length;
    public int pos;
    public char ch;

    public DirectionScanner(CharSequence text) {
        this.text = text;
        this.length = text.length();
    }

    /**
     * pos must be above 0. A low surrogate makes the call read the whole pair before it, so pos
     * drops by two when the pair is complete and by one when it is not.
     */
    public byte readPrevious() {
        ch = text.charAt(pos - 1);
        if (Character.isLowSurrogate(ch)) {
            int codePoint = Character.codePointBefore(text, pos);
            pos -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
        }
        pos -= 1;
        // For example, 'A' (65) comes from the table, while a char at 0x700 or above is looked up
        // each time.
        return ch < TABLE.length ? TABLE[ch] : Character.getDirectionality(ch);
    }
}
