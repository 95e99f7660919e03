package com.garretro.marubox.activity;

import android.os.Message;

import app.camera.net.CameraApi;
import app.camera.net.DeviceInfo;
import app.camera.net.StatusLine;
import app.camera.net.TaskDispatcher;
import command.DeviceCommandClient;
import app.http.HttpHelper;
import app.http.MediaUtils;
import app.http.OptionLists;
import device.FileListCache;
import device.ResultCallback;
import app.dispatch.MultiTaskRunnable;
import dispatch.ValueRunnable;
import handlers.ResultRunnable;
import net.CgiClient;
import tasks.BackgroundTask;
import util.StringHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Background worker that reads or changes camera settings off the UI thread. mode picks the job: 0
 * free space, 1 full settings refresh, 2 SD partition info, 3 factory reset, and any other value
 * formats SD0. Results reach the activity only through its handler or runOnUiThread, because views
 * must not be touched from this thread.
 */
public final class DeviceSettingTask extends Thread {
    public final int mode;
    public final DeviceSettingActivity activity;

    public DeviceSettingTask(DeviceSettingActivity deviceSettingActivity, int i) {
        this.mode = i;
        this.activity = deviceSettingActivity;
    }

    @Override
    public final void run() {
        CgiClient client = CameraApi.client;
        int formatResult = -1;
        DeviceSettingActivity deviceSettingActivity = this.activity;
        switch (this.mode) {
            case 0: {
                // The value is divided by 1024 twice and truncated to int, so 3221225472 arrives
                // as arg1 3072 in message 5.
                long longValue = android.support.v4.media.session.a_2.u(HttpHelper.fetchText(HttpHelper.urlCmd3017));
                Message message = new Message();
                message.what = 5;
                message.arg1 = (int) (longValue / 1024L / 1024L);
                deviceSettingActivity.handler.sendMessage(message);
                return;
            }
            case 1: {
                // Each source type uses a different camera protocol. Types other than 1, 2, 4 and
                // 5 do nothing in this mode.
                int sourceType = MediaUtils.sourceType;
                if (sourceType == 1) {
                    // When MediaUtils.enabled is set, this request goes out before the settings
                    // are read, and its reply is ignored.
                    if (MediaUtils.enabled) {
                        HttpHelper.fetchText(HttpHelper.urlCmd3001Par1);
                    }
                    HashMap settings = android.support.v4.media.session.a_2.o(HttpHelper.fetchText(HttpHelper.urlCmd3014Alt));
                    String version = android.support.v4.media.session.a_2.v(HttpHelper.fetchText(HttpHelper.urlCmd3012));
                    // totalMb and freeMb are truncated megabyte counts, computed the same way as
                    // in mode 0.
                    int totalMb = (int) (android.support.v4.media.session.a_2.u(HttpHelper.fetchText(HttpHelper.urlCmd8106)) / 1024L / 1024L);
                    int freeMb = (int) (android.support.v4.media.session.a_2.u(HttpHelper.fetchText(HttpHelper.urlCmd3017)) / 1024L / 1024L);
                    // The arguments are settings, version text, totalMb and freeMb, in that order.
                    deviceSettingActivity.runOnUiThread(new DeviceSettingUpdater(this, settings, version, totalMb, freeMb));
                } else if (sourceType == 2) {
                    DeviceInfo deviceInfo = CameraApi.getDeviceInfo();
                    TaskDispatcher sdStatus = CameraApi.getSdStatus();
                    String wdr = client.getValue(StringHelper.concat("http://", CameraApi.cameraIp,
                            "/cgi-bin/hisnet/getcamparam.cgi?&-workmode=NORM_REC&-type=WDR"), "value");
                    // A missing WDR value counts as off. "1" or "ON" count as on, and anything
                    // else counts as off.
                    Boolean hdrOn = wdr == null ? Boolean.FALSE : Boolean.valueOf(wdr.equals("1") || wdr.equals("ON"));
                    String gsrCapability = client.getValue("http://" + CameraApi.cameraIp
                            + "/cgi-bin/hisnet/getcommparamcapability.cgi?&-type=GSR_SENSITIVITY", "capability");
                    String gsrValue = client.getValue("http://" + CameraApi.cameraIp
                            + "/cgi-bin/hisnet/getcommparam.cgi?&-type=GSR_SENSITIVITY", "value");
                    StatusLine statusLine = new StatusLine(deviceSettingActivity.self, gsrCapability);
                    // The parsed option lists are published in static OptionLists fields, which
                    // UiUpdateRunnable mode 0 reads back on the UI thread. Both must be assigned
                    // before that runnable is posted.
                    OptionLists.activeOption = statusLine;
                    if (gsrValue != null) {
                        // indexOf gives -1 when the reported value is not in the list. With no
                        // value, code stays as the constructor left it.
                        statusLine.code = ((ArrayList) statusLine.protocol).indexOf(gsrValue);
                    }
                    String splitCapability = client.getValue("http://" + CameraApi.cameraIp
                            + "/cgi-bin/hisnet/getcamparamcapability.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time",
                            "capability");
                    String splitValue = client.getValue("http://" + CameraApi.cameraIp
                            + "/cgi-bin/hisnet/getcamparam.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time",
                            "value");
                    StatusLine statusLine2 = new StatusLine(deviceSettingActivity.self, splitCapability);
                    OptionLists.pendingOption = statusLine2;
                    if (splitValue != null) {
                        statusLine2.code = ((ArrayList) statusLine2.protocol).indexOf(splitValue);
                    }
                    deviceSettingActivity.runOnUiThread(new UiUpdateRunnable(this, hdrOn, deviceInfo, sdStatus, 0));
                } else if (sourceType == 4) {
                    TaskDispatcher status = DeviceCommandClient.getStatus();
                    String version = DeviceCommandClient.getVersion();
                    HashMap command = DeviceCommandClient.sendCommand(3, "get", "Camera.Menu.VideoClipTime", null);
                    // Clip time maps "1MIN" to 0, "3MIN" to 1 and "5MIN" to 2. A failed request or
                    // any other value also gives 0.
                    int clipIndex = 0;
                    if (command != null && ((String) command.get("result")).equals("ok")) {
                        String clipTime = (String) command.get("Camera.Menu.VideoClipTime");
                        if (!clipTime.equals("1MIN")) {
                            if (clipTime.equals("3MIN")) {
                                clipIndex = 1;
                            } else if (clipTime.equals("5MIN")) {
                                clipIndex = 2;
                            }
                        }
                    }
                    HashMap command2 = DeviceCommandClient.sendCommand(3, "get", "Camera.Menu.GSensor", null);
                    // G-sensor "OFF", "Low", "Middle" and "High" map to 0 through 3. A failure or
                    // an unknown value gives 0. The index picks an entry in OptionLists.modes on
                    // the UI thread.
                    int gsensorIndex = 0;
                    if (command2 != null && ((String) command2.get("result")).equals("ok")) {
                        String sensitivity = (String) command2.get("Camera.Menu.GSensor");
                        if (sensitivity.equals("OFF")) {
                            gsensorIndex = 0;
                        } else if (sensitivity.equals("Low")) {
                            gsensorIndex = 1;
                        } else if (sensitivity.equals("Middle")) {
                            gsensorIndex = 2;
                        } else if (sensitivity.equals("High")) {
                            gsensorIndex = 3;
                        }
                    }
                    HashMap command3 = DeviceCommandClient.sendCommand(3, "get", "Camera.Menu.HDR", null);
                    // HDR and MTD count as on only when the request succeeded and the value is
                    // exactly "ON".
                    boolean hdrOn = command3 != null && ((String) command3.get("result")).equals("ok") ? ((String) command3.get("Camera.Menu.HDR")).equals("ON") : false;
                    boolean isRecording = DeviceCommandClient.isRecording();
                    HashMap command4 = DeviceCommandClient.sendCommand(3, "get", "Camera.Menu.MTD", null);
                    boolean mtdOn = command4 != null && ((String) command4.get("result")).equals("ok") ? ((String) command4.get("Camera.Menu.MTD")).equals("ON") : false;
                    deviceSettingActivity.runOnUiThread(new CameraStateUpdater(this, hdrOn, mtdOn, isRecording, version, status, gsensorIndex, clipIndex));
                } else if (sourceType == 5) {
                    // Type 5 hands the refresh to BackgroundTask on its own thread and posts no UI
                    // update from here.
                    new Thread(new BackgroundTask(1)).start();
                }
                return;
            }
            case 2: {
                TreeMap map = new TreeMap<>();
                // When getValues returns -1, sdInfo is null, and it is still posted with code 15,
                // so the receiver must accept null.
                TaskDispatcher sdInfo = -1
                        == client.getValues(StringHelper.concat("http://", CameraApi.cameraIp, "/cgi-bin/hisnet/sdcommand.cgi?-partition=1"), map)
                        ? null : new TaskDispatcher(map);
                deviceSettingActivity.runOnUiThread(new ValueRunnable(this, sdInfo, 15));
                return;
            }
            case 3: {
                int sourceType = MediaUtils.sourceType;
                if (sourceType == 4) {
                    HashMap result = DeviceCommandClient.sendCommand(3, "set", "FactoryReset", "Camera");
                    if (result != null) {
                        ((String) result.get("result")).equals("ok");
                    }
                } else if (sourceType == 2) {
                    String cameraIp = CameraApi.cameraIp;
                    Socket socket = null;
                    OutputStream outputStream = null;
                    try {
                        // the reset request is sent over a raw socket without waiting for a reply
                        socket = new Socket(cameraIp, 80);
                        // No reply is read. The connection is closed right after the write, so the
                        // camera only has to receive the request.
                        socket.setSoTimeout(6000);
                        outputStream = socket.getOutputStream();
                        String host = "Host: " + cameraIp + "\r\n";
                        outputStream.write(("GET /cgi-bin/hisnet/reset.cgi? HTTP/1.1\r\n"
                                + host
                                + "Connection: Keep-Alive\r\nUser-Agent: HiCamera\r\n\r\n")
                                .getBytes(Charset.defaultCharset()));
                        try {
                            socket.close();
                            outputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    } catch (UnknownHostException e2) {
                        e2.printStackTrace();
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    } catch (Throwable th) {
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e6) {
                            e6.printStackTrace();
                        }
                        // Other throwables are rethrown after closing, which ends this thread
                        // without the UI update below.
                        throw th;
                    }
                } else if (sourceType == 5) {
                    FileListCache.getInstance().client.tryToFactoryReset(new ResultCallback(4));
                }
                // Posted for every source type, whether or not the reset request went through.
                deviceSettingActivity.runOnUiThread(new MultiTaskRunnable(15, this));
                return;
            }
            default: {
                // formatResult stays -1 unless the device answers "ok". Status is fetched only
                // after a successful format, so ResultRunnable gets null together with -1.
                HashMap result = DeviceCommandClient.sendCommand(6, "set", "SD0", "format");
                if (result != null && ((String) result.get("result")).equals("ok")) {
                    formatResult = 0;
                }
                TaskDispatcher status = formatResult == 0 ? DeviceCommandClient.getStatus() : null;
                deviceSettingActivity.runOnUiThread(new ResultRunnable(this, formatResult, status, 1));
                return;
            }
        }
    }
}
