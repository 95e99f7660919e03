/*
 * Runs one PlayerActivity background job per thread, chosen by taskType, and reports results to
 * the activity's uiHandler as messages. Each job branches on MediaUtils.sourceType: type 1 talks
 * to the camera over HTTP with XML replies, type 2 uses CameraApi, type 4 uses DeviceCommandClient
 * and type 5 uses the FileListCache client. The what codes are 0 and 5 for the record state, 1 for
 * audio and resolution settings, 2 for a camera switch, 1023 for the record timer, 1024 for the
 * clock and 1025 for the battery level. Task 3 loops while playing is true and the default task
 * loops while resumed is true; the other tasks run once.
 */
package com.garretro.marubox.activity;

import android.os.Message;
import app.http.XmlReplyParser;

import app.camera.net.CameraApi;
import app.camera.net.CameraStatus;
import app.command.DeviceCommandClient;
import app.dispatch.MultiTaskRunnable;
import app.dvr.BatteryStatusCallback;
import app.dvr.FileListCache;
import app.http.HttpHelper;
import app.http.MediaUtils;
import app.util.OptionBuilder;

import com.jieli.lib.dv.control.json.bean.RequestCmd;

import java.util.Date;
import java.util.HashMap;

public final class PlayerTaskThread extends Thread {
    public final PlayerActivity playerActivity;
    public final int taskType;

