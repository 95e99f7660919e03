/*
 * Sends one HTTP command to the camera on its own thread, since the fetches block, and reports
 * back. Mode 0 sends url between the 2015 off and on commands and then posts a UI update. Any
 * other mode sends url alone and tells DeviceSettingActivity's handler the result.
 */
package com.garretro.marubox.activity;

import android.os.Message;
import android.widget.ImageButton;

import app.http.HttpHelper;
import app.dispatch.MultiTaskRunnable;

public final class DeviceCommandThread extends Thread {
    public final int mode;
    public final DeviceSettingActivity activity;
    public final String url;
    public ImageButton button;
    public boolean flag;

    public DeviceCommandThread(DeviceSettingActivity deviceSettingActivity, String url, ImageButton imageButton, boolean flag, int mode) {
        this.mode = mode;
        this.activity = deviceSettingActivity;
        this.url = url;
        this.button = imageButton;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean refresh;
        switch (this.mode) {
            // The three fetches run strictly in order on this thread, so the command at url always
            // goes between the off and on requests. Their replies are not checked.
            case 0:
                HttpHelper.fetchText(HttpHelper.urlCmd2015Off);
                HttpHelper.fetchText(this.url);
                HttpHelper.fetchText(HttpHelper.urlCmd2015On);
                if (this.button != null) {
                    this.activity.runOnUiThread(new MultiTaskRunnable(16, this));
                }
                break;
            default:
                String url = this.url;
                String fetchText = HttpHelper.fetchText(url);
                if (!url.equals(HttpHelper.urlCmd3011)) {
                    refresh = false;
                } else {
                    refresh = true;
                }

                DeviceSettingActivity deviceSettingActivity = this.activity;
                // A 3011 command starts a settings re-read with DeviceSettingTask mode 1 before
                // the reply is checked, so the re-read runs whether or not the command succeeded.
                if (refresh) {
                    new Thread(new DeviceSettingTask(deviceSettingActivity, 1)).start();
                }
                // Status 0 sends message 6 for 3010, or message 2 carrying the button and flag as
                // 1 or 0. Any other status sends message 3.
                if (app.http.XmlReplyParser.parseStatus(fetchText) == 0) {
                    if (url.equals(HttpHelper.urlCmd3010)) {
                        deviceSettingActivity.handler.sendEmptyMessage(6);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = this.button;
                        message.arg1 = this.flag ? 1 : 0;
                        deviceSettingActivity.handler.sendMessage(message);
                    }
                } else {
                    deviceSettingActivity.handler.sendEmptyMessage(3);
                }
                break;
        }
    }

    /**
     * This constructor leaves button null and flag false, so a successful reply sends message 2
     * with a null obj and arg1 0.
     */
    public DeviceCommandThread(DeviceSettingActivity deviceSettingActivity, String url) {
        this.mode = 1;
        this.activity = deviceSettingActivity;
        this.url = url;
    }
}
