/*
 * Shows OptionItem labels, each with a checked or unchecked icon, in one of two row layouts chosen
 * by which constructor ran: the Context constructor gives simple_select_item rows and the
 * no-argument one gives main_action_item rows. getView inflates a new row on every call and
 * ignores convertView.
 */
package app.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.marubox.R;

import java.util.ArrayList;
import java.util.List;

import app.media.OptionItem;

public final class SimpleListAdapter extends BaseAdapter {
    public LayoutInflater inflater;

    /**
     * 0 for the Context constructor and 1 for the no-argument one; only getView's choice of layout
     * and view ids depends on it.
     */
    public final int viewType;

    public List items;

    public SimpleListAdapter(Context context, ArrayList list) {
        inflater = LayoutInflater.from(context);
        this.items = list;
        viewType = 0;
    }

    /**
     * Leaves inflater and items unset, so a caller must assign both public fields before the list
     * asks for a count or rows.
     */
    public SimpleListAdapter() {
        super();
        viewType = 1;
    }

    @Override
    public int getCount() {
        switch (viewType) {
            case 0:
                return items.size();
            default:
                return items.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the OptionItem stored there.
        switch (viewType) {
            case 0:
                return position;
            default:
                return position;
        }

    }

    @Override
    public long getItemId(int id) {
        switch (viewType) {
            case 0:
                return id;
            default:
                return id;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (viewType) {
            case 0:
                // viewType 0 row; the list element must be an OptionItem, or the cast throws.
                View view1 = inflater.inflate(R.layout.simple_select_item, null);
                OptionItem optionItem1 = (OptionItem)items.get(position);
                TextView labelView1 = view1.findViewById(R.id.dir_name);
                ImageView checkImage1 = view1.findViewById(R.id.selectimg);

                labelView1.setText(optionItem1.label);
                if (optionItem1.checked) {
                    checkImage1.setImageResource(R.mipmap.ic_option_checked);
                } else {
                    checkImage1.setImageResource(R.mipmap.ic_option_unchecked);
                }
                return view1;
            default:
                // Any viewType other than 0 ends up here, using the list_item_name label and the
                // checkbox image.
                View view = inflater.inflate(R.layout.main_action_item, null);
                OptionItem optionItem = (OptionItem)items.get(position);
                TextView labelView = view.findViewById(R.id.list_item_name);

                ImageView checkImage = view.findViewById(R.id.checkbox);
                labelView.setText(optionItem.label);
                if (optionItem.checked) {
                    checkImage.setImageResource(R.mipmap.ic_option_checked);
                } else {
                    checkImage.setImageResource(R.mipmap.ic_option_unchecked);
                }
                return view;
        }
    }
}
