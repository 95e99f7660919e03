/*
 * Holds NO_FLAGS, set to zero by the static initializer.
 */
package app.text;

import java.util.Locale;

public abstract class LocaleDefaults {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
        new Locale("", "");
    }
}
