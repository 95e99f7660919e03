package com.garretro.marubox.activity;

import android.view.View;

import app.handler.MessageHandler;

/**
 * Mode 0 sends message 8 to LocalFileActivity's handler, and any other mode finishes it. target
 * must be a LocalFileActivity or the cast throws.
 */
public final class LocalFileClickListener implements View.OnClickListener {
    public final int mode;
    public final MessageHandler localFileActivityRef;

    public LocalFileClickListener(MessageHandler localFileActivityRef, int mode) {
        this.mode = mode;
        this.localFileActivityRef = localFileActivityRef;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((LocalFileActivity) this.localFileActivityRef.target).handler.sendEmptyMessage(8);
                return;
            default:
                ((LocalFileActivity) this.localFileActivityRef.target).finish();
                return;
        }
    }
}
