/*
 * Runs one of three jobs picked by kind. Kinds 0 and 1 fetch camera file info for a MediaFile and,
 * if the result still matches and the screen is still open, post a UiRunnable to the owner
 * fragment's activity. Kind 0 posts it for a FileListAdapter with tag 2, and kind 1 for a
 * GlideFileListAdapter with tag 3. Any other kind, which the FontLoadTask constructor fixes at 2,
 * runs the task as a Callable and posts a ContinuationRunner carrying the result to the stored
 * Handler. target, task and handler hold different types depending on which constructor built the
 * object.
 */
package app.filelist;

import android.os.Handler;
import android.widget.BaseAdapter;

import app.camera.net.CameraApi;
import app.dispatch.ContinuationRunner;
import app.media.MediaFile;
import font.loading.CallbackDispatcher;
import font.loading.FontLoadTask;
import tasks.UiRunnable;

import java.util.TreeMap;
import java.util.concurrent.Callable;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object task;
    public final Object handler;

    /**
     * kind chooses the adapter type that run() casts target to: 0 expects a FileListAdapter and 1
     * a GlideFileListAdapter.
     */
    public CallbackRunnable(BaseAdapter target, MediaFile item,
                            Object viewHolder, int kind) {
        this.kind = kind;
        this.target = target;
        this.task = item;
        this.handler = viewHolder;
    }

    /**
     * Fixes kind at 2, so run() takes the default branch; the dispatcher is kept in target.
     */
    public CallbackRunnable(FontLoadTask task, Handler handler,
                            CallbackDispatcher dispatcher) {
        this.kind = 2;
        this.task = task;
        this.handler = handler;
        this.target = dispatcher;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                TreeMap info = new TreeMap();
                MediaFile item = (MediaFile) this.task;
                // getFileInfo fills info; the update goes ahead only when the returned path
                // contains the requested one. A failed fetch returns no path and leaves the row,
                // as does a screen that was left meanwhile.
                int pos = CameraApi.getFileInfo(item.path, info);
                String path = (String) info.get("path");
                if (path != null && path.contains(item.path) && ((FileListAdapter) this.target).owner.getActivity() != null) {
                    ((FileListAdapter) this.target).owner.getActivity().runOnUiThread(new UiRunnable(this, pos, info, 2));
                }
                break;
            }
            case 1: {
                TreeMap info = new TreeMap();
                MediaFile item = (MediaFile) this.task;
                // The same steps as kind 0, but cast to GlideFileListAdapter and posted with
                // UiRunnable tag 3.
                int pos = CameraApi.getFileInfo(item.path, info);
                String path = (String) info.get("path");
                if (path != null && path.contains(item.path) && ((GlideFileListAdapter) this.target).owner.getActivity() != null) {
                    ((GlideFileListAdapter) this.target).owner.getActivity().runOnUiThread(new UiRunnable(this, pos, info, 3));
                }
                return;
            }
            default: {
                Object result = null;
                // An exception from call() is swallowed, so result stays null and the continuation
                // is still posted, with null.
                try {
                    result = ((Callable) task).call();
                } catch (Exception ignored) {
                }
                // The continuation is handed to the Handler, so it runs on that Handler's looper
                // thread rather than on the thread running this method.
                ContinuationRunner runner = new ContinuationRunner(this, result, 24);
                ((Handler) handler).post(runner);
            }
        }
    }
}
