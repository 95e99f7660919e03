/*
 * Runs one playback notification for a JZMediaIjk when posted, choosing the static notify method
 * by an action code fixed at construction: 0 prepared, 1 completion, 2 seek complete.
 */
package com.garretro.marubox.fragment.CustomMedia;

public final class MediaActionRunnable implements Runnable {
    public final int action;
    public final JZMediaIjk media;

    public MediaActionRunnable(JZMediaIjk media, int action) {
        this.action = action;
        this.media = media;
    }

    @Override
    public final void run() {
        switch(this.action) {
            case 0:
                JZMediaIjk.notifyPrepared(this.media);
                return;

            case 1:
                JZMediaIjk.notifyCompletion(this.media);
                return;
            case 2:
                JZMediaIjk.notifySeekComplete(this.media);
                return;

            // Any other action code, negative ones included, ends in a release notification.
            default:
                JZMediaIjk.notifyRelease(this.media);
        }

    }
}
