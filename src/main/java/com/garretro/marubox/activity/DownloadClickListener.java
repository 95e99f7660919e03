/*
 * Handles one button's click for a DownLoadFileActivity: mode 0 posts message 8 to its handler,
 * while any other mode starts a DeviceStatusThread, releases the session and finishes the
 * activity.
 */
package com.garretro.marubox.activity;

import android.view.View;

import app.handler.MessageHandler;

import app.device.SessionManager;

/**
 * 按钮点击监听事件
 */
public final class DownloadClickListener implements View.OnClickListener {

    public final MessageHandler owner;
    public final int mode;

    public DownloadClickListener(MessageHandler owner, int mode) {
        this.mode=mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (mode){
            case 0:
                ((DownLoadFileActivity) owner.target).handler.sendEmptyMessage(8);
                break;
            default:
                // Every branch casts owner.target to DownLoadFileActivity, so any other target
                // throws ClassCastException on click; isFinishing is a static flag, so it is set
                // for all instances.
                new Thread(new DeviceStatusThread(((DownLoadFileActivity) owner.target).isRecord)).start();
                DownLoadFileActivity.isFinishing = true;
                SessionManager.getInstance().release();

                ((DownLoadFileActivity) owner.target).finish();
                break;
        }
    }

}
