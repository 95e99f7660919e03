/*
 * Carries two int arguments to a JZMediaIjk's static notifyError or notifyInfo when run, chosen by
 * kind; note that the constructor takes the arguments before kind.
 */
package com.garretro.marubox.fragment.CustomMedia;

public final class MediaIntArgsRunnable implements Runnable {
    public final int kind;
    public final JZMediaIjk media;
    public final int arg1;
    public final int arg2;

    public MediaIntArgsRunnable(JZMediaIjk media, int arg1, int arg2, int kind) {
        this.kind = kind;
        this.media = media;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                JZMediaIjk.notifyError(this.media, this.arg1, this.arg2);
                return;

            // Every kind other than 0 is reported through notifyInfo, with arg1 and arg2 passed on
            // unchanged.
            default:
                JZMediaIjk.notifyInfo(this.media, this.arg1, this.arg2);
        }

    }
}
