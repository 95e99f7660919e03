/*
 * Wraps single platform calls: making a PrecomputedText.Params.Builder from a paint, calling its
 * build(), and marking a notification action with no semantic action.
 */
package app.text;

import android.app.Notification;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextApiHelper {
    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void setSemanticAction(Notification.Action.Builder builder) {
        builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
    }
}
