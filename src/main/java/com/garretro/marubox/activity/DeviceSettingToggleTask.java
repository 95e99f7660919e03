/*
 * Sends one settings switch off the UI thread and turns the camera's answer into a handler
 * message. The owner is the settings activity for modes 0 to 2 and a PlayerTaskThread for mode 3,
 * so each cast relies on the caller passing the matching owner. Modes 0 to 2 all end in report,
 * and the UI side tells success from failure by message number.
 */
package com.garretro.marubox.activity;

import android.os.Message;
import android.widget.ImageButton;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.http.MediaUtils;

import java.util.HashMap;

/**
 * Sends one switch of the settings screen and reports to its handler: message 2 (with the button
 * and the new state) when the camera took it, 3 when not. mode 0: motion detection (family 4),
 * 1: recording audio (family 4), 2: HDR (family 4) or WDR (family 2). Mode 3 belongs to live view.
 */
public final class DeviceSettingToggleTask implements Runnable {
    public final Object owner;
    public final boolean state;
    public final int mode;

    public DeviceSettingToggleTask(Object owner, boolean state, int mode) {
        this.owner = owner;
        this.state = state;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                DeviceSettingActivity activity = (DeviceSettingActivity) owner;
                // A null map or any result other than "ok" counts as refused; the HDR branch below
                // uses the same test.
                HashMap<String, String> res = DeviceCommandClient.sendCommand(3, "set", "MTD", state ? "ON" : "OFF");
                report(activity, activity.motionDetectionButton, res != null && "ok".equals(res.get("result")));
                break;
            }
            case 1: {
                DeviceSettingActivity activity = (DeviceSettingActivity) owner;
                // setAudio reports success with 0; any other return value is a refusal.
                report(activity, activity.audioButton, DeviceCommandClient.setAudio(state) == 0);
                break;
            }
            case 2: {
                DeviceSettingActivity activity = (DeviceSettingActivity) owner;
                boolean ok;
                // Family 2 takes this switch as its WDR camera parameter, written as "1" or "0",
                // rather than as an HDR command.
                if (MediaUtils.sourceType == 2) {
                    ok = CameraApi.setCamParam("WDR", state ? "1" : "0") == 0;
                } else {
                    HashMap<String, String> res = DeviceCommandClient.sendCommand(3, "set", "HDR", state ? "ON" : "OFF");
                    ok = res != null && "ok".equals(res.get("result"));
                }
                report(activity, activity.hdrButton, ok);
                break;
            }
            case 3:
                // Live view (on the UI thread): shows the family 4 camera's recording-audio state
                // that PlayerTaskThread task 2 read.
                new PlayerTaskRunnable(((PlayerTaskThread) owner).playerActivity, state ? 2 : 3).run();
                break;
            default:
                break;
        }
    }

    private void report(DeviceSettingActivity activity, ImageButton button, boolean ok) {
        if (ok) {
            Message message = new Message();
            message.what = 2;
            message.obj = button;
            // arg1 carries the requested state (1 on, 0 off) next to the button in obj, so the
            // handler knows which button to update and how. The failure message 3 carries neither.
            message.arg1 = state ? 1 : 0;
            activity.handler.sendMessage(message);
        } else {
            activity.handler.sendEmptyMessage(3);
        }
    }
}
