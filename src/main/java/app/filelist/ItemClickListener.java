/*
 * Handles clicks in three modes. Kind 2, built from a GroupAdapter, toggles a whole group and
 * copies the group's selected flag into each of its files. It also sets
 * LocalFileActivity.localLoaded when every group ends up selected, redraws the checkbox and the
 * cells, and then sends message 5. Kind 0 toggles one MediaFile's mark and sends message 2 with
 * the position to the FileListAdapter's handler. Kind 1 steps a file's downloadStatus through the
 * adapter's DownloadManager. The group constructor leaves item, holder and position for the caller
 * to set before any click.
 */
package app.filelist;

import android.os.Message;
import android.view.View;

import app.http.DownloadManager;
import app.http.DownloadTask;
import app.media.DirectoryListing;
import app.media.DownloadItem;
import app.media.FileSizeInfo;
import app.media.MediaFile;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.LocalFileActivity;

import java.util.ArrayList;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public Object item; // MediaFile in kind 0&1, GroupViewHolder in kind 2
    public Object holder; // ViewHolder in kind 0&1, FileAdapter in kind 2
    /**
     * For kind 2 this is the group index; for kinds 0 and 1 it is the list position, which is also
     * the download key.
     */
    public int position;

    public ItemClickListener(FileListAdapter owner, MediaFile item, ViewHolder holder, int pos, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.holder = holder;
        this.position = pos;
    }

    public ItemClickListener(GroupAdapter adapter) {
        // Kind 2 is reached through the default branch, so any kind other than 0 or 1 acts as a
        // group toggle.
        this.kind = 2;
        this.owner = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default: {
                GroupAdapter owner = (GroupAdapter) this.owner;
                int selected;
                // The two mode branches differ only in that the non-zero mode sets the checkbox
                // text at once; bindCheckBox below sets the text again in both cases.
                if (owner.mode == 0) {
                    ((DirectoryListing) owner.items.get(position)).selected = !((DirectoryListing) owner.items.get(position)).selected;
                    // selected counts the selected groups; once every group is counted it equals
                    // items.size() only when every group is selected.
                    selected = 0;
                    for (int index = 0; index < owner.items.size(); index++) {
                        if (((DirectoryListing) owner.items.get(index)).selected) ++selected;

                        if (position == index) {
                            // Every file of the clicked group mirrors the group's selected flag
                            // in its own, and unticking clears localLoaded.
                            for (int subIndex = 0; subIndex < ((DirectoryListing) owner.items.get(index)).files.size(); subIndex++) {
                                if (!((DirectoryListing) owner.items.get(index)).selected) {
                                    ((FileSizeInfo) ((DirectoryListing) owner.items.get(index)).files.get(subIndex)).selected = false;
                                    ((LocalFileActivity) owner.activity).localLoaded = false;
                                } else {
                                    ((FileSizeInfo) ((DirectoryListing) owner.items.get(index)).files.get(subIndex)).selected = true;
                                }
                            }
                        }
                    }
                    // With 3 groups, selecting the last unselected one gives selected = 3 and sets
                    // localLoaded. Unticking a group that has files already cleared it in the loop
                    // above.
                    if (selected == owner.items.size() && !((LocalFileActivity) owner.activity).localLoaded) {
                        ((LocalFileActivity) owner.activity).localLoaded = true;
                    }
                } else {
                    ArrayList groups = owner.items;
                    // The XOR with true flips the flag, just as the negation in mode 0 does.
                    int current = position;
                    ((DirectoryListing) groups.get(current)).selected = ((DirectoryListing) groups.get(current)).selected ^ true;
                    if (((DirectoryListing) owner.items.get(position)).selected) {
                        ((GroupViewHolder) this.item).checkBox.setText(owner.activity.getResources().getString(R.string.group_select_none));
                    } else {
                        ((GroupViewHolder) this.item).checkBox.setText(owner.activity.getResources().getString(R.string.group_select_all));
                    }

                    selected = 0;

                    for (int index = 0; index < owner.items.size(); index++) {
                        if (((DirectoryListing) owner.items.get(index)).selected) ++selected;

                        if (this.position == index) {
                            for (int subIndex = 0; subIndex < ((DirectoryListing) owner.items.get(index)).files.size(); subIndex++) {
                                if (!((DirectoryListing) owner.items.get(index)).selected) {
                                    ((FileSizeInfo) ((DirectoryListing) owner.items.get(index)).files.get(subIndex)).selected = false;
                                    ((LocalFileActivity) owner.activity).localLoaded = false;
                                } else {
                                    ((FileSizeInfo) ((DirectoryListing) owner.items.get(index)).files.get(subIndex)).selected = true;
                                }
                            }


                        }
                    }
                    if (selected == owner.items.size() && !((LocalFileActivity) owner.activity).localLoaded) {
                        ((LocalFileActivity) owner.activity).localLoaded = true;
                    }
                }

                // bindCheckBox recomputes the checkbox's visibility and label from the new flag.
                owner.bindCheckBox(position, (GroupViewHolder) this.item);
                // holder is the group's FileAdapter. Each cell is notified so that its mark
                // follows the file flags just changed.
                for (int subIndex = 0; subIndex < ((DirectoryListing) owner.items.get(position)).files.size(); subIndex++) {
                    ((FileAdapter) this.holder).notifyItemChanged(subIndex);
                }
                owner.handler.sendEmptyMessage(5);
            }
            break;
            case 0: {
                MediaFile item = (MediaFile) this.item;
                FileListAdapter owner = (FileListAdapter) this.owner;
                ViewHolder holder = (ViewHolder) this.holder;
                // The image and the flag are flipped together, so the mark always matches
                // item.selected.
                if (item.selected) {
                    holder.toggleView.setImageResource(R.mipmap.ic_file_unchecked);
                    item.selected = false;
                } else {
                    holder.toggleView.setImageResource(R.mipmap.ic_file_checked);
                    item.selected = true;
                }

                // arg1 carries the clicked position to the owner's handler, and what = 2
                // identifies the message.
                Message msg = new Message();
                msg.arg1 = this.position;
                msg.what = 2;
                owner.handler.sendMessage(msg);
                break;
            }
            case 1: {
                MediaFile file = (MediaFile) this.item;
                int pos = this.position;
                ViewHolder views = (ViewHolder) this.holder;
                FileListAdapter adapter = (FileListAdapter) this.owner;
                // downloadStatus acts as a state: 0 queues a download and moves to 4, 2 asks the running
                // download to stop, and 4 drops the queued entry and goes back to 0.
                if (file.downloadStatus == 0) {
                    file.downloadStatus = 4;
                    DownloadItem download = new DownloadItem();
                    download.name = file.name;
                    download.id = pos;
                    download.status = 4;
                    download.position = file.progress;
                    // getSize() is stored boxed as an Integer.
                    download.size = Integer.valueOf(file.getSize());
                    download.path = file.path;
                    download.timestamp = file.timestamp;
                    views.statusText.setText(R.string.file_waiting);
                    views.actionButton.setSelected(true);
                    DownloadManager manager = adapter.downloadManager;
                    // Downloads are keyed by the clicked position, the same key that the downloadStatus ==
                    // 4 path removes.
                    manager.tasks.put(download.id, download);
                    // The task is recorded in pendingTasks and also submitted to the manager's
                    // executor.
                    DownloadTask task = new DownloadTask(download.id, 1, manager);
                    manager.pendingTasks.add(task);
                    manager.executor.submit(task);
                } else {
                    DownloadManager manager;
                    if (file.downloadStatus == 2) {
                        manager = adapter.downloadManager;
                        // Only raises the stop flag; downloadStatus is left at 2 here.
                        manager.stopRequested = true;
                    } else if (file.downloadStatus == 4) {
                        file.downloadStatus = 0;
                        views.statusText.setText(R.string.file_download);
                        views.actionButton.setSelected(false);
                        // The entry is removed by the same pos key that put used. Any
                        // downloadStatus other than 0, 2 or 4 does nothing on a click.
                        adapter.downloadManager.tasks.remove(pos);
                    }
                }
            }
            break;
        }
    }
}
