/*
 * Holds two fixed int arrays: dialogAttrs with eleven consecutive values and tabAttrs with six.
 */
package app.theme;

public abstract class ThemeAttrs {
    public static final int[] dialogAttrs = {2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702,
            2130903703, 2130903704, 2130903705, 2130903706, 2130903707};
    public static final int[] tabAttrs = {2130903157, 2130903160, 2130903162, 2130903695, 2130903696, 2130903757};

}
