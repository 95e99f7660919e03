/*
 * Describes the settings that shape text layout: a TextPaint, a direction heuristic, a line-break
 * strategy and a hyphenation frequency. Two keys can then be compared for whether they would lay
 * text out alike. Equality looks at the paint's measured attributes rather than paint identity, so
 * two distinct TextPaint objects with the same size, scale, skew, spacing, flags, locales,
 * typeface and font features match. equals, hashCode and toString read the paint on every call, so
 * changing the paint after construction changes the key.
 */
package app.text;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutKey {
    public final int breakStrategy;
    public final int hyphenationFrequency;
    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;

    public TextLayoutKey(TextPaint textPaint, TextDirectionHeuristic textDirection, int breakStrategy, int hyphenationFrequency) {
        // On API 29 and up, the four values are also passed to a PrecomputedText.Params.Builder
        // and build() is called before the fields are stored.
        if (Build.VERSION.SDK_INT >= 29) {
            TextApiHelper.buildParams(TextApiHelper.createParamsBuilder(textPaint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(textDirection));
        }

        this.textPaint = textPaint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public final boolean equals(Object otherObj) {
        boolean isEqual;
        if (otherObj == this) {
            isEqual = true;
        } else if (!(otherObj instanceof TextLayoutKey)) {
            isEqual = false;
        } else {
            TextLayoutKey other = (TextLayoutKey) otherObj;
            // Scalar settings and paint metrics are checked first; any difference returns false
            // before locales and typeface are compared.
            if (this.breakStrategy != other.breakStrategy || this.hyphenationFrequency != other.hyphenationFrequency || this.textPaint.getTextSize() != other.textPaint.getTextSize()
                    || this.textPaint.getTextScaleX() != other.textPaint.getTextScaleX() || this.textPaint.getTextSkewX() != other.textPaint.getTextSkewX()) {
                return false;
            }

            if (this.textPaint.getLetterSpacing() != other.textPaint.getLetterSpacing()
                    || this.textPaint.isElegantTextHeight() != other.textPaint.isElegantTextHeight()
                    || !TextUtils.equals(this.textPaint.getFontFeatureSettings(), other.textPaint.getFontFeatureSettings())) {
                return false;
            }

            if (this.textPaint.getFlags() != other.textPaint.getFlags()) {
                return false;
            }
            if (!this.textPaint.getTextLocales().equals(other.textPaint.getTextLocales())) {
                return false;
            }

            // Two null typefaces match; otherwise Typeface.equals decides.
            if (this.textPaint.getTypeface() == null) {
                if (other.textPaint.getTypeface() != null) {
                    return false;
                }
            } else if (!this.textPaint.getTypeface().equals(other.textPaint.getTypeface())) {
                return false;
            }

            // The direction heuristic is compared by reference.
            if (this.textDirection != other.textDirection) {
                return false;
            }

            isEqual = true;
        }

        return isEqual;
    }

    @Override
    public final int hashCode() {
        // Hashes a subset of what equals compares (font feature settings are left out), so keys
        // that are equal always share a hash.
        return Objects.hash(
                this.textPaint.getTextSize(),
                this.textPaint.getTextScaleX(),
                this.textPaint.getTextSkewX(),
                this.textPaint.getLetterSpacing(),
                this.textPaint.getFlags(),
                this.textPaint.getTextLocales(),
                this.textPaint.getTypeface(),
                this.textPaint.isElegantTextHeight(),
                this.textDirection,
                this.breakStrategy,
                this.hyphenationFrequency
        );
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=" + this.textPaint.getTextSize());
        builder.append(", textScaleX=" + this.textPaint.getTextScaleX());
        builder.append(", textSkewX=" + this.textPaint.getTextSkewX());
        int sdkVersion = Build.VERSION.SDK_INT;
        builder.append(", letterSpacing=" + this.textPaint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + this.textPaint.isElegantTextHeight());
        builder.append(", textLocale=" + this.textPaint.getTextLocales());
        builder.append(", typeface=" + this.textPaint.getTypeface());
        // Font variation settings appear only on API 26 and up.
        if (sdkVersion >= 26) {
            builder.append(", variationSettings=" + this.textPaint.getFontVariationSettings());
        }

        builder.append(", textDir=" + this.textDirection);
        builder.append(", breakStrategy=" + this.breakStrategy);
        builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Reads all four values from existing Params, with no builder call and no API level check.
     */
    public TextLayoutKey(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }
}
