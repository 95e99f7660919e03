/*
 * Click listener for LocalFileActivity views: in mode 0 it sends message 8 to the target
 * activity's own handler, and any other mode finishes that activity.
 */
package com.garretro.marubox.activity;

import android.view.View;

import app.handler.MessageHandler;

public final class LocalFileClickListener implements View.OnClickListener {
    public final int mode;
    public final MessageHandler handler;

    public LocalFileClickListener(MessageHandler handler, int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        // The handler's target is cast to LocalFileActivity, so it must hold that activity.
        switch (this.mode) {
            case 0:
                ((LocalFileActivity) this.handler.target).handler.sendEmptyMessage(8);
                return;
            default:
                ((LocalFileActivity) this.handler.target).finish();
                return;
        }
    }
}
