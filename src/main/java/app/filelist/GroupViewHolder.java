package app.filelist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.e0_2;

/**
 * Views of one group row: the title, the toggle checkbox and the nested file grid, all filled in
 * GroupAdapter.d.
 */
public final class GroupViewHolder extends e0_2 {
    public CheckBox checkBox;
    public RecyclerView list;
    public TextView title;

    public GroupViewHolder(View view) {
        super(view);
    }
}
