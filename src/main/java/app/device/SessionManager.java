/*
 * Keeps one process-wide thumbnail session. load de-duplicates requests by camera path and queues
 * their slots, the worker takes them from thumbnailQueue and reads pictures through thumbnail, and
 * release ends everything at once. thumbnail and thumbnailThread are plain fields set by the
 * screen, so thumbnail must be set before queued slots can be served.
 */
package app.device;

import com.jieli.lib.dv.control.player.VideoThumbnail;

import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

import app.callback.DisplayCellSlot;

/**
 * Family 5 thumbnail session of the file list: the camera's thumbnail reader, the queue of rows
 * waiting for a picture and the ThumbnailWorker that serves it. DownLoadFileActivity creates the
 * reader and worker when absent and releases them when it leaves.
 */
public final class SessionManager {
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static SessionManager instance;

    public VideoThumbnail thumbnail;
    public Thread thumbnailThread;
    public final LinkedBlockingQueue<DisplayCellSlot> thumbnailQueue = new LinkedBlockingQueue<>();
    /** camera paths already queued, so a row bound again does not ask twice */
    final HashSet<String> requested = new HashSet<>();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** Queues the item's thumbnail for the worker; the slot updates the row once it is saved. */
    public void load(app.media.MediaFile item, DisplayCellSlot slot) {
        synchronized (requested) {
            // add returns false for a path already queued, so a second slot for the same path is
            // dropped.
            if (!requested.add(item.path)) {
                return;
            }
        }
        // The queue is unbounded, so offer always accepts the slot.
        thumbnailQueue.offer(slot);
    }

    /** Stops the worker and drops what is queued; the next screen starts a new session. */
    public void release() {
        Thread worker = thumbnailThread;
        // Fields are cleared before the interrupt, so a worker still running sees a null reader
        // and skips what it takes.
        thumbnailThread = null;
        thumbnail = null;
        thumbnailQueue.clear();
        synchronized (requested) {
            // Clearing the set lets the next session ask for the same paths again.
            requested.clear();
        }
        if (worker != null) {
            worker.interrupt();
        }
    }
}
