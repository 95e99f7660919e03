/*
 * Overrides the MediaPlayer callbacks of JZMediaSystem. Instead of acting inside the callback,
 * each one posts a small runnable to the inherited handler, with a kind number naming the event.
 * The static notify methods forward one event each to the jzvd view, and notifyRelease tears down
 * the player and its media thread.
 */
package com.garretro.marubox.fragment.CustomMedia;

import android.media.MediaPlayer;
import android.os.HandlerThread;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The second decoder choice of the playback screen. It plays through the platform MediaPlayer like
 * JZMediaSystem, but hands every player event to the view through MediaActionRunnable and
 * MediaIntArgsRunnable, and releases the player on its own media thread.
 */
public class JZMediaIjk extends JZMediaSystem {

    public JZMediaIjk(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        handler.post(new MediaActionRunnable(this, 0));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        handler.post(new MediaActionRunnable(this, 1));
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        handler.post(new MediaActionRunnable(this, 2));
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        handler.post(new MediaIntArgsRunnable(this, what, extra, 0));
        // Returning true tells MediaPlayer the error was handled, so it does not also call the
        // completion listener.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        handler.post(new MediaIntArgsRunnable(this, what, extra, 1));
        // Returning false reports the info as unhandled to MediaPlayer; the event is still
        // forwarded through the posted runnable.
        return false;
    }

    /**
     * The player is released on the media thread, which then quits; later calls find no player.
     */
    @Override
    public void release() {
        // All three must exist, or release does nothing. A call made after notifyRelease has
        // cleared mediaPlayer is therefore ignored.
        if (mMediaHandler != null && mMediaHandlerThread != null && mediaPlayer != null) {
            SAVED_SURFACE = null;
            mMediaHandler.post(new MediaActionRunnable(this, 3));
        }
    }

    public static void notifyPrepared(JZMediaIjk media) {
        media.jzvd.onPrepared();
    }

    public static void notifyCompletion(JZMediaIjk media) {
        media.jzvd.onCompletion();
    }

    public static void notifySeekComplete(JZMediaIjk media) {
        media.jzvd.onSeekComplete();
    }

    public static void notifyError(JZMediaIjk media, int what, int extra) {
        media.jzvd.onError(what, extra);
    }

    public static void notifyInfo(JZMediaIjk media, int what, int extra) {
        media.jzvd.onInfo(what, extra);
    }

    public static void notifyRelease(JZMediaIjk media) {
        MediaPlayer player = media.mediaPlayer;
        HandlerThread thread = media.mMediaHandlerThread;
        // The field is cleared before the player is released, so the check in release finds no
        // player afterwards. The local copies keep both objects for the steps below.
        media.mediaPlayer = null;
        if (player != null) {
            player.setSurface(null);
            player.release();
        }
        // When reached through release, this runs on that thread's own looper, so the thread ends
        // after this message. thread must not be null here.
        thread.quit();
    }
}
