/*
 * Handles the firmware screen's button by mode. Downloads go to a DeviceSettingTask kept in the
 * screen's updateTask, and server checks go to a new FirmwareUpdateWorker thread. The reachability
 * check runs this object itself on a new thread. The screen is always reached through
 * handler.target, and results come back only as handler messages.
 */
package com.garretro.marubox.activity;

import android.view.View;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.handler.MessageHandler;
import app.http.HttpHelper;
import app.http.MediaUtils;
import camera.link.CameraClient;

/**
 * The firmware screen's button. Modes 0 and 3 download the package, 1, 2 and 4 ask the update
 * server again, and 5 and 6 check that the camera answers before uploading (message 8), or show
 * the connect-to-camera help (message 9).
 */
public final class FirmwareUpdateClickListener implements View.OnClickListener, Runnable
{
    public final MessageHandler handler;
    public final int mode;

    public FirmwareUpdateClickListener(MessageHandler handler, int mode)
    {
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view)
    {
        DeviceFWUpdate fw = (DeviceFWUpdate) handler.target;
        switch (mode)
        {
            case 0:
            case 3:
                // A download already running is not started twice.
                if (fw.updateTask != null && fw.updateTask.isAlive())
                {
                    return;
                }
                // A finished or never-started task is replaced, so a tap after the download has
                // ended starts a new one.
                fw.updateTask = new DeviceSettingTask(fw, 0);
                fw.updateTask.start();
                break;
            case 1:
            case 2:
            case 4:
                new Thread(new FirmwareUpdateWorker(fw, 2)).start();
                break;
            default:
                // Every other mode lands here, including 5 and 6. The dialog is shown on the UI
                // thread before run starts on the worker thread.
                fw.progressDialog.show();
                new Thread(this).start();
                break;
        }
    }

    /** Modes 5 and 6: is the camera of the saved family reachable? */
    @Override
    public final void run()
    {
        DeviceFWUpdate fw = (DeviceFWUpdate) handler.target;
        // The saved family is stored as text and must parse as a whole number, or Integer.valueOf
        // throws before any message is sent.
        int lastDeviceType = Integer.valueOf(MediaUtils.getPreference(fw.activity, "lastDeviceType"));
        boolean reachable;
        if (lastDeviceType == 3)
        {
            reachable = CameraClient.getInstance().connect();
        }
        else if (lastDeviceType == 4)
        {
            reachable = DeviceCommandClient.getVersion() != null;
        }
        else if (lastDeviceType == 2)
        {
            reachable = CameraApi.getDeviceInfo() != null;
        }
        else
        {
            // Any family other than 2, 3 and 4 counts as reachable when the fetched status text
            // differs from the empty string.
            reachable = !"".equals(HttpHelper.fetchText(HttpHelper.urlCmd3012));
        }
        handler.sendEmptyMessage(reachable ? 8 : 9);
    }
}
