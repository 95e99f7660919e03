/*
 * Runs one camera job on its own thread, choosing both the job and the wire protocol from shared
 * state: mode picks the job and MediaUtils.sourceType (1, 2, 3, 4 or 5) picks which client library
 * talks to the camera. The constructors store the caller as target. Only the DeviceSettingActivity
 * constructor also sets activity, and run() sends every such task to runSettingJob. Any other task
 * has target cast to the screen or service its mode expects. Results go back through the target's
 * Handler, runOnUiThread runnables or broadcasts, never by touching views directly. value is
 * shared scratch state: an input option index, a progress percent, a delete result or a heartbeat
 * miss counter, depending on mode.
 */
package com.garretro.marubox.activity;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import app.http.XmlReplyParser;
import android.text.format.Formatter;

import com.garretro.marubox.service.SocketService;

import app.camera.net.CameraApi;
import app.camera.net.DeviceInfo;
import app.camera.net.StatusLine;
import app.camera.net.TaskDispatcher;
import app.command.DeviceCommandClient;
import app.dispatch.MultiTaskRunnable;
import app.dvr.CacheWorker;
import app.dvr.DeviceCallback;
import app.dvr.FileListCache;
import app.dvr.ResultCallback;
import app.files.ui.DownloadListFragment;
import app.files.ui.DownloadListFragment2;
import app.http.HttpClient;
import app.http.HttpHelper;
import app.http.MediaUtils;
import app.http.OptionLists;
import app.media.MediaFile;
import app.media.OptionItem;
import app.util.OptionBuilder;
import collection.KeyValueMap;
import camera.link.CameraClient;
import dispatch.ValueRunnable;
import handlers.ResultRunnable;
import tasks.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class DeviceSettingTask extends Thread {
    /**
     * Typed as ComponentCallbacks so one field can hold an activity, a fragment or the service.
     * Each mode casts it to one concrete class, so a task built with the wrong target for its mode
     * fails with ClassCastException at the first cast.
     */
    public final ComponentCallbacks target;
    /**
     * Fixed at construction. Its meaning depends on whether activity is set: runSettingJob reads
     * modes 0 to 3 plus default, and run() reads modes 0 to 8 plus default.
     */
    public final int mode;
    /**
     * Starts at -1. The Activity constructor overwrites it with arg and the ContextWrapper
     * constructor with 0, while the other two keep -1. That starting value matters: the delete
     * paths and the progress loop compare against it before writing.
     */
    public int value = -1;
    /** The camera's answer to the last command sent (0: taken), read by MultiTaskRunnable 21. */
    public int state;
    /**
     * Non-null only after the DeviceSettingActivity constructor, and run() uses exactly that to
     * send the task to runSettingJob.
     */
    public DeviceSettingActivity activity;

    /**
     * The only constructor that sets activity, so a task built here always runs runSettingJob
     * whatever mode it is given; value stays -1.
     */
    public DeviceSettingTask(DeviceSettingActivity deviceSettingActivity, int i) {
        this.mode = i;
        target = deviceSettingActivity;
        this.activity = deviceSettingActivity;
    }

    /**
     * arg becomes value: the chosen option index for modes 1, 2, 3, 4 and 6, the message code for
     * mode 5, or the starting progress value for mode 0.
     */
    public DeviceSettingTask(Activity activity, int arg, int mode) {
        this.mode = mode;
        target = activity;
        value = arg;
    }

    /**
     * Leaves value at -1. In the delete modes this means an empty selection, or a source type with
     * no delete call, keeps value at -1 and ends in the failure message 10.
     */
    public DeviceSettingTask(int mode, androidx.fragment.app.Fragment fragment) {
        this.mode = mode;
        target = fragment;
    }

    /**
     * The cast holds for Activity and Service, which both implement ComponentCallbacks. value
     * starts at 0 because the heartbeat loop uses it as a consecutive-miss counter.
     */
    public DeviceSettingTask(ContextWrapper cw, int mode) {
        this.mode = mode;
        target = (ComponentCallbacks) cw;
        value = 0;
    }

    /**
     * Background worker that reads or changes camera settings off the UI thread. mode picks the job: 0
     * free space, 1 full settings refresh, 2 SD partition info, 3 factory reset, and any other value
     * formats SD0. Results reach the activity only through its handler or runOnUiThread, because views
     * must not be touched from this thread.
     */
    private void runSettingJob() {
        // Used only by source type 2 in mode 1 and by the partition query in mode 2; the other
        // protocols go through their own static clients.
        HttpClient client = CameraApi.httpClient;
        // Only the format branch (default) reads this; 0 means the camera replied "ok".
        int formatResult = -1;
        // Every branch posts to this activity, which the constructor guarantees is non-null on
        // this path.
        DeviceSettingActivity deviceSettingActivity = this.activity;
        switch (this.mode) {
            case 0: {
                // The value is divided by 1024 twice and truncated to int, so 3221225472 arrives
                // as arg1 3072 in message 5.
                long longValue = app.http.XmlReplyParser.parseLongValue(HttpHelper.fetchText(HttpHelper.urlCmd3017));
                // A fresh Message is built rather than obtained from the pool. Only what and arg1
                // carry data to the activity's handler.
                Message message = new Message();
                message.what = 5;
                message.arg1 = (int) (longValue / 1024L / 1024L);
                // Sent through the handler so the free-space figure is shown on the UI thread.
                deviceSettingActivity.handler.sendMessage(message);
                return;
            }
            case 1: {
                // Each source type uses a different camera protocol. Types other than 1, 2, 4 and
                // 5 do nothing in this mode.
                int sourceType = MediaUtils.sourceType;
                if (sourceType == 1) {
                    // When MediaUtils.usesPlaybackMode is set, this request goes out before the settings
                    // are read, and its reply is ignored.
                    if (MediaUtils.usesPlaybackMode) {
                        HttpHelper.fetchText(HttpHelper.urlCmd3001Par1);
                    }
                    HashMap settings = app.http.XmlReplyParser.parseSettings(HttpHelper.fetchText(HttpHelper.urlCmd3014Alt));
                    String version = app.http.XmlReplyParser.parseString(HttpHelper.fetchText(HttpHelper.urlCmd3012));
                    // totalMb and freeMb are truncated megabyte counts, computed the same way as
                    // in mode 0.
                    int totalMb = (int) (app.http.XmlReplyParser.parseLongValue(HttpHelper.fetchText(HttpHelper.urlCmd8106)) / 1024L / 1024L);
                    int freeMb = (int) (app.http.XmlReplyParser.parseLongValue(HttpHelper.fetchText(HttpHelper.urlCmd3017)) / 1024L / 1024L);
                    // The arguments are settings, version text, totalMb and freeMb, in that order.
                    deviceSettingActivity.runOnUiThread(new DeviceSettingUpdater(this, settings, version, totalMb, freeMb));
                } else if (sourceType == 2) {
                    // Both results go unchanged into UiUpdateRunnable, which reads them on the UI
                    // thread after the option lists below are set.
                    DeviceInfo deviceInfo = CameraApi.getDeviceInfo();
                    TaskDispatcher sdStatus = CameraApi.getSdStatus();
                    String wdr = client.getValue(OptionBuilder.concat("http://", CameraApi.cameraIp,
                            "/cgi-bin/hisnet/getcamparam.cgi?&-workmode=NORM_REC&-type=WDR"), "value");
                    // A missing WDR value counts as off. "1" or "ON" count as on, and anything
                    // else counts as off.
                    Boolean hdrOn = wdr == null ? Boolean.FALSE : Boolean.valueOf(wdr.equals("1") || wdr.equals("ON"));
                    String gsrCapability = client.getValue("http://" + CameraApi.cameraIp
                            + "/cgi-bin/hisnet/getcommparamcapability.cgi?&-type=GSR_SENSITIVITY", "capability");
                    String gsrValue = client.getValue("http://" + CameraApi.cameraIp
                            + "/cgi-bin/hisnet/getcommparam.cgi?&-type=GSR_SENSITIVITY", "value");
                    // StatusLine turns the capability reply into an option list held in protocol,
                    // which is cast to ArrayList below. Its indexOf then maps the camera's current
                    // string value to a list position.
                    StatusLine statusLine = new StatusLine(deviceSettingActivity.self, gsrCapability);
                    // The parsed option lists are published in static OptionLists fields, which
                    // UiUpdateRunnable mode 0 reads back on the UI thread. Both must be assigned
                    // before that runnable is posted.
                    OptionLists.gsensorOption = statusLine;
                    if (gsrValue != null) {
                        // indexOf gives -1 when the reported value is not in the list. With no
                        // value, code stays as the constructor left it.
                        statusLine.code = ((ArrayList) statusLine.protocol).indexOf(gsrValue);
                    }
                    // Same pattern as the G-sensor option: read the capability list, then the
                    // current value, then store the current value's position as code.
                    String splitCapability = client.getValue("http://" + CameraApi.cameraIp
                            + "/cgi-bin/hisnet/getcamparamcapability.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time",
                            "capability");
                    String splitValue = client.getValue("http://" + CameraApi.cameraIp
                            + "/cgi-bin/hisnet/getcamparam.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time",
                            "value");
                    StatusLine splitOption = new StatusLine(deviceSettingActivity.self, splitCapability);
                    OptionLists.recordCycleOption = splitOption;
                    if (splitValue != null) {
                        splitOption.code = ((ArrayList) splitOption.protocol).indexOf(splitValue);
                    }
                    // Posted only after both OptionLists fields are set, which is the order
                    // UiUpdateRunnable depends on.
                    deviceSettingActivity.runOnUiThread(new UiUpdateRunnable(this, hdrOn, deviceInfo, sdStatus, 0));
                } else if (sourceType == 4) {
                    // Six separate requests follow; each failed one falls back to the default
                    // noted at its decoder, so a partly answering camera still yields a full
                    // update.
                    TaskDispatcher status = DeviceCommandClient.getSdStatus();
                    String version = DeviceCommandClient.getVersion();
                    HashMap command = DeviceCommandClient.sendCommand(3, "get", "Camera.Menu.VideoClipTime", null);
                    // Clip time maps "1MIN" to 0, "3MIN" to 1 and "5MIN" to 2. A failed request or
                    // any other value also gives 0.
                    int clipIndex = 0;
                    // The result key is read before the value key. Only an "ok" reply makes the
                    // value string worth comparing.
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
                    HashMap gsensorReply = DeviceCommandClient.sendCommand(3, "get", "Camera.Menu.GSensor", null);
                    // G-sensor "OFF", "Low", "Middle" and "High" map to 0 through 3. A failure or
                    // an unknown value gives 0. The index picks an entry in OptionLists.gsensorLevels on
                    // the UI thread.
                    int gsensorIndex = 0;
                    if (gsensorReply != null && ((String) gsensorReply.get("result")).equals("ok")) {
                        String sensitivity = (String) gsensorReply.get("Camera.Menu.GSensor");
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
                    HashMap hdrReply = DeviceCommandClient.sendCommand(3, "get", "Camera.Menu.HDR", null);
                    // HDR and MTD count as on only when the request succeeded and the value is
                    // exactly "ON".
                    boolean hdrOn = hdrReply != null && ((String) hdrReply.get("result")).equals("ok") ? ((String) hdrReply.get("Camera.Menu.HDR")).equals("ON") : false;
                    // Passed straight through; this method does not decode the audio state.
                    boolean audioOn = DeviceCommandClient.isAudioEnabled();
                    HashMap command4 = DeviceCommandClient.sendCommand(3, "get", "Camera.Menu.MTD", null);
                    boolean mtdOn = command4 != null && ((String) command4.get("result")).equals("ok") ? ((String) command4.get("Camera.Menu.MTD")).equals("ON") : false;
                    // The argument order is hdrOn, mtdOn, audioOn, version, status, gsensorIndex,
                    // clipIndex, so two booleans of the same type are easy to swap by mistake when
                    // editing.
                    deviceSettingActivity.runOnUiThread(new CameraStateUpdater(this, hdrOn, mtdOn, audioOn, version, status, gsensorIndex, clipIndex));
                } else if (sourceType == 5) {
                    // Type 5 hands the refresh to BackgroundTask on its own thread and posts no UI
                    // update from here.
                    new Thread(new BackgroundTask(1)).start();
                }
                return;
            }
            case 2: {
                // query fills this map with the key/value pairs of the CGI reply, and
                // TaskDispatcher is built from it only when the call did not return -1.
                TreeMap map = new TreeMap<>();
                // When getValues returns -1, sdInfo is null, and it is still posted with code 15,
                // so the receiver must accept null.
                TaskDispatcher sdInfo = -1
                        == client.query(OptionBuilder.concat("http://", CameraApi.cameraIp, "/cgi-bin/hisnet/sdcommand.cgi?-partition=1"), map)
                        ? null : new TaskDispatcher(map);
                // 15 is the code ValueRunnable is given for partition info; the runnable itself
                // decides how to show it.
                deviceSettingActivity.runOnUiThread(new ValueRunnable(this, sdInfo, 15));
                return;
            }
            case 3: {
                int sourceType = MediaUtils.sourceType;
                // Each family resets the camera through its own client. None of the branches
                // changes what is posted at the end.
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
                        socket = new Socket(cameraIp, CameraApi.cameraPort);
                        // No reply is read. The connection is closed right after the write, so the
                        // camera only has to receive the request.
                        socket.setSoTimeout(6000);
                        outputStream = socket.getOutputStream();
                        // The request line, Host header and the empty line made by the final
                        // "\r\n\r\n" form a complete HTTP/1.1 GET written by hand.
                        String host = "Host: " + cameraIp + "\r\n";
                        outputStream.write(("GET /cgi-bin/hisnet/reset.cgi? HTTP/1.1\r\n"
                                + host
                                + "Connection: Keep-Alive\r\nUser-Agent: HiCamera\r\n\r\n")
                                .getBytes(Charset.defaultCharset()));
                        try {
                            // The socket is closed before its output stream, so all bytes must
                            // already be written when this runs.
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
                    // Type 5 resets asynchronously; ResultCallback(4) gets the camera's answer
                    // later, after the UI runnable below has been posted.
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
                // A fresh card status is fetched only on success, so the UI gets either 0 with new
                // status or -1 with null.
                TaskDispatcher status = formatResult == 0 ? DeviceCommandClient.getSdStatus() : null;
                // The trailing 1 is the code that selects how ResultRunnable reports the format
                // result.
                deviceSettingActivity.runOnUiThread(new ResultRunnable(this, formatResult, status, 1));
                return;
            }
        }
    }

    /**
     * Deletes the files selected in a DownloadListFragment2, driven by run() mode 8.
     * Looper.prepare gives this worker thread a Looper, and it must run only once per thread,
     * which holds because each task runs once. Type 5 hands all paths to the cache client in one
     * asynchronous call. The other types delete file by file and then update the list themselves.
     */
    private void removeSelectedFiles() {
        Looper.prepare();
        // Message 7 goes out before the paths are gathered, so the list can show its busy state
        // while the asynchronous delete is pending.
        if (MediaUtils.sourceType == 5) {
            ((DownloadListFragment2) target).listHandler.sendEmptyMessage(7);
            ((DownloadListFragment2) target).pendingDeletePaths.clear();
            // selectedPositions holds index strings into items, so each entry is parsed back to an
            // int to look up the file path.
            for (int i = 0; i < ((DownloadListFragment2) target).selectedPositions.size(); i++) {
                String position = ((DownloadListFragment2) target).selectedPositions.get(i);
                String path = ((DownloadListFragment2) target).items.get(Integer.valueOf(position)).path;
                ((DownloadListFragment2) target).pendingDeletePaths.add(path);
            }
            // DeviceCallback(3, this) receives the outcome later. This method returns without
            // changing items or the selection.
            FileListCache.getInstance().client.tryToDeleteFile(((DownloadListFragment2) target).pendingDeletePaths, new DeviceCallback(3, this));
        } else {
            // Every delete's result counts: one that fails keeps the list and shows the failure.
            int failed = 0;
            for (int i = 0; i < ((DownloadListFragment2) target).selectedPositions.size(); i++) {
                String position = ((DownloadListFragment2) target).selectedPositions.get(i);
                String path = ((DownloadListFragment2) target).items.get(Integer.valueOf(position)).path;
                if (MediaUtils.sourceType == 1) {
                    // Backslashes are written as %5c so the path fits into the URL template; for
                    // example "A:\DCIM\a.mp4" becomes "A:%5cDCIM%5ca.mp4" before it replaces
                    // FileNameXXX.
                    path = path.replace("\\", "%5c");
                    String url = HttpHelper.urlCmd4003.replace("FileNameXXX", path);
                    String result = HttpHelper.fetchText(url);
                    value = XmlReplyParser.parseStatus(result);
                } else if (MediaUtils.sourceType == 2) {
                    value = CameraApi.deleteFile(path);
                } else if (MediaUtils.sourceType == 4) {
                    value = DeviceCommandClient.deleteFile(path);
                }
                // failed keeps the last nonzero result. For results 0, -3, 0, value ends at 0 but
                // failed is -3, and the next line puts -3 back into value.
                if (0 != value) failed = value;
            }
            // For a source type without a delete call, value keeps whatever it held before the
            // loop and decides the outcome alone.
            if (0 != failed) value = failed;
            if (0 == value) {
                // The list is rebuilt by index: with four items and "1" and "3" selected, items 0
                // and 2 remain. This must run before selectedPositions is cleared, because it
                // reads the selection.
                ArrayList<MediaFile> newFiles = new ArrayList<>();
                for (int i = 0; i < ((DownloadListFragment2) target).items.size(); i++) {
                    MediaFile mf = ((DownloadListFragment2) target).items.get(i);
                    if (!((DownloadListFragment2) target).selectedPositions.contains(String.valueOf(i))) {
                        newFiles.add(mf);
                    }
                }
                ((DownloadListFragment2) target).items = newFiles;

                // Message 3 asks the list handler to redraw from the new items. The selection is
                // cleared only after the message is queued.
                Message msg = new Message();
                msg.what = 3;
                ((DownloadListFragment2) target).listHandler.sendMessage(msg);
                ((DownloadListFragment2) target).selectedPositions.clear();
            } else {
                ((DownloadListFragment2) target).listHandler.sendEmptyMessage(10);
            }
        }
    }

    /**
     * Entry point of the thread. It first sends DeviceSettingActivity tasks to runSettingJob, then
     * dispatches on mode: 0 firmware download, 1 G-sensor, 2 photo resolution, 3 record cycle, 4
     * record resolution, 5 device detection, 6 player resolution, 7 and 8 file deletion, any other
     * value the endless heartbeat loop.
     */
    @Override
    public void run() {
        // This check comes before the switch, so modes here never collide with runSettingJob's
        // mode numbers.
        if (activity != null) {
            runSettingJob();
            return;
        }
        switch (mode) {
            case 0:
                // The downloaded package is written as newFw.zip inside MediaUtils.workDir and
                // unpacked into the same directory.
                String cloudFwPath = OptionBuilder.concat(new StringBuilder(), MediaUtils.workDir, "newFw.zip");
                ((DeviceFWUpdate) target).confirmExit = true;
                String fwUrl = ((DeviceFWUpdate) target).packageUrl;
                // An empty package URL skips the download and only runs the reachability probe.
                if (!"".equals(fwUrl)) {
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        is = HttpHelper.openStreamQuietly(fwUrl);
                        if (is == null)
                            is = HttpHelper.openStreamQuietly(fwUrl);
                        if (is == null)
                            is = HttpHelper.openStreamQuietly(fwUrl);

                        // Expected size, truncated to int, used only to turn the byte count into a
                        // percent.
                        int length = (int) ((DeviceFWUpdate) target).packageSize;
                        File file = new File(MediaUtils.workDir);
                        // The whole working directory is wiped and recreated, so an earlier
                        // package or unpacked files never mix with the new download.
                        MediaUtils.deleteRecursively(file);

                        file = new File(MediaUtils.workDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        file = new File(cloudFwPath);
                        file.createNewFile();
                        os = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int status = -1;
                        int totalSize = 0;
                        // Reads in 8192-byte chunks until end of stream. downloadCancelled is
                        // checked only after each chunk, so a cancel takes effect at the next
                        // chunk boundary.
                        do {
                            status = is.read(buffer, 0, 8192);
                            if (status == -1)
                                break;
                            totalSize += status;
                            os.write(buffer, 0, status);
                            // For example, a 2,000,000-byte package with 500,000 bytes written
                            // gives 25. A message goes out only when the percent changes and value
                            // is still below 100, so the handler sees each step once.
                            status = (int) (totalSize * 100.0 / length);
                            if (status != value && value < 100) {
                                value = status;
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.arg1 = value;
                                ((DeviceFWUpdate) target).handler.sendMessage(msg);
                            }
                        } while (!((DeviceFWUpdate) target).downloadCancelled);

                        os.close();
                        is.close();

                        String unzipDest = MediaUtils.workDir;
                        // Unpacked beside the zip in workDir. A failure here throws into the same
                        // catch as the download.
                        MediaUtils.unzip(cloudFwPath, unzipDest);

                        // The final 100 is sent after unzipping, so the screen reaches 100 only
                        // once the package is ready.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = 100;
                        ((DeviceFWUpdate) target).handler.sendMessage(msg);
                    } catch (Exception e) {
                        // A failed open, read or write skips the closes above.
                        try {
                            // Closes whichever stream was opened before the failure; the null
                            // checks cover a failure before either was opened.
                            if (os != null) os.close();
                            if (is != null) is.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        // The probe depends on the last saved device type: message 12 when the
                        // camera still answers, 4 when it does not.
                        int lastDeviceType = Integer.valueOf(MediaUtils.getPreference(((DeviceFWUpdate) target).activity, "lastDeviceType"));
                        if (lastDeviceType == 3) {
                            if (CameraClient.getInstance().connect()) {
                                ((DeviceFWUpdate) target).handler.sendEmptyMessage(12);
                            } else {
                                ((DeviceFWUpdate) target).handler.sendEmptyMessage(4);
                            }
                        } else if (lastDeviceType == 4) {
                            if (DeviceCommandClient.getVersion() != null) {
                                ((DeviceFWUpdate) target).handler.sendEmptyMessage(12);
                            } else {
                                ((DeviceFWUpdate) target).handler.sendEmptyMessage(4);
                            }
                        } else {
                            // For the HTTP family, any non-empty reply to urlCmd3012 counts as the
                            // camera still answering.
                            String rsp = HttpHelper.fetchText(HttpHelper.urlCmd3012);
                            if (!"".equals(rsp)) {
                                ((DeviceFWUpdate) target).handler.sendEmptyMessage(12);
                            } else {
                                ((DeviceFWUpdate) target).handler.sendEmptyMessage(4);
                            }
                        }
                    }
                } else {
                    // The same three-way probe as in the failure path, used when there is no
                    // package URL to download.
                    int lastDeviceType = Integer.valueOf(MediaUtils.getPreference(((DeviceFWUpdate) target).activity, "lastDeviceType"));
                    if (lastDeviceType == 3) {
                        if (CameraClient.getInstance().connect()) {
                            ((DeviceFWUpdate) target).handler.sendEmptyMessage(12);
                        } else {
                            ((DeviceFWUpdate) target).handler.sendEmptyMessage(4);
                        }
                    } else if (lastDeviceType == 4) {
                        if (DeviceCommandClient.getVersion() != null) {
                            ((DeviceFWUpdate) target).handler.sendEmptyMessage(12);
                        } else {
                            ((DeviceFWUpdate) target).handler.sendEmptyMessage(4);
                        }
                    } else {
                        String rsp = HttpHelper.fetchText(HttpHelper.urlCmd3012);
                        if (!"".equals(rsp)) {
                            ((DeviceFWUpdate) target).handler.sendEmptyMessage(12);
                        } else {
                            ((DeviceFWUpdate) target).handler.sendEmptyMessage(4);
                        }
                    }
                }
                ((DeviceFWUpdate) target).confirmExit = false;
                break;
        case 1:
		        // value is the chosen level index. Each family writes it in its own format, and
		        // the screen is closed whatever the outcome.
		        if (MediaUtils.sourceType == 1) {
            		String result = HttpHelper.fetchText(HttpHelper.urlCmd2011 + value);
            		XmlReplyParser.parseStatus(result);
				} else if (MediaUtils.sourceType == 4) {
					HashMap<String, String> res = DeviceCommandClient.sendCommand(3, "set",
						 "GSensor", value==0?"OFF":value==1?"Low":value==2?"Middle":"High");
					if (res != null) {
						if(res.get("result").equals("ok")) {
						}
					}
            	} else if (MediaUtils.sourceType == 2) {
					int k = value;
					// Relies on OptionLists.gsensorOption having been filled by the type 2
					// settings refresh in runSettingJob. value indexes that list directly.
					ArrayList<String> options = (ArrayList<String>) (OptionLists.gsensorOption.protocol);
					String gsensorVal = options.get(k);
					String url = "http://" + CameraApi.cameraIp;
					url += "/cgi-bin/hisnet/setcommparam.cgi?";
					url += "&-type=GSR_SENSITIVITY&-value=" + gsensorVal;
					CameraApi.httpClient.execute(url);
				} else if (MediaUtils.sourceType == 5) {
					// Type 5 stores the raw index under GRA_SEN/gra and waits 200 ms before the
					// screen closes.
					FileListCache.getInstance().put("GRA_SEN", "gra", ((Integer)value).toString());
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
				((DeviceHighSettingGsensor)target).activity.finish();
                break;
            case 2: {
                // Photo resolution is always sent over the HTTP command with value appended,
                // whatever MediaUtils.sourceType is.
                String result = HttpHelper.fetchText(HttpHelper.urlCmd1002 + value);
				XmlReplyParser.parseStatus(result);
                ((DevicePhotoResolution)target).activity.finish();
                break;
            }
            case 3:
                // value is the chosen clip length index, decoded per family as in the G-sensor
                // mode.
                if (MediaUtils.sourceType == 1) {
            		String result = HttpHelper.fetchText(HttpHelper.urlCmd2003 + value);
            		XmlReplyParser.parseStatus(result);
				} else if (MediaUtils.sourceType == 4) {
					HashMap<String, String> res = DeviceCommandClient.sendCommand(3, "set",
						 "VideoClipTime", value==0?"1MIN":value==1?"3MIN":"5MIN");
					if (res != null) {
						if(res.get("result").equals("ok")) {
						}
					}
            	} else if (MediaUtils.sourceType == 2) {
					int k = value;
					// Like the G-sensor branch, this needs OptionLists.recordCycleOption from a
					// type 2 settings refresh.
					ArrayList<String> options = (ArrayList<String>) (OptionLists.recordCycleOption.protocol);
					String recordCycleVal = options.get(k);
					CameraApi.setCamParam("Rec_Split_Time", recordCycleVal);
				} else if (MediaUtils.sourceType == 5) {
					// Type 5 takes minutes, not an index: value 1 sends "1", 2 sends "3", 3 sends
					// "5", and anything else sends "0".
					int cyc = 0;
					if (value == 1) 
						cyc = 1;
					else if (value == 2)
						cyc = 3;
					else if (value == 3)
						cyc = 5;
					FileListCache.getInstance().put("VIDEO_LOOP", "cyc", ((Integer)cyc).toString());
				}
                ((DeviceRecordCycle)target).activity.finish();
                break;
            case 4:
                // state holds the parsed reply. The one-second pause runs before the handler gets
                // 1 on 0 (success) or 2 otherwise.
                state = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2002 + value));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (state == 0) {
                    ((DeviceRecordResolution)target).handler.sendEmptyMessage(1);
                } else {
                    ((DeviceRecordResolution)target).handler.sendEmptyMessage(2);
                }
                break;
            case 5:
                int deviceType;
                int probeFamily1;
                int probeFamily4;
                CameraClient cameraClient;

                try {
                    // Detection starts with the last type that worked. A missing or unparsable
                    // preference, or a number outside 1 to 5, falls back to 1.
                    deviceType = Integer.valueOf(MediaUtils.getPreference(((MainMenuActivity)target).activity, "lastDeviceType"));
                    if (deviceType != 1 && deviceType != 2 &&
                            deviceType != 3 && deviceType != 4 && deviceType != 5) {
                        deviceType = 1;
                    }
                } catch (Exception e) {
                    deviceType = 1;
                }

                // 1 means that family has not been probed yet. Only families 1 and 4 are tracked,
                // so types 2, 3 and 5 are tried only when they are the saved type.
                probeFamily1 = 1;
                probeFamily4 = 1;
                String version = null;

                // A success sets sourceType and uses continue, which ends the loop at this check.
                // deviceType 0 ends it after every fallback has failed.
                while(0 == MediaUtils.sourceType && deviceType != 0) {
                    if (deviceType == 1) {
                        version = HttpHelper.fetchText(HttpHelper.urlCmd3012);
                        version = XmlReplyParser.parseString(version);
                        // parseString gives an empty string when the camera did not answer, so
                        // empty means not found.
                        if (!version.equals("")) {
                            MediaUtils.sourceType = 1;
                            probeFamily1 = 0;
                            continue;
                        } else {
                            probeFamily1 = 0;
                        }
                    } else if (deviceType == 2) {
                        // The identify request goes to whatever cameraIp already holds; it is
                        // replaced only after a match.
                        String cameraUrl = "http://" + CameraApi.cameraIp;
                        cameraUrl += "/cgi-bin/hisnet/getidentify.cgi?";
                        String identify = CameraApi.httpClient.getValue(cameraUrl, "identify");
                        // Both an exact identify string and a non-null device info are needed
                        // before type 2 is accepted.
                        if (identify != null && identify.equals("myhdcdragon")) {
                            DeviceInfo devInfo = CameraApi.getDeviceInfo();
                            if (devInfo != null) {
                                MediaUtils.sourceType = 2;
                                int ip = ((WifiManager) ((MainMenuActivity) target).activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
                                String clientIp = Formatter.formatIpAddress(ip);
                                String cameraIp = clientIp.substring(0, clientIp.lastIndexOf('.')) + ".1";
                                if (cameraIp.length() > 0) {
                                    CameraApi.cameraIp = cameraIp;
                                    CameraApi.clientIp = clientIp;
                                }

                                version = devInfo.softVersion;
                                continue;
                            }
                        }
                    } else if (deviceType == 3) {
                        // Connects, sends one frame under the client's lock, then waits up to 1500
                        // ms. wait releases the lock, so the receiving thread can fill deviceName
                        // and notify.
                        CameraClient.getInstance().createState();
                        if (CameraClient.getInstance().connect()) {
                            cameraClient = CameraClient.getInstance();
                            synchronized (cameraClient.lock) {
                                byte[] msg = CameraClient.buildFrame((byte) -120, (short) 8193, null);
                                cameraClient.state.send(msg);
                                try {
                                    cameraClient.lock.wait(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            version = cameraClient.deviceName;
                            if (version != null) {
                                // Type 3 is accepted only when both deviceName and the device info
                                // request return non-null.
                                String ssid = CameraClient.getInstance().requestDeviceInfo();
                                if (ssid != null) {
                                    MediaUtils.sourceType = 3;
                                    continue;
                                }
                            }
                        }
                    }else if (deviceType == 4) {
						// A non-null version is the whole test for type 4. Either way family 4 is
						// marked as probed.
						version = DeviceCommandClient.getVersion();
                        if (version != null) {
                            MediaUtils.sourceType = 4;
                            probeFamily4 = 0;
                            continue;
                        } else {
                            probeFamily4 = 0;
                        }
					} else if (deviceType == 5) {
						FileListCache cache = FileListCache.getInstance();
						// The cache fields are reset under the lock before connecting, so values
						// left from an earlier session cannot pass as a new answer. Either path
						// then waits up to 5 s for a notify.
						synchronized(cache.lock) {
							cache.version = null;
							cache.ssid = null;
							cache.recordState = -1;
							cache.connectState = 1;
							if (cache.client.isConnected()) {
								cache.client.tryToAccessDevice(String.valueOf(MediaUtils.getAppVersionName(cache.context)), new DeviceCallback(1, cache));
								try {
								  cache.lock.wait(5000);
								} catch (Exception e) {
									e.toString();
									e.printStackTrace();
									// Any exception during the wait counts as a failed connection:
									// connectState goes to 0 and the client is closed.
									cache.connectState = 0;
									cache.client.close();
								}
							} else {
								cache.client.create(FileListCache.deviceHost, FileListCache.devicePort);
								try {
								  cache.lock.wait(5000);
								} catch (Exception e) {
									e.toString();
									e.printStackTrace();
									cache.connectState = 0;
									cache.client.close();
								}
							}
						}
						// Only connectState 2 is taken as success. The worker is started before
						// the version is read.
						if (cache.connectState == 2) {
							new CacheWorker(0, cache).start();
						}
						if (cache.connectState == 2) {
							version = FileListCache.getInstance().version;
							// A missing version becomes "", so later code never receives null from
							// this family.
							if (version == null)
								version = "";
							MediaUtils.sourceType = 5;
							continue;
						}
					}
                    // Fallback order after a failed probe is type 1, then type 4, then stop. For
                    // example, saved type 2 fails, then 1 fails, then 4 fails, which ends the loop
                    // with sourceType 0 and message 1.
                    if (probeFamily1 != 0) {
                        deviceType = 1;
                    } else if (probeFamily4 != 0) {
                        deviceType = 4;
                    } else {
                        deviceType = 0;
                    }
                }// End while
                // From here on the device is known. Each family supplies its SSID, then the
                // preferences and the SD and recording checks follow.
                if (0 != MediaUtils.sourceType) {
                    String ssid = "";
                    if (MediaUtils.sourceType == 1) {
                        // runSettingJob's type 1 refresh reads usesPlaybackMode to decide whether
                        // to send its extra request first.
                        MediaUtils.usesPlaybackMode = version.endsWith("_NT96675");
                        String result = HttpHelper.fetchText(HttpHelper.urlCmd3029);
                        HashMap<String, String> stateMap = new HashMap<String, String>();
                        try {
                            // Only SSID and PASSPHRASE children of the reply's root are collected.
                            // A parse failure leaves the map empty, so the default name is used.
                            Document doc_wifi_setting = DocumentHelper.parseText(result);
                            Element element_root = doc_wifi_setting.getRootElement();
                            Iterator it_root = element_root.elementIterator();
                            while (it_root.hasNext()) {
                                Element element_sub = (Element) it_root.next();
                                String node_name_sub = element_sub.getName();
                                if (node_name_sub.equals("SSID")) {
                                    stateMap.put("SSID", element_sub.getTextTrim());
                                }
                                if (node_name_sub.equals("PASSPHRASE")) {
                                    stateMap.put("PASSPHRASE", element_sub.getTextTrim());
                                }
                            }
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (stateMap.containsKey("SSID")) {
                            ssid = stateMap.get("SSID");
                        } else {
                            ssid = "Marubox DVR";
                        }
                    } else if (MediaUtils.sourceType == 2) {
                        MediaUtils.usesPlaybackMode = false;
                        String cameraUrl = "http://" + CameraApi.cameraIp;
                        cameraUrl += "/cgi-bin/hisnet/getwifi.cgi?";
                        TreeMap<String, String> tmap = new TreeMap<String, String>();
                        DeviceInfo devInfo;
                        // A -1 from query means no usable reply, and ssid stays "". Otherwise the
                        // wifissid value is carried in softVersion of a fresh DeviceInfo.
                        if (-1 == CameraApi.httpClient.query(cameraUrl, tmap)) {
                            devInfo = null;
                        } else {
                            devInfo = new DeviceInfo();
                            String temp = tmap.get("enablewifi");
                            if (null != temp) {
                                Integer wifiEnable = Integer.valueOf(temp);
                            }
                            devInfo.softVersion = tmap.get("wifissid");
                            String wifipassword = tmap.get("wifikey");
                            try {
                                Integer wifiauth = Integer.valueOf(tmap.get("secretmode"));
                            } catch (Exception e) {
                            }
                            try {
                                Integer wifichannel = Integer.valueOf(tmap.get("wifichannel"));
                            } catch (Exception e) {
                            }
                            try {
                                Integer linkCount = Integer.valueOf(tmap.get("links"));
                            } catch (Exception e) {
                            }
                        }

                        if (null != devInfo) {
                            ssid = devInfo.softVersion;
                        }
                    } else if (MediaUtils.sourceType == 3) {
						ssid = CameraClient.getInstance().requestDeviceInfo();
					} else if (MediaUtils.sourceType == 4) {
                        // Type 4 also switches the player preference and turns usesPlaybackMode
                        // on.
                        MediaUtils.putPreference((MainMenuActivity) target, "lastMediaType", "JZMediaIjk");
                        MediaUtils.usesPlaybackMode = true;
                        boolean isMark = version.startsWith("Mark_");
                        // The SSID comes from Camera.WIFISSID only on an "ok" reply; a null or
                        // failed reply leaves an empty string.
                        HashMap<String, String> res = DeviceCommandClient.sendCommand(3, "get",
							"Camera.WIFISSID", null);
						if (res != null) {
							if(res.get("result").equals("ok")) {
								ssid = res.get("Camera.WIFISSID");
                            } else {
                                ssid = "";
                            }
                        } else {
                            ssid = "";
                        }
                    } else {
                        if (MediaUtils.sourceType == 5) {
							MediaUtils.usesPlaybackMode = false;
                            ssid = FileListCache.getInstance().ssid;
							FileListCache cache = FileListCache.getInstance();
							// Sends the phone's clock to the device as a 14-digit yyyyMMddHHmmss
							// string. The reply arrives asynchronously through ResultCallback(1).
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							Date curDate = new Date(System.currentTimeMillis());
							String curDateStr = formatter.format(curDate);
							cache.client.tryToSyncDevDate(curDateStr, new ResultCallback(1));
						}
					}
					// lastDeviceType is saved so the next detection starts with this family.
					// supportGPS is "0" only for type 3.
					MediaUtils.putPreference(((MainMenuActivity) target).activity, "curDeviceSSID", ssid);
					MediaUtils.putPreference(((MainMenuActivity) target).activity, "curDeviceVersion", version);
					MediaUtils.putPreference(((MainMenuActivity) target).activity, "supportGPS", MediaUtils.sourceType != 3 ? "1" : "0");
					MediaUtils.putPreference(((MainMenuActivity) target).activity, "lastDeviceType", ((Integer)MediaUtils.sourceType).toString());
					((MainMenuActivity) target).runOnUiThread(new SleepRunnable(0));
					boolean doInform = false;
					// With value 5 the caller's code is sent at once, skipping the SD card and
					// recording checks.
					if (value == 5) {
						((MainMenuActivity) target).handler.sendEmptyMessage(value);
					} else {
						// The HTTP family always marks a card as present. doInform follows a
						// nonzero status from urlCmd2016.
						if (MediaUtils.sourceType == 1) {
							String result = HttpHelper.fetchText(HttpHelper.urlCmd8106);
							XmlReplyParser.parseLongValue(result);
							((MainMenuActivity) target).sdCardPresent = true;
							result = HttpHelper.fetchText(HttpHelper.urlCmd2016);
							doInform = XmlReplyParser.parseStatus(result) != 0;
						} else if (MediaUtils.sourceType == 2) {
							TaskDispatcher sdStatus = CameraApi.getSdStatus();
							((MainMenuActivity) target).sdCardPresent = sdStatus.cardReady;
							if (((MainMenuActivity) target).sdCardPresent) {
								doInform = CameraApi.isRecording();
							}
						} else if (MediaUtils.sourceType == 4) {
							TaskDispatcher sdStatus = DeviceCommandClient.getSdStatus();
							((MainMenuActivity) target).sdCardPresent = sdStatus.cardReady;
							if (((MainMenuActivity) target).sdCardPresent) {
								int recordState = DeviceCommandClient.getRecordState();
								doInform = recordState > 0;
							}
						} else if (MediaUtils.sourceType == 5) {
							// r stays -1 when there is no SD info, which leaves sdCardPresent as
							// it was. A non-numeric total gives 0, which clears it; for example
							// "30000" sets it and "0" clears it.
							KeyValueMap sdInfo = FileListCache.getInstance().sdInfo;
							int r = -1;
							if (sdInfo != null) {
								r = 0;
								try {
									Integer curR = Integer.valueOf((String) sdInfo.getOrDefault("total", null));
									r = curR.intValue();
								} catch (Exception e) {
								}
							}
							if (r >= 0)
								((MainMenuActivity) target).sdCardPresent = r > 0;
							if (((MainMenuActivity) target).sdCardPresent) {
								r = FileListCache.getInstance().recordState;
								doInform = r != 0;
							}
						}
						// With nothing recording, the caller's code goes out as is. Otherwise
						// recording is stopped and the same code goes out with arg1 1.
						if (!doInform) {
							((MainMenuActivity) target).handler.sendEmptyMessage(value);
						} else {
							int warning = value;
							if (MediaUtils.sourceType == 1) {
								String result = HttpHelper.fetchText(HttpHelper.urlCmd2001Off);
							} else if (MediaUtils.sourceType == 2) {
								CameraApi.setWorkMode(false);
							} else if (MediaUtils.sourceType == 4) {
								DeviceCommandClient.stopRecording();
							} else if (MediaUtils.sourceType == 5) {
								FileListCache.getInstance().client.tryToRecordVideo(false, new ResultCallback(7));
							}
							Message msg = new Message();
							msg.what = warning;
							msg.arg1 = 1;
							((MainMenuActivity) target).handler.sendMessage(msg);
						}
					}
				} else {
                    ((MainMenuActivity) target).handler.sendEmptyMessage(1);
                }
				break;
            case 6:
				((PlayerActivity)target).closeStream();
				// value is the index of the chosen entry of OptionLists.videoSizes; each family
				// sets its resolution its own way.
				if (MediaUtils.sourceType == 2) {
					// value indexes OptionLists.videoSizes, and the entry's label is the string
					// sent to the camera.
					state = CameraApi.setCamParam("MEDIAMODE", ((OptionItem) OptionLists.videoSizes.get(value)).label);
				} else if (MediaUtils.sourceType == 4) {
					HashMap<String, String> res = DeviceCommandClient.sendCommand(3, "set", "Videores",
							((OptionItem) OptionLists.videoSizes.get(value)).label);
					// Normalised so MultiTaskRunnable 21 sees 0 for an "ok" reply and -1
					// otherwise. Type 5 leaves state unchanged.
					state = res != null && "ok".equals(res.get("result")) ? 0 : -1;
				} else if (MediaUtils.sourceType == 5) {
					FileListCache.getInstance().put("VIDEO_RES", "index", String.valueOf(value));
				} else {
                state = XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2002 + value));
				}
				try {
					// The stream is closed before the change and reopened 1.5 s later, giving the
					// camera time to apply the new resolution.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				((PlayerActivity)target).startStream();
                ((PlayerActivity)target).runOnUiThread(new MultiTaskRunnable(21, this));
                break;
			case 7:
				// Same flow as removeSelectedFiles, but for DownloadListFragment and its
				// selectedKeys, with a different callback code and an extra -4 case.
				Looper.prepare();

				if (MediaUtils.sourceType == 5) {
					((DownloadListFragment)target).listHandler.sendEmptyMessage(7);
					((DownloadListFragment)target).pendingDeletePaths.clear();

	          	for (int i = 0; i < ((DownloadListFragment)target).selectedKeys.size(); i++) {
					String position = ((DownloadListFragment)target).selectedKeys.get(i);
	                String path = ((DownloadListFragment)target).items.get(Integer.valueOf(position)).path;
					((DownloadListFragment)target).pendingDeletePaths.add(path);
	            }
				// DeviceCallback(2, this) gets the result later. The list and selection are left
				// to that callback.
				FileListCache.getInstance().client.tryToDeleteFile(((DownloadListFragment)target).pendingDeletePaths, new DeviceCallback(2, this));
				} else {
				// Every delete's result counts: one that fails keeps the list and shows the failure.
				int failed = 0;
	            for (int i = 0; i < ((DownloadListFragment)target).selectedKeys.size(); i++) {
					String position = ((DownloadListFragment)target).selectedKeys.get(i);
	                String path = ((DownloadListFragment)target).items.get(Integer.valueOf(position)).path;
	                // Backslashes become %5c before the path replaces FileNameXXX, as in
	                // removeSelectedFiles.
	                if (MediaUtils.sourceType == 1) {
	                    path = path.replace("\\", "%5c");
	                    String url = HttpHelper.urlCmd4003.replace("FileNameXXX", path);
	                    String result = HttpHelper.fetchText(url);
	                    value = XmlReplyParser.parseStatus(result);
	                } else if (MediaUtils.sourceType == 2) {
	                    value = CameraApi.deleteFile(path);
	                } else if (MediaUtils.sourceType == 4) {
						value = DeviceCommandClient.deleteFile(path);
	                }
	                if (0 != value) failed = value;
	            }
	            if (0 != failed) value = failed;
	            // 0 rebuilds the list without the selected indexes. -4 sends message 11, and any
	            // other failure sends 10.
	            if (0 == value) {
	                ArrayList<MediaFile> newFiles = new ArrayList<>();
					for (int i = 0; i < ((DownloadListFragment)target).items.size(); i++) {
	                    MediaFile mf = ((DownloadListFragment)target).items.get(i);
						if (!((DownloadListFragment)target).selectedKeys.contains(String.valueOf(i))) {
	                        newFiles.add(mf);
	                    }
	                }
					((DownloadListFragment)target).items = newFiles;

	                Message msg = new Message();
	                msg.what = 3;
					((DownloadListFragment)target).listHandler.sendMessage(msg);
					((DownloadListFragment)target).selectedKeys.clear();
	            } else if (-4 == value) {
					((DownloadListFragment)target).listHandler.sendEmptyMessage(11);
				} else {
					((DownloadListFragment)target).listHandler.sendEmptyMessage(10);
	            }
	        }
            break;
			case 8:
				removeSelectedFiles();
				break;
			default:
				// Heartbeat loop with no exit, so this thread runs for as long as the process lets
				// it. Each pass first checks which family is connected.
				while (true) {
					if (MediaUtils.sourceType == 1) {
					// Polls only while not paused and still marked connected. After a disconnect,
					// connected is false and polling stops until other code sets it back.
					if (!SocketService.heartbeatPaused) {
						if (SocketService.connected) {
							String result = HttpHelper.fetchText(HttpHelper.urlCmd8113Off);
							// value counts consecutive empty replies; any non-empty reply resets
							// it to 0.
							if ("".equals(result)) {
								value++;
							} else {
								value = 0;
							}
							// 24 misses in a row, at least a second apart, mark the link down and
							// broadcast HeartBeat with content "disconnect".
							if (value == 24) {
								SocketService.connected = false;
								Intent intent = new Intent("com.jia.Socket.ReceiveStr");
								intent.putExtra("action", "HeartBeat");
								String settingStatus = "disconnect";
								intent.putExtra("content", settingStatus);
								((SocketService)target).sendBroadcast(intent);
							}
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (MediaUtils.sourceType == 4) {
                        // Type 4 polls on a 3-second cycle measured from here, so the time the
                        // request takes is included in the cycle.
                        long startTime = System.currentTimeMillis();
                        if (!SocketService.statePaused) {
                            int recordState = DeviceCommandClient.getRecordState();
                            // A negative record state counts as a miss. Two in a row broadcast a
                            // disconnect and reset the counter.
                            if (recordState < 0) {
                                ++value;
                                if (value >= 2) {
                                    Intent intent = new Intent("com.jia.Socket.ReceiveStr");
                                    intent.putExtra("action", "HeartBeat");
                                    String settingStatus = "disconnect";
                                    intent.putExtra("content", settingStatus);
                                    ((SocketService)target).sendBroadcast(intent);

                                    value = 0;
                                }
                            } else {
                                // A valid state is broadcast as RecordState with the number itself
                                // as content, and the miss counter is reset.
                                Intent intent = new Intent("com.jia.Socket.ReceiveStr");
                                intent.putExtra("action", "RecordState");
                                intent.putExtra("content", recordState);
                                ((SocketService)target).sendBroadcast(intent);

                                value = 0;
                            }
                        } else {
                            // While paused, misses do not pile up, so a pause never leads to a
                            // disconnect broadcast.
                            value = 0;
                        }

                        long endTime = System.currentTimeMillis();
                        // Sleeps in 100 ms steps for the rest of the 3 s, ending early if
                        // sourceType drops to 0.
                        while ((endTime - startTime) < 3000 && MediaUtils.sourceType != 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            endTime = System.currentTimeMillis();
                        }
                    } else {
                        // For any other family, the counter is reset and the loop idles for one
                        // second before checking the family again.
                        value = 0;
                        try {
                            Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			}
		}
	}

}
