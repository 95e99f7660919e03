/*
 * A mutable row record. The no-argument constructor leaves type 0, key null and visible false,
 * which SettingsAdapter draws as a value row.
 */
package settinglist;

/**
 * One row of a settings list: its type (0 setting and value, 5 group gap, 9 option, 10 tip), the
 * key the screen looks it up by, and whether its divider shows.
 */
public final class SettingItem {
    public int type;
    public String key;
    public boolean visible;

    public SettingItem() {
    }

    public SettingItem(int type, String key, boolean visible) {
        this.type = type;
        this.key = key;
        this.visible = visible;
    }
}
