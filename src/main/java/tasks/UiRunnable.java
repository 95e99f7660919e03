/*
 * Built from the CallbackRunnable that did the fetch, its result code and the info map; run reads
 * the item and the adapter off that source.
 */
package tasks;

import java.util.TreeMap;

import app.filelist.CallbackRunnable;
import app.filelist.FileListAdapter;
import app.filelist.GlideFileListAdapter;
import app.media.MediaFile;

/**
 * Runs on the UI thread after CallbackRunnable fetched a family 2 file's info: a result of 0 puts
 * the size and creation time into the item and redraws the list (kind 2 FileListAdapter, kind 3
 * GlideFileListAdapter). A failed fetch leaves the row as it was.
 */
public final class UiRunnable implements Runnable {
    public final CallbackRunnable source;
    public final int result;
    public final TreeMap info;
    public final int kind;

    public UiRunnable(CallbackRunnable source, int result, TreeMap info, int kind) {
        this.source = source;
        this.result = result;
        this.info = info;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (result != 0) {
            return;
        }
        ((MediaFile) source.task).applyMetadata(info);
        // The item is updated before notifyDataSetChanged so the redraw reads the new values. Any
        // kind other than 2, not only 3, is cast to GlideFileListAdapter.
        if (kind == 2) {
            ((FileListAdapter) source.target).notifyDataSetChanged();
        } else {
            ((GlideFileListAdapter) source.target).notifyDataSetChanged();
        }
    }
}
