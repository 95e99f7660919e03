package app.filelist;

import app.media.MediaFile;

/**
 * Carries the adapter, item and row holder together so a callback can update the row it belongs
 * to.
 */
public final class AdapterItemBundle {
    final public GlideFileListAdapter adapter;

    final public MediaFile item;

    final public ViewHolder viewHolder;

    public AdapterItemBundle(GlideFileListAdapter adapter, MediaFile item, ViewHolder viewHolder) {
        this.adapter = adapter;
        this.item = item;
        this.viewHolder = viewHolder;
    }
}
