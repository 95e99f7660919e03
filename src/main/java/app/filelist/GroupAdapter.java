/*
 * Outer list adapter in which each row is one DirectoryListing group, shown as a title, a
 * select-all/none checkbox and a nested three-column grid driven by a FileAdapter. mode 0 makes
 * the inner grids image grids, and any other mode makes them video grids. A recycled row keeps its
 * inner adapter, and binding only swaps that adapter's entries and refreshes it. Each bind
 * attaches a new ItemClickListener to the checkbox and a new StatusLine to the inner adapter, both
 * carrying the row position and holder. The click listener then reports each toggle through the
 * shared handler.
 */
package app.filelist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.camera.net.StatusLine;
import app.media.DirectoryListing;

import com.garretro.marubox.R;

import java.util.ArrayList;
import java.util.List;

public final class GroupAdapter extends RecyclerView.Adapter {
    /**
     * Also cast to LocalFileActivity by ItemClickListener, so it must be that type for group
     * toggles to work.
     */
    public final Activity activity;
    public final ArrayList items;
    public FileAdapter innerAdapter;
    /**
     * ItemClickListener sends message 5 here after each group toggle.
     */
    public final Handler handler;
    public final int mode;

    public GroupAdapter(FragmentActivity activity, int mode, ArrayList items, Handler handler) {
        this.activity = activity;
        this.mode = mode;
        this.items = items;
        this.handler = handler;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        Context context = this.activity;
        ArrayList groups = this.items;
        int mode = this.mode;
        // Both mode branches bind the header the same way: selectable shows the checkbox, and
        // selected picks its label.
        if (mode == 0) {
            holder.title.setText(((DirectoryListing) groups.get(position)).name);
            if (((DirectoryListing) groups.get(position)).selectable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (((DirectoryListing) groups.get(position)).selected) {
                    holder.checkBox.setText(context.getResources().getString(R.string.group_select_none));
                } else {
                    holder.checkBox.setText(context.getResources().getString(R.string.group_select_all));
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.title.setText(((DirectoryListing) groups.get(position)).name);
            if (((DirectoryListing) groups.get(position)).selectable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (((DirectoryListing) groups.get(position)).selected) {
                    holder.checkBox.setText(context.getResources().getString(R.string.group_select_none));
                } else {
                    holder.checkBox.setText(context.getResources().getString(R.string.group_select_all));
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        // The layout manager is set only once per holder, and a recycled row keeps its 3-column
        // grid.
        if (holder.list.getLayoutManager() == null) {
            holder.list.setLayoutManager(new GridLayoutManager(context, 3));
        }

        RecyclerView list = holder.list;
        list.setHasFixedSize(true);
        // The cast holds for RecyclerView's default animator. With change animations off, the
        // per-item notifyItemChanged calls here and in ItemClickListener redraw cells in place
        // without a cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) list.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        FileAdapter adapter = (FileAdapter) holder.list.getAdapter();
        // Overwritten on every bind, so innerAdapter always refers to the inner adapter of the row
        // bound most recently.
        this.innerAdapter = adapter;
        if (adapter == null) {
            List files = ((DirectoryListing) groups.get(position)).files;
            boolean isVideo = false;
            // Any mode other than 0 gives viewType 1, which is FileAdapter's video branch.
            if (this.mode != 0) {
                isVideo = true;
            }

            adapter = new FileAdapter();
            adapter.viewType = isVideo ? 1 : 0;
            adapter.context = context;
            adapter.entries = files;
            // clickHelper stays null only until the StatusLine is attached at the end of this
            // method.
            adapter.clickHelper = null;
            this.innerAdapter = adapter;
            holder.list.setAdapter(adapter);
        } else {
            // Read before entries is replaced, since getItemCount reads entries. If the old group
            // had 6 files and the new one has 6, six notifyItemChanged calls follow; if the new
            // one has 4, one notifyDataSetChanged follows.
            int previousCount = adapter.getItemCount();
            adapter.entries = ((DirectoryListing) groups.get(position)).files;
            List entries = adapter.entries;
            // A non-empty list as long as the previous group's is handled one index at a time;
            // any other list takes the single notifyDataSetChanged() call instead, since change
            // notices alone cannot tell the grid that its count changed.
            if (entries != null && entries.size() != 0 && entries.size() == previousCount) {
                for (int index = 0; index < adapter.entries.size(); ++index) {
                    adapter.notifyItemChanged(index);
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        // A new listener is made for each bind so that its position, its group holder and its
        // inner adapter match this row. The toggle needs all three to redraw the label and the
        // cells.
        ItemClickListener clickListener = new ItemClickListener(this);
        holder.checkBox.setOnClickListener(clickListener);
        clickListener.position = position;
        clickListener.item = holder;
        clickListener.holder = this.innerAdapter;

        // StatusLine stores the row position in code and the holder in protocol.
        StatusLine statusLine = new StatusLine(this);

        this.innerAdapter.clickHelper = statusLine;
        statusLine.code = position;
        statusLine.protocol = holder;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_group, parent, false);
        // The spacing decoration is added once, when the holder is created, so binding a recycled
        // row does not stack decorations.
        GroupViewHolder holder = new GroupViewHolder(view);
        holder.list = view.findViewById(R.id.list);
        holder.title = view.findViewById(R.id.title);
        holder.checkBox = view.findViewById(R.id.a_checkbox);
        SpacingItemDecoration decoration = new SpacingItemDecoration();
        decoration.spacing = this.activity.getResources().getDimensionPixelSize(R.dimen.file_grid_spacing);
        holder.list.addItemDecoration(decoration);
        return holder;
    }

    /**
     * Applies the same checkbox rule as onBindViewHolder; the click listener uses it to redraw the
     * label after a toggle.
     */
    public final void bindCheckBox(int position, GroupViewHolder holder) {
        ArrayList groups = this.items;
        if (((DirectoryListing) groups.get(position)).selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (((DirectoryListing) groups.get(position)).selected) {
                holder.checkBox.setText(this.activity.getResources().getString(R.string.group_select_none));
            } else {
                holder.checkBox.setText(this.activity.getResources().getString(R.string.group_select_all));
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }
}
