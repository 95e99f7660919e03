/*
 * One listener class serves several buttons of DownLoadFileActivity, and the mode chosen at
 * construction decides what a click does. Most modes only post a message to the activity's
 * handler; mode 2 leaves the screen.
 */
package com.garretro.marubox.activity;

import android.view.View;

import app.device.SessionManager;

public final class DownLoadClickListener implements View.OnClickListener {
    public final int mode;
    public final DownLoadFileActivity activity;

    public DownLoadClickListener(DownLoadFileActivity downLoadFileActivity, int i) {
        this.mode = i;
        this.activity = downLoadFileActivity;
    }

    @Override
    public final void onClick(View view) {
        DownLoadFileActivity downLoadFileActivity;
        switch (this.mode) {
            case 0:
                downLoadFileActivity = this.activity;
                downLoadFileActivity.handler.sendEmptyMessage(6);
                break;
            case 1:
                downLoadFileActivity = this.activity;
                downLoadFileActivity.handler.sendEmptyMessage(7);
                break;
            case 2:
                downLoadFileActivity = this.activity;
                // The status thread is started and left running, and finishing the activity does
                // not wait for it.
                new Thread(new DeviceStatusThread(downLoadFileActivity.isRecord)).start();
                DownLoadFileActivity.isFinishing = true;
                SessionManager.getInstance().release();
                downLoadFileActivity.finish();
                break;
            case 3:
                downLoadFileActivity = this.activity;
                downLoadFileActivity.handler.sendEmptyMessage(4);
                break;
            // Any mode other than 0 to 3, including negative ones, falls through to message 3.
            default:
                downLoadFileActivity = this.activity;
                downLoadFileActivity.handler.sendEmptyMessage(3);
                break;
        }
    }
}
