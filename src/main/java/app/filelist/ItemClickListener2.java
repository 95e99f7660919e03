/*
 * Handles taps on a GlideFileListAdapter row's checkbox (mode 0) and action button (any other
 * mode), using the item, holder and position captured when the row was bound. A checkbox tap flips
 * selected, swaps the icon and posts a what-2 message carrying the position to the adapter's
 * handler. An action tap moves the item through its download status: 0 queues a DownloadItem and a
 * DownloadTask on the adapter's DownloadManager and sets 4, 4 removes the queued entry and goes
 * back to 0, and 2 sets the manager's cancelRequested flag.
 */
package app.filelist;

import android.os.Message;
import android.view.View;

import com.garretro.marubox.R;

import app.http.DownloadManager;
import app.http.DownloadTask;
import app.media.DownloadItem;
import app.media.MediaFile;

public final class ItemClickListener2 implements View.OnClickListener {
    public final int mode;

    public final GlideFileListAdapter adapter;

    public final MediaFile item;

    public final ViewHolder viewHolder;

    /**
     * Position at bind time, also used as the download task id and the tasks key.
     */
    public final int position;

    public ItemClickListener2(GlideFileListAdapter adapter, MediaFile item, ViewHolder viewHolder, int position,
                              int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                if (item.selected) {
                    viewHolder.toggleView.setImageResource(R.drawable.checkbox_ok);
                    item.selected = false;
                } else {
                    viewHolder.toggleView.setImageResource(R.drawable.checkbox_cancel);
                    item.selected = true;
                }

                // The icon is already updated here; arg1 carries the position of the toggled row.
                Message msg_1 = new Message();
                msg_1.what = 2;
                msg_1.arg1 = position;
                adapter.handler.sendMessage(msg_1);
                break;
            default:
                if (item.downloadStatus == 0) {
                    item.downloadStatus = 4;

                    // Built with status 4 to match the item; size goes through Integer.valueOf, so
                    // it must fit in an int.
                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.name = item.name;
                    downloadItem.id = position;
                    downloadItem.status = 4;
                    // The entry's position field takes the item's current progress value.
                    downloadItem.position = item.progress;
                    downloadItem.size = Integer.valueOf(item.getSize());
                    downloadItem.path = item.path;
                    downloadItem.timestamp = item.timestamp;

                    viewHolder.actionButton.setSelected(true);
                    viewHolder.statusText.setText(R.string.download_wait);


                    DownloadManager downloadManager = adapter.downloadManager;
                    // The task is given only the id and the manager, so the entry goes into tasks
                    // first, keyed by list position.
                    downloadManager.tasks.put(downloadItem.id, downloadItem);
                    DownloadTask downloadTask = new DownloadTask(downloadItem.id, 0, downloadManager);
                    downloadManager.pendingTasks.add(downloadTask);
                    downloadManager.executor.submit(downloadTask);


                } else if (item.downloadStatus == 2) {
                    // A running download only raises the manager-wide cancel flag. The item's
                    // downloadStatus is left for the download side to change.
                    adapter.downloadManager.cancelRequested = true;

                } else if (item.downloadStatus == 4) {
                    item.downloadStatus = 0;
                    viewHolder.statusText.setText(R.string.download_start);
                    viewHolder.actionButton.setSelected(false);
                    // Removes by the same position key used when queueing; statuses 1 and 3 fall
                    // through and do nothing.
                    adapter.downloadManager.tasks.remove(position);
                }
                break;
        }
    }
}
