package app.filelist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of one group row: the title, the toggle checkbox and the nested file grid, all filled in
 * GroupAdapter.onCreateViewHolder.
 */
public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public RecyclerView list;
    public TextView title;

    public GroupViewHolder(View view) {
        super(view);
    }
}
