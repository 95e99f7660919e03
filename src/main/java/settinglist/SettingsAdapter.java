/*
 * Picks a layout and a view type from each row's type, and leaves all view lookup and filling to
 * the ListCallback. The row list is public, and the adapter's own code only reads it.
 */
package settinglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garretro.marubox.R;

import java.util.ArrayList;

/**
 * Shows a list of SettingItem rows, each inflated from the layout of its type. The callback makes
 * and fills the row holders.
 */
public final class SettingsAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final ArrayList<SettingItem> list = new ArrayList<SettingItem>();
    /**
     * Must be set before the list first draws. A row inflated while the callback is null gets no
     * holder, and later binds of that recycled view receive a null tag.
     */
    public ListCallback callback;

    public SettingsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay greater than the largest value getItemViewType returns, which is 3, or
        // ListView's recycler breaks on an out-of-range type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping row types to view types makes ListView offer only a convertView with the same
        // layout. Type 0 and any unknown type share view type 0 and the value layout.
        switch (list.get(position).type) {
            case 5:
                return 1;
            case 9:
                return 2;
            case 10:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Gap rows take no clicks and show no highlight; every other type is clickable.
        return list.get(position).type != 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view keeps both its layout and its holder tag, so it is neither inflated
        // again nor given a new holder.
        if (view == null) {
            int layout;
            switch (list.get(position).type) {
                case 5:
                    layout = R.layout.setting_item_split;
                    break;
                case 9:
                    layout = R.layout.setting_item_option;
                    break;
                case 10:
                    layout = R.layout.setting_item_tip;
                    break;
                default:
                    layout = R.layout.setting_item_value;
                    break;
            }
            // Passing parent with attachToRoot false applies the layout's own sizes without adding
            // the view to the list.
            view = inflater.inflate(layout, parent, false);
            if (callback != null) {
                view.setTag(callback.createViewHolder(view, position));
            }
        }
        if (callback != null) {
            // Runs on every show, fresh or recycled, with the holder stored on the view.
            callback.bindViewHolder(position, view.getTag());
        }
        return view;
    }
}
