/*
 * Sets the device's audio on or off in the background and reports the outcome to PlayerActivity.
 * The path depends on MediaUtils.sourceType: type 1 fetches an HTTP command URL and parses the
 * reply, and type 4 calls DeviceCommandClient. Both post PlayerTaskRunnable 2 for on or 3 for off
 * to the UI thread. After a one-second pause, the result goes out as message 2 on uiHandler.
 */
package com.garretro.marubox.activity;

import android.os.Message;

import app.command.DeviceCommandClient;
import app.http.HttpHelper;
import app.http.MediaUtils;

public final class RecordStateThread extends Thread {

    public final PlayerActivity playerActivity;

    public final boolean sendResult, audioOn;

    public RecordStateThread(PlayerActivity playerActivity, boolean audioOn) {
        this.playerActivity = playerActivity;
        this.sendResult = true;
        this.audioOn = audioOn;
    }

    @Override
    public final void run() {
        // Stays -1 for any source type other than 1 or 4, and that -1 is still sent.
        int responseValue = -1;

        int sourceType = MediaUtils.sourceType;
        boolean audioOn = this.audioOn;
        PlayerActivity activity = this.playerActivity;
        if (sourceType == 1) {
            if (audioOn) {
                String response = HttpHelper.fetchText(HttpHelper.urlCmd2007On);
                // The UI update is posted before the reply is parsed, so the screen changes
                // whatever status comes back.
                activity.runOnUiThread(new PlayerTaskRunnable(activity, 2));
                responseValue = app.http.XmlReplyParser.parseStatus(response);
            } else {
                String response = HttpHelper.fetchText(HttpHelper.urlCmd2007Off);
                activity.runOnUiThread(new PlayerTaskRunnable(activity, 3));
                responseValue = app.http.XmlReplyParser.parseStatus(response);
            }
        } else if (sourceType == 4) {
            responseValue = DeviceCommandClient.setAudio(audioOn);
            if (audioOn) {
                activity.runOnUiThread(new PlayerTaskRunnable(activity, 2));
            } else {
                activity.runOnUiThread(new PlayerTaskRunnable(activity, 3));
            }
        }

        try {
            // The one-second pause delays the result message; an interruption only cuts it short.
            sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The only constructor sets this to true, so the message is always sent.
        if (this.sendResult) {
            Message message = new Message();
            message.what = 2;
            message.arg1 = responseValue;

            activity.uiHandler.sendMessage(message);

        }
    }
}
