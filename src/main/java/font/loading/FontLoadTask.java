/*
 * Callable that loads a typeface through FontRequestWorker.loadFont using the stored context,
 * request and style. A typeface that was loaded is put into FontRequestWorker.fontCache under
 * cacheKey. The full result, including its result code, is returned to the caller either way.
 * Failed loads leave the cache untouched.
 */
package font.loading;

import androidx.core.provider.FontRequest;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.Callable;

public final class FontLoadTask implements Callable{

    public final Context context;
    public final FontRequest request;
    public final int style;
    public final String cacheKey;

    public FontLoadTask(Context context, FontRequest fontRequest, int style, String cacheKey) {
        this.context = context;
        this.request = fontRequest;
        this.style = style;
        this.cacheKey = cacheKey;
    }

    @Override
    public final Object call() {
        TypefaceResult result = FontRequestWorker.loadFont(this.context, this.request, this.style);
        Typeface typeface = result.typeface;
        if(typeface != null) {
            FontRequestWorker.fontCache.put(this.cacheKey, typeface);
        }

        return result;
    }
}
