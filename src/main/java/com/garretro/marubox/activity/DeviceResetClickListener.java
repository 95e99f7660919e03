/*
 * Starts the reset the user confirmed as a background job. The camera family read from
 * MediaUtils.sourceType picks either a DeviceCommandThread with a fixed command URL or a
 * DeviceSettingTask with an action number. The activity's wait dialog is shown before the job
 * starts, so it is up before any result can come back.
 */
package com.garretro.marubox.activity;

import android.content.DialogInterface;

import app.http.HttpHelper;
import app.http.MediaUtils;

/**
 * The confirming button of the settings screen's two dialogs. kind 0 formats the camera's card,
 * kind 1 restores its factory settings, each the way the connected family does it, behind the
 * wait dialog.
 */
public final class DeviceResetClickListener implements DialogInterface.OnClickListener {
    public final DeviceSettingActivity activity;
    public final int kind;

    public DeviceResetClickListener(DeviceSettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The family is read once, so every branch below tests the same value.
        int sourceType = MediaUtils.sourceType;
        // Formatting covers only families 1, 2 and 4. Any other family falls through with no
        // dialog and no work, while the restore branch below also accepts family 5.
        if (kind == 0) {
            if (sourceType == 1) {
                activity.progressDialog.showDialog();
                new DeviceCommandThread(activity, HttpHelper.urlCmd3010).start();
            } else if (sourceType == 2) {
                activity.progressDialog.showDialog();
                new DeviceSettingTask(activity, 2).start();
            } else if (sourceType == 4) {
                activity.progressDialog.showDialog();
                new DeviceSettingTask(activity, 4).start();
            }
        } else {
            if (sourceType == 1) {
                activity.progressDialog.showDialog();
                new DeviceCommandThread(activity, HttpHelper.urlCmd3011).start();
            } else if (sourceType == 2 || sourceType == 4 || sourceType == 5) {
                activity.progressDialog.showDialog();
                new DeviceSettingTask(activity, 3).start();
            }
        }
    }
}
