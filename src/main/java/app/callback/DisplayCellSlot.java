/*
 * Bridges a list row and the background thumbnail worker. The slot travels through the session
 * queue, and its run step is the only part that touches views. It must therefore run on the main
 * thread, after loaded has been set.
 */
package app.callback;

import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretro.marubox.R;
import com.garretro.marubox.activity.DownLoadFileActivity;

import app.filelist.FileListAdapter;
import app.filelist.GlideFileListAdapter;
import app.filelist.ViewHolder;
import app.media.MediaFile;

/**
 * A family 5 thumbnail request for one list row: kind 20 for a FileListAdapter row, 21 for a
 * GlideFileListAdapter row. ThumbnailWorker saves the picture to item.buildFullPath(), sets loaded
 * and posts this to the UI thread, where the saved picture goes into the row if the row still
 * shows the item.
 */
public final class DisplayCellSlot implements Runnable {
    public final BaseAdapter adapter;
    public final MediaFile item;
    public final ViewHolder holder;
    public final int kind;
    /**
     * Volatile because the worker thread sets it and the UI thread reads it in run; while it is
     * false, run does nothing.
     */
    public volatile boolean loaded;

    public DisplayCellSlot(BaseAdapter adapter, MediaFile item, ViewHolder holder, int kind, boolean loaded) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.kind = kind;
        this.loaded = loaded;
    }

    @Override
    public void run() {
        // Nothing can be shown until the picture is saved, and a finishing download screen must
        // not start new image loads.
        if (!loaded || DownLoadFileActivity.isFinishing) {
            return;
        }
        // kind picks the adapter class for the cast: 20 means FileListAdapter, and any other value
        // is treated as GlideFileListAdapter.
        Fragment owner = kind == 20 ? ((FileListAdapter) adapter).owner : ((GlideFileListAdapter) adapter).owner;
        // A recycled row that now shows another file keeps its own picture.
        if (owner.getActivity() == null || !item.name.equals(holder.nameText.getText().toString())) {
            return;
        }
        // Loads from the locally saved path, not from the camera; the file icon shows until the
        // picture is decoded.
        Glide.with(owner).load(item.buildFullPath()).apply(new RequestOptions().placeholder(R.drawable.ic_menu_file))
                .into(holder.thumbnail);
    }
}
