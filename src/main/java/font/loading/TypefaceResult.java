/*
 * Pairs a loaded Typeface with an int code in two final fields, so a font load can hand back both
 * as one object.
 */
package font.loading;

import android.graphics.Typeface;

/** Library remnant: the typeface a font load gave, with its result code (0 = success). */
public final class TypefaceResult {
    public final Typeface typeface;
    public final int resultCode;

    public TypefaceResult(Typeface typeface, int resultCode) {
        this.typeface = typeface;
        this.resultCode = resultCode;
    }
}
