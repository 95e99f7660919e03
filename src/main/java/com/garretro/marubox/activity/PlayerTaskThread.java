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

/**
 * Background worker; taskType picks one job. Results go back to PlayerActivity through uiHandler
 * messages or runOnUiThread. Every branch depends on MediaUtils.sourceType.
 */
public final class PlayerTaskThread extends Thread {
    public final PlayerActivity playerActivity;
    public final int taskType;

    public PlayerTaskThread(PlayerActivity playerActivity, int i) {
        this.taskType = i;
        this.playerActivity = playerActivity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            // Cases 0 and 1 post the recording state in arg1, where -1 means not recording or
            // unknown. They differ only in message what (0 vs 5) and in the 800 ms wait in case 1.
            case 0:
                int i = -1;
                Message message = new Message();
                message.what = 0;
                message.arg1 = -1;
                if (MediaUtils.sourceType == 1) {
                    int t = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd8105));
                    // Source 1 makes the second query only when the first returns 2. Otherwise
                    // arg1 stays -1.
                    if (t >= 0 && t == 2) {
                        message.arg1 = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2016));
                    }
                } else if (MediaUtils.sourceType == 2) {
                    if (CameraApi.isRecording()) {
                        i = 1;
                    }
                    message.arg1 = i;
                } else if (MediaUtils.sourceType == 4) {
                    if (DeviceCommandClient.getRecordState() > 0) {
                        i = 1;
                    }
                    message.arg1 = i;
                } else if (MediaUtils.sourceType == 5) {
                    FileListCache.getInstance().invalidate("VIDEO_CTRL");
                    return;
                }
                this.playerActivity.uiHandler.sendMessage(message);
                return;
            case 1:
                try {
                    sleep(800L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int i2 = -1;
                Message message2 = new Message();
                message2.what = 5;
                message2.arg1 = -1;
                if (MediaUtils.sourceType == 1) {
                    int t2 = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd8105));
                    if (t2 >= 0 && t2 == 2) {
                        message2.arg1 = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2016));
                    }
                } else if (MediaUtils.sourceType == 2) {
                    if (CameraApi.isRecording()) {
                        i2 = 1;
                    }
                    message2.arg1 = i2;
                } else if (MediaUtils.sourceType == 4) {
                    if (DeviceCommandClient.getRecordState() > 0) {
                        i2 = 1;
                    }
                    message2.arg1 = i2;
                } else if (MediaUtils.sourceType == 5) {
                    FileListCache.getInstance().invalidate("VIDEO_CTRL");
                    return;
                }
                this.playerActivity.uiHandler.sendMessage(message2);
                return;
            case 2:
                if (MediaUtils.sourceType == 1) {
                    HashMap o = XmlReplyParser.parseSettings(HttpHelper.fetchText(HttpHelper.urlCmd3014));
                    o.toString();
                    // Both keys must be present. If either is missing, no message is sent.
                    Integer num = (Integer) o.get(2007);
                    Integer num2 = (Integer) o.get(2002);
                    if (num != null && num2 != null) {
                        Message message3 = new Message();
                        message3.what = 1;
                        message3.arg1 = num.intValue();
                        message3.arg2 = num2.intValue();
                        this.playerActivity.uiHandler.sendMessage(message3);
                        return;
                    }
                    return;
                } else if (MediaUtils.sourceType != 4) {
                    return;
                } else {
                    this.playerActivity.runOnUiThread(new DeviceSettingToggleTask(this, DeviceCommandClient.isAudioEnabled(), 3));
                    return;
                }
            case 3:
                PlayerActivity playerActivity = this.playerActivity;
                // heartbeatRunning keeps a single loop: another task-3 thread returns at once
                // while one is running. The flag is cleared when playing turns false.
                if (!this.playerActivity.heartbeatRunning) {
                    playerActivity.heartbeatRunning = true;
                    while (playerActivity.playing) {
                        if (MediaUtils.sourceType == 1) {
                            // currentPreset cycles from 1 to retryCount. With retryCount 3 it goes
                            // 1, 2, 3, 1, and so on. With retryCount 0 it keeps counting up.
                            playerActivity.currentPreset++;
                            if (playerActivity.retryCount != 0 && playerActivity.currentPreset == playerActivity.retryCount + 1) {
                                playerActivity.currentPreset = 1;
                            }
                            Message message4 = new Message();
                            message4.what = 1023;
                            message4.arg1 = playerActivity.currentPreset;
                            playerActivity.uiHandler.sendMessage(message4);
                            try {
                                sleep(1000L);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        } else if (MediaUtils.sourceType == 2 || MediaUtils.sourceType == 4 || MediaUtils.sourceType == 5) {
                            this.playerActivity.runOnUiThread(new MultiTaskRunnable(20, this));
                            try {
                                sleep(600L);
                            } catch (InterruptedException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                    playerActivity.heartbeatRunning = false;
                    return;
                }
                return;
            case 4:
                // Sets the upper bound used by the wrap in task 3.
                this.playerActivity.retryCount = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd8104));
                return;
            case 5:
                // The level stays 0 unless a source branch sets it.
                int i3 = 0;
                if (MediaUtils.sourceType == 1) {
                    i3 = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd3019));
                } else if (MediaUtils.sourceType == 2) {
                    CameraStatus batteryStatus = CameraApi.getBatteryStatus();
                    // A non-charging reading of 0% is read a second time before it is used.
                    if (batteryStatus != null && !batteryStatus.charging && batteryStatus.capacity == 0) {
                        batteryStatus = CameraApi.getBatteryStatus();
                    }
                    // Null or under 10% gives 4, charging gives 5, under 30 gives 3, under 50
                    // gives 2, under 75 gives 1, and 75 or more stays 0. For example, 40% while
                    // not charging gives 2.
                    if (batteryStatus == null) {
                        i3 = 4;
                    } else if (batteryStatus.charging) {
                        i3 = 5;
                    } else if (batteryStatus.capacity < 10) {
                        i3 = 4;
                    } else if (batteryStatus.capacity < 30) {
                        i3 = 3;
                    } else if (batteryStatus.capacity < 50) {
                        i3 = 2;
                    } else if (batteryStatus.capacity < 75) {
                        i3 = 1;
                    }
                    // Sources 2 and 4 schedule message 10086 for 60 seconds later.
                    this.playerActivity.uiHandler.sendEmptyMessageDelayed(10086, 60000L);
                } else if (MediaUtils.sourceType == 4) {
                    HashMap sendCommand = DeviceCommandClient.sendCommand(3, "get", "Camera.Battery.Level", null);
                    if (sendCommand != null && "ok".equals(sendCommand.get("result"))) {
                        // The device reports the level as a string. A non-numeric or missing value
                        // is taken as no reply: the level stays 0.
                        try {
                            i3 = Integer.valueOf((String) sendCommand.get("Camera.Battery.Level")).intValue();
                        } catch (NumberFormatException e7) {
                            e7.printStackTrace();
                        }
                    }
                    this.playerActivity.uiHandler.sendEmptyMessageDelayed(10086, 60000L);
                } else if (MediaUtils.sourceType == 5) {
                    // The battery level arrives asynchronously through the callback
                    FileListCache fileListCache = FileListCache.getInstance();
                    RequestCmd requestCmd = new RequestCmd();
                    requestCmd.setTopic("BAT_STATUS");
                    requestCmd.setOperation("GET");
                    fileListCache.client.tryToGet(requestCmd, new BatteryStatusCallback(0));
                    return;
                }
                // Reached by every source except 5, with arg1 still 0 when no branch set it.
                Message message5 = new Message();
                message5.what = 1025;
                message5.arg1 = i3;
                this.playerActivity.uiHandler.sendMessage(message5);
                return;
            case 6:
                int i4 = -1;
                // Message 2 carries the switch result in arg1. It stays -1 when sourceType matches
                // no branch.
                if (MediaUtils.sourceType == 1) {
                    i4 = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd3028));
                } else if (MediaUtils.sourceType == 2) {
                    int execute = CameraApi.httpClient.execute(OptionBuilder.join("http://", CameraApi.cameraIp, "/cgi-bin/hisnet/voswitch.cgi?"));
                    // The stream is restarted only when the switch request returned 0. The 500 ms
                    // gap separates closing from reopening.
                    if (execute == 0) {
                        this.playerActivity.closeStream();
                        try {
                            sleep(500L);
                        } catch (InterruptedException e4) {
                            e4.printStackTrace();
                        }
                        this.playerActivity.openStream();
                    }
                    i4 = execute;
                } else if (MediaUtils.sourceType == 4) {
                    // mainCamera becomes the opposite of the device's current camera, and the
                    // request names that camera. arg1 is 0 only when the device took it; otherwise
                    // it is -1 and mainCamera goes back to the device's camera.
                    this.playerActivity.mainCamera = !DeviceCommandClient.isMainCamera();
                    HashMap sendCommand2 = DeviceCommandClient.sendCommand(3, "setcamid", "Camera.Preview.Source.1.Camid", this.playerActivity.mainCamera ? "front" : "rear");
                    if (sendCommand2 != null) {
                        i4 = ((String) sendCommand2.get("result")).equals("ok") ? 0 : -1;
                    } else {
                        i4 = -1;
                    }
                    if (i4 != 0) {
                        this.playerActivity.mainCamera = !this.playerActivity.mainCamera;
                    }
                } else if (MediaUtils.sourceType == 5) {
                    // Only the local flag is flipped and the stream restarted. Nothing is sent to
                    // the device.
                    this.playerActivity.closeStream();
                    this.playerActivity.mainCamera = !this.playerActivity.mainCamera;
                    try {
                        sleep(500L);
                    } catch (InterruptedException e5) {
                        e5.printStackTrace();
                    }
                    this.playerActivity.openStream();
                    i4 = 0;
                }
                Message message6 = new Message();
                message6.what = 2;
                message6.arg1 = i4;
                this.playerActivity.uiHandler.sendMessage(message6);
                return;
            default:
                // Clock loop that posts message 1024 once a minute until resumed turns false.
                while (true) {
                    PlayerActivity playerActivity2 = this.playerActivity;
                    if (!this.playerActivity.resumed) {
                        return;
                    }
                    // Characters 8 to 11 are parsed as an integer, so the formatted date needs at
                    // least 12 digit characters. With a yyyyMMddHHmm pattern, 14:05 becomes 1405.
                    int intValue = Integer.valueOf(this.playerActivity.timeFormat.format(new Date()).substring(8, 12)).intValue();
                    Message message7 = new Message();
                    message7.what = 1024;
                    message7.arg1 = intValue;
                    playerActivity2.uiHandler.sendMessage(message7);
                    try {
                        sleep(60000L);
                    } catch (InterruptedException e6) {
                        e6.printStackTrace();
                    }
                }
        }
    }
}
