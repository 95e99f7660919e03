/*
 * Handles the buttons of a playback dialog. Action 0 deletes the video at
 * PlayBackActivity.videoPath, records it for the screen it came from and finishes the activity;
 * any other action resumes playback through Jzvd.
 */
package com.garretro.marubox.activity;

import android.content.DialogInterface;

import cn.jzvd.Jzvd;

import java.io.File;

public final class PlaybackDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final PlayBackActivity activity;

    public PlaybackDialogListener(PlayBackActivity playBackActivity, int action) {
        this.action = action;
        this.activity = playBackActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                File file = new File(PlayBackActivity.videoPath);
                if (file.exists()) {
                    file.delete();
                }
                // An enterType of 1 hands the video name to DownLoadFileActivity.lastAction.
                // Otherwise the path is queued for LocalFileActivity to drop from its lists on
                // resume.
                if (this.activity.enterType == 1) {
                    DownLoadFileActivity.lastAction = this.activity.videoName;
                } else {
                    LocalFileActivity.pendingDeleteFiles.add(PlayBackActivity.videoPath);
                }
                this.activity.finish();
                return;
            default:
                Jzvd.goOnPlayOnResume();
                return;
        }
    }
}
