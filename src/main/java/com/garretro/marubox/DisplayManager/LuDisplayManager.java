/*
 * Sits between the stream readers and the GL view. Readers call queueFrame, which appends under
 * the decode task's queueLock and wakes the task; handler then asks displayView to render on the
 * main thread. clearQueue and release take the same lock, so the queue, its count and the task's
 * flags change together. Each method reads decodeTask once into a local, so release may run while
 * other threads are still queueing.
 */
package com.garretro.marubox.DisplayManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The live view's display (R.id.ddm): a frame queue that VideoDecodeTask consumes, and the GL
 * view the decoded pictures are drawn on. The activity starts the decode thread and sets
 * decodeTask; queueFrame() queues frames from any thread.
 */
public class LuDisplayManager extends FrameLayout {
    public final String tag = "LuDisplayManager";
    /**
     * Sent once per decoder start, before the first picture.
     */
    public final int decodeStartedMessage = 1;
    /**
     * Created here and added to fill this layout; view refers to the same object.
     */
    public final DisplayManagerView displayView;
    /**
     * The view whose visibility decides whether a new picture asks for a redraw.
     */
    public final View view;
    public final Handler handler;
    public VideoDecodeTask decodeTask;
    public DisplayStateListener listener;

    public LuDisplayManager(Context context) {
        this(context, null);
    }

    public LuDisplayManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayView = new DisplayManagerView(context);
        addView(displayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view = displayView;
        // Message 0 (a new picture) and decodeStartedMessage both ask the GL view to draw.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every message asks for a redraw, whatever its what value; the handler runs on
                // the main looper, so senders on any thread land here.
                displayView.requestRender();
            }
        };
    }

    /**
     * Replaces any earlier listener; null is stored as given.
     */
    public final void setInterface(DisplayStateListener listener) {
        this.listener = listener;
    }

    /**
     * Queues one frame for the decode thread. Frames are dropped while no decode thread runs.
     */
    public final void queueFrame(VideoFrame frame) {
        // The field is copied once so that release clearing it midway cannot turn this call into a
        // null access.
        VideoDecodeTask task = decodeTask;
        if (task == null) {
            return;
        }
        // queueLock guards both frameQueue and queueSize; notify wakes the decode thread waiting
        // on that lock.
        synchronized (task.queueLock) {
            task.frameQueue.add(frame);
            // queueSize is kept apart from the list, so every change to frameQueue must update it
            // too.
            ++task.queueSize;
            task.queueLock.notify();
        }
    }

    /**
     * Drops the queued frames, so decoding restarts at the next key frame; with clear the cell
     * also stops showing the last picture.
     */
    public final void clearQueue(boolean clear) {
        VideoDecodeTask task = decodeTask;
        if (task != null) {
            synchronized (task.queueLock) {
                task.frameQueue.clear();
                task.queueSize = 0;
                // With this flag set the decoder skips frames up to the next key frame, since the
                // frames after a gap depend on pictures that were dropped.
                task.waitingKeyFrame = true;
            }
        }
        if (clear) {
            DisplayCell cell = displayView.activeCell;
            // The flag is changed under the cell's own monitor, and the redraw request makes the
            // cleared cell show at once rather than at the next frame.
            synchronized (cell) {
                cell.dirty = false;
            }
            displayView.requestRender();
        }
    }

    /**
     * Ends the decode thread; it releases its decoder on the way out. Safe to call twice.
     */
    public final void release() {
        VideoDecodeTask task = decodeTask;
        // The field is cleared first, so queueFrame stops feeding the old task from now on.
        decodeTask = null;
        if (task != null) {
            synchronized (task.queueLock) {
                // notifyAll wakes the task even while it waits on an empty queue, so it sees
                // running is false and exits.
                task.running = false;
                task.queueLock.notifyAll();
            }
        }
    }
}
