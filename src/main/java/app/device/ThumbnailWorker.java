/*
 * Background consumer of the thumbnail queue. For each slot it reads the picture bytes through the
 * session's current reader, writes them to the item's local thumbnail file, marks the slot loaded
 * and posts it to the main looper. A missing reader, empty picture or failed write drops that
 * request without notice.
 */
package app.device;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.player.VideoThumbnail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import app.callback.DisplayCellSlot;

/**
 * Takes family 5 thumbnail requests off the session's queue, reads each picture from the camera,
 * saves it to the item's thumbnail path and hands the slot to the UI thread. It ends when the
 * session is released (interrupted).
 */
public final class ThumbnailWorker extends Thread {
    public final BlockingQueue<DisplayCellSlot> queue;
    /**
     * Bound to the main looper, so posted slots run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThumbnailWorker(BlockingQueue<DisplayCellSlot> queue) {
        super("ThumbnailWorker");
        this.queue = queue;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            DisplayCellSlot slot;
            try {
                // Blocks until a request arrives; the interrupt from release ends the thread here.
                slot = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // The reader is looked up for each request, so once the session is released (null
            // reader) slots are dropped.
            VideoThumbnail reader = SessionManager.getInstance().thumbnail;
            if (reader == null) {
                continue;
            }
            byte[] picture = reader.getThumbnail(slot.item.path);
            if (picture == null || picture.length == 0) {
                continue;
            }
            File file = new File(slot.item.buildFullPath());
            // Creates missing folders; a failure here surfaces as an IOException from the write.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(picture);
            } catch (IOException e) {
                // A partly written file is removed so a broken picture is never shown later.
                file.delete();
                continue;
            }
            // loaded is set before posting, so run on the UI thread sees it true.
            slot.loaded = true;
            mainHandler.post(slot);
        }
    }
}