    public PlayerTaskThread(PlayerActivity playerActivity, int taskType) {
        this.taskType = taskType;
        this.playerActivity = playerActivity;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                // arg1 starts at -1, meaning no state was read, and the message is sent even then,
                // except for source type 5.
                int recordState = -1;
                Message message = new Message();
                message.what = 0;
                message.arg1 = -1;
                if (MediaUtils.sourceType == 1) {
                    int state = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd8105));
                    // For source type 1, arg1 comes from command 2016 only when command 8105
                    // reports 2; any other status leaves it at -1.
                    if (state >= 0 && state == 2) {
                        message.arg1 = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2016));
                    }
                } else if (MediaUtils.sourceType == 2) {
                    // Types 2 and 4 reduce the reply to 1 when recording and -1 otherwise. For
                    // example, a getRecordState of 3 gives 1, and 0 gives -1.
                    if (CameraApi.isRecording()) {
                        recordState = 1;
                    }
                    message.arg1 = recordState;
                } else if (MediaUtils.sourceType == 4) {
                    if (DeviceCommandClient.getRecordState() > 0) {
                        recordState = 1;
                    }
                    message.arg1 = recordState;
                } else if (MediaUtils.sourceType == 5) {
                    // Type 5 sends no message; it only invalidates the VIDEO_CTRL entry of
                    // FileListCache.
                    FileListCache.getInstance().invalidate("VIDEO_CTRL");
                    return;
                }
                this.playerActivity.uiHandler.sendMessage(message);
                return;
            case 1:
                try {
                    // Task 1 repeats task 0 after an 800 ms pause and reports under what 5 instead
                    // of 0, so the handler can tell the two replies apart.
                    sleep(800L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int delayedRecordState = -1;
                Message delayedMessage = new Message();
                delayedMessage.what = 5;
                delayedMessage.arg1 = -1;
                if (MediaUtils.sourceType == 1) {
                    int delayedState = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd8105));
                    if (delayedState >= 0 && delayedState == 2) {
                        delayedMessage.arg1 = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2016));
                    }
                } else if (MediaUtils.sourceType == 2) {
                    if (CameraApi.isRecording()) {
                        delayedRecordState = 1;
                    }
                    delayedMessage.arg1 = delayedRecordState;
                } else if (MediaUtils.sourceType == 4) {
                    if (DeviceCommandClient.getRecordState() > 0) {
                        delayedRecordState = 1;
                    }
                    delayedMessage.arg1 = delayedRecordState;
                } else if (MediaUtils.sourceType == 5) {
                    FileListCache.getInstance().invalidate("VIDEO_CTRL");
                    return;
                }
                this.playerActivity.uiHandler.sendMessage(delayedMessage);
                return;
            case 2:
                if (MediaUtils.sourceType == 1) {
                    HashMap settings = XmlReplyParser.parseSettings(HttpHelper.fetchText(HttpHelper.urlCmd3014));
                    settings.toString();
                    Integer audio = (Integer) settings.get(2007);
                    Integer resolution = (Integer) settings.get(2002);
                    // The message goes out only when both settings 2007 and 2002 are in the reply.
                    // arg1 carries 2007 and arg2 carries 2002.
                    if (audio != null && resolution != null) {
                        Message settingsMessage = new Message();
                        settingsMessage.what = 1;
                        settingsMessage.arg1 = audio.intValue();
                        settingsMessage.arg2 = resolution.intValue();
                        this.playerActivity.uiHandler.sendMessage(settingsMessage);
                        return;
                    }
                    return;
                } else if (MediaUtils.sourceType != 4) {
                    return;
                } else {
                    // The audio setting is read here on the worker thread, and only the view
                    // change is posted to the main thread.
                    this.playerActivity.runOnUiThread(new DeviceSettingToggleTask(this, DeviceCommandClient.isAudioEnabled(), 3));
                    return;
                }
            case 3:
                PlayerActivity playerActivity = this.playerActivity;
                // recordTimerRunning keeps a single loop: another task-3 thread returns at once
                // while one is running. The flag is cleared when playing turns false.
                if (!this.playerActivity.recordTimerRunning) {
                    playerActivity.recordTimerRunning = true;
                    // The loop ends when playing turns false, which case 1 of PlayerTaskRunnable
                    // sets.
                    while (playerActivity.playing) {
                        if (MediaUtils.sourceType == 1) {
                            // recordSeconds cycles from 1 to recordSecondsLimit. With a limit of 3
                            // it goes 1, 2, 3, 1, and so on. With a limit of 0 it keeps counting up.
                            playerActivity.recordSeconds++;
                            if (playerActivity.recordSecondsLimit != 0 && playerActivity.recordSeconds == playerActivity.recordSecondsLimit + 1) {
                                playerActivity.recordSeconds = 1;
                            }
                            Message timeMessage = new Message();
                            timeMessage.what = 1023;
                            timeMessage.arg1 = playerActivity.recordSeconds;
                            playerActivity.uiHandler.sendMessage(timeMessage);
                            try {
                                sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (MediaUtils.sourceType == 2 || MediaUtils.sourceType == 4 || MediaUtils.sourceType == 5) {
                            // For types 2, 4 and 5, a runnable is posted to the main thread every
                            // 600 ms instead of counting seconds here.
                            this.playerActivity.runOnUiThread(new MultiTaskRunnable(20, this));
                            try {
                                sleep(600L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    playerActivity.recordTimerRunning = false;
                    return;
                }
                return;
            case 4:
                // The type 1 timer in task 3 wraps at this limit.
                this.playerActivity.recordSecondsLimit = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd8104));
                return;
            case 5:
                int batteryLevel = 0;
                if (MediaUtils.sourceType == 1) {
                    batteryLevel = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd3019));
                } else if (MediaUtils.sourceType == 2) {
                    CameraStatus batteryStatus = CameraApi.getBatteryStatus();
                    // A reply that reads as not charging with capacity 0 is fetched once more
                    // before it is mapped.
                    if (batteryStatus != null && !batteryStatus.charging && batteryStatus.capacity == 0) {
                        batteryStatus = CameraApi.getBatteryStatus();
                    }
                    // Levels are bucketed as follows: no reply or a capacity under 10 gives 4,
                    // charging gives 5, under 30 gives 3, under 50 gives 2, under 75 gives 1, and
                    // 75 or more stays 0. For example, a capacity of 40 gives 2.
                    if (batteryStatus == null) {
                        batteryLevel = 4;
                    } else if (batteryStatus.charging) {
                        batteryLevel = 5;
                    } else if (batteryStatus.capacity < 10) {
                        batteryLevel = 4;
                    } else if (batteryStatus.capacity < 30) {
                        batteryLevel = 3;
                    } else if (batteryStatus.capacity < 50) {
                        batteryLevel = 2;
                    } else if (batteryStatus.capacity < 75) {
                        batteryLevel = 1;
                    }
                    // Only types 2 and 4 post the delayed 10086 message; type 1 sends just the
                    // level.
                    this.playerActivity.uiHandler.sendEmptyMessageDelayed(10086, 60000L);
                } else if (MediaUtils.sourceType == 4) {
                    HashMap reply = DeviceCommandClient.sendCommand(3, "get", "Camera.Battery.Level", null);
                    if (reply != null && "ok".equals(reply.get("result"))) {
                        // The device reports the level as a string. A non-numeric or missing value
                        // is taken as no reply: the level stays 0.
                        try {
                            batteryLevel = Integer.valueOf((String) reply.get("Camera.Battery.Level")).intValue();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    this.playerActivity.uiHandler.sendEmptyMessageDelayed(10086, 60000L);
                } else if (MediaUtils.sourceType == 5) {
                    // The battery level arrives asynchronously through the callback
                    FileListCache fileListCache = FileListCache.getInstance();
                    RequestCmd requestCmd = new RequestCmd();
                    requestCmd.setTopic("BAT_STATUS");
                    requestCmd.setOperation("GET");
                    // Type 5 sends no 1025 message from here; BatteryStatusCallback receives the
                    // reply instead.
                    fileListCache.client.tryToGet(requestCmd, new BatteryStatusCallback(0));
                    return;
                }
                Message batteryMessage = new Message();
                batteryMessage.what = 1025;
                batteryMessage.arg1 = batteryLevel;
                this.playerActivity.uiHandler.sendMessage(batteryMessage);
                return;
            case 6:
                // arg1 of message 2 is 0 on success. It stays -1 when the source type matches no
                // branch.
                int switchResult = -1;
                if (MediaUtils.sourceType == 1) {
                    switchResult = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd3028));
                } else if (MediaUtils.sourceType == 2) {
                    int execute = CameraApi.httpClient.execute(OptionBuilder.join("http://", CameraApi.cameraIp, "/cgi-bin/hisnet/voswitch.cgi?"));
                    // For type 2, the stream is closed, given 500 ms and reopened only when the
                    // switch request returned 0. The raw return value is reported either way.
                    if (execute == 0) {
                        this.playerActivity.closeStream();
                        try {
                            sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        this.playerActivity.openStream();
                    }
                    switchResult = execute;
                } else if (MediaUtils.sourceType == 4) {
                    // mainCamera becomes the opposite of the device's current camera, and the
                    // request names that camera. arg1 is 0 only when the device took it; otherwise
                    // it is -1 and mainCamera goes back to the device's camera.
                    this.playerActivity.mainCamera = !DeviceCommandClient.isMainCamera();
                    HashMap switchReply = DeviceCommandClient.sendCommand(3, "setcamid", "Camera.Preview.Source.1.Camid", this.playerActivity.mainCamera ? "front" : "rear");
                    if (switchReply != null) {
                        switchResult = ((String) switchReply.get("result")).equals("ok") ? 0 : -1;
                    } else {
                        switchResult = -1;
                    }
                    if (switchResult != 0) {
                        this.playerActivity.mainCamera = !this.playerActivity.mainCamera;
                    }
                } else if (MediaUtils.sourceType == 5) {
                    // Type 5 sends no switch request. mainCamera is flipped between closing and
                    // reopening the stream, and the result is always 0.
                    this.playerActivity.closeStream();
                    this.playerActivity.mainCamera = !this.playerActivity.mainCamera;
                    try {
                        sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.playerActivity.openStream();
                    switchResult = 0;
                }
                Message switchMessage = new Message();
                switchMessage.what = 2;
                switchMessage.arg1 = switchResult;
                this.playerActivity.uiHandler.sendMessage(switchMessage);
                return;
            default:
                // The loop ends only when it next finds resumed false, which can be up to a minute
                // after that flag changes.
                while (true) {
                    if (!this.playerActivity.resumed) {
                        return;
                    }
                    // Characters 8 to 11 of the formatted current time are parsed as an int, so
                    // timeFormat must produce at least twelve characters, with digits in that
                    // range. The value is sent as message 1024 once a minute.
                    int hourMinute = Integer.valueOf(this.playerActivity.timeFormat.format(new Date()).substring(8, 12)).intValue();
                    Message clockMessage = new Message();
                    clockMessage.what = 1024;
                    clockMessage.arg1 = hourMinute;
                    this.playerActivity.uiHandler.sendMessage(clockMessage);
                    try {
                        sleep(60000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
