/*
 * The fields are public and stay null until whoever builds the holder assigns the views.
 */
package settinglist;

import android.view.View;
import android.widget.TextView;

/** Views of a type 0 row: the setting's name, its value and the divider. */
public final class SettingViewHolder {
    public TextView nameView;
    public TextView valueView;
    public View dividerView;
}
