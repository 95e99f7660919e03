package callback;

import android.graphics.Typeface;

/** Library remnant: receives the outcome of a font load. */
public interface ActionHandler {
    void onSuccess(Typeface typeface);

    void onFailure(int reason);
}
