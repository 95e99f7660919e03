/*
 * The fields are public and stay null until whoever builds the holder looks the views up.
 */
package settinglist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of a type 9 row: the option's text, its check icon and the divider. */
public final class OptionViewHolder {
    public TextView nameView;
    public ImageView iconView;
    public View dividerView;
}
