/*
 * Stateless string helpers. addValue and addLabel are used as a pair to build parallel value and
 * label lists for the settings choices.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Small string helpers: URL and text concatenation, and the paired value/label lists of the
 * settings screens.
 */
public final class OptionBuilder {

    private OptionBuilder() {
    }

    /** The prefix followed by the number, e.g. (5, "0") gives "05". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    /**
     * Plain concatenation of the three strings in the order given.
     */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** Appends both parts to the builder and returns its whole text. */
    public static String concat(StringBuilder builder, String first, String second) {
        // The builder is changed in place, so a builder reused across calls keeps growing and each
        // call returns all of its text so far.
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Gives the same result as the three-string concat.
     */
    public static String join(String first, String second, String third) {
        return concat(first, second, third);
    }

    /** Adds the value to values and returns a builder holding its label text. */
    public static StringBuilder addValue(ArrayList<String> values, String value, String label) {
        // The value is added first. Passing the returned builder to addLabel then adds the
        // matching label, so both lists stay the same length and share indexes.
        values.add(value);
        return new StringBuilder(label);
    }

    /** Appends the string resource (a unit) to the label text and adds it to labels. */
    public static void addLabel(Context context, int resId, StringBuilder label, ArrayList<CharSequence> labels) {
        // The suffix is appended to the caller's builder before its text is copied into labels.
        label.append(context.getString(resId));
        labels.add(label.toString());
    }
}
