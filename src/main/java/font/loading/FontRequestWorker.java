/*
 * Fetches a downloadable font through FontsContractCompat and reports it as a TypefaceResult
 * holding a typeface and a code. The code is 0 for success and -2 for unexpected provider data. It
 * is -3 for any other failed status or a typeface that could not be built, and -1 when anything
 * throws.
 */
package font.loading;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import collection.KeyValueMap;

/** Library remnant: loads a downloadable font and keeps the shared font state. */
public final class FontRequestWorker {
    public static final Object lock = new Object();
    public static final KeyValueMap pendingCallbacks = new KeyValueMap();
    /**
     * Holds at most 16 typefaces by key, evicting the least recently used first.
     */
    public static final LruCache<String, Typeface> fontCache = new LruCache<>(16);

    private FontRequestWorker() {
    }

    public static TypefaceResult loadFont(Context context, FontRequest request, int style) {
        try {
            FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
            if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                return new TypefaceResult(null, result.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_UNEXPECTED_DATA_PROVIDED ? -2 : -3);
            }
            Typeface typeface = FontsContractCompat.buildTypeface(context, null, result.getFonts());
            return new TypefaceResult(typeface, typeface != null ? 0 : -3);
        } catch (Exception e) {
            return new TypefaceResult(null, -1);
        }
    }
}
