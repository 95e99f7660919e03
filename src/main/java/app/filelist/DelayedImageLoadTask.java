package app.filelist;

import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.garretro.marubox.R;
import com.garretro.marubox.activity.DownLoadFileActivity;

import com.bumptech.glide.request.RequestOptions;

/**
 * Waits half a second off the main thread, then loads the item's thumbnailUrl address into the row
 * thumbnail through the owner fragment.
 */
public final class DelayedImageLoadTask extends AsyncTask<Void, Void, Void> {
    public final AdapterItemBundle holder;

    public DelayedImageLoadTask(final AdapterItemBundle holder) {
        this.holder = holder;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            Thread.sleep(500L);
        } catch (final InterruptedException e) {
            // An interrupt only shortens the wait, and the load in onPostExecute still runs.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // No load is started once the download activity is finishing.
        if (!DownLoadFileActivity.isFinishing) {
            Glide.with(holder.adapter.owner).load(holder.item.thumbnailUrl).apply(new RequestOptions().placeholder(R.drawable.ic_launcher_browser))
                    .into(holder.viewHolder.thumbnail);
        }
        super.onPostExecute(result);
    }
}
