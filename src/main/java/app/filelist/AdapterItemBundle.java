package app.filelist;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.media.MediaFile;

/**
 * Carries the adapter, item and row holder together so a callback can update the row it belongs
 * to. As the thumbnail request's listener, a failed load is tried once more through
 * DelayedImageLoadTask.
 */
public final class AdapterItemBundle implements RequestListener<Drawable> {
    final public GlideFileListAdapter adapter;

    final public MediaFile item;

    final public ViewHolder viewHolder;

    public AdapterItemBundle(GlideFileListAdapter adapter, MediaFile item, ViewHolder viewHolder) {
        this.adapter = adapter;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        new DelayedImageLoadTask(this).execute();
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                   boolean isFirstResource) {
        return false;
    }
}
