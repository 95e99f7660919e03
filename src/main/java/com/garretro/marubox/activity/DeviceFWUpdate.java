/*
 * Uploads a list of firmware files to the connected device one after another and reports combined
 * progress through the activity's MessageHandler. scanFirmwareFiles resets the shared
 * currentIndex, fills firmwareFiles from the work directory and calls uploadCurrentFile. Each
 * finished upload comes back through onComplete or onResponse, which either move to the next file
 * or, after the last one, send message 7 to the handler. onProgress turns per-file byte counts
 * into an overall percentage. onCreate builds the screen from stored device info, wires back
 * handling and starts a FirmwareUpdateWorker thread; onDestroy undoes the back-callback and
 * camera-listener wiring.
 */
package com.garretro.marubox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.core.view.ViewCompat;

import com.garretro.marubox.R;
import com.garretro.marubox.view.ProgressButton;
import com.garretro.marubox.view.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.camera.net.CameraApi;
import camera.link.CameraClient;
import camera.link.StatusListener;
import app.dispatch.ContinuationRunner;
import app.dispatch.MultiTaskRunnable;
import app.download.MultiCallback;
import app.handler.MessageHandler;
import app.http.MediaUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.upload.FileUploader;
import upload.UploadCallback;

public class DeviceFWUpdate extends Activity implements UploadCallback, Callback, StatusListener {
    /**
     * Set to this same instance in onCreate and used as the Context for preferences, dialogs and
     * the handler.
     */
    public DeviceFWUpdate activity;
    public TitleBarView titleBar;
    public MessageHandler handler;
    public ProgressDialog progressDialog;
    public TextView versionView;

    public TextView infoView;
    public TextView statusView;
    public TextView progressView;
    public TextView modelView;

    public TextView tipView;
    public TextView helpLinkView;
    public ProgressButton progressButton;

    public String modelName = "RS06";
    public String versionNumber = "";
    public String packageUrl = "";
    public double packageSize = 0;

    /**
     * Picks the back behaviour in showExitDialog: true asks for confirmation first, false finishes
     * the screen at once.
     */
    public boolean confirmExit = false;
    public boolean downloadCancelled = false;
    public DeviceSettingTask updateTask;

    /**
     * Built once when the instance is constructed, so it keeps the HttpHelper.deviceAddress value
     * of that moment; uploadCurrentFile uses it for every device type except 2, 3 and 4.
     */
    public final String serverUrl = "http://" + app.http.HttpHelper.deviceAddress + "/";
    /**
     * Holds File objects in upload order as collected by scanFirmwareFiles; its size sets each
     * file's share in onProgress and the end test in onComplete and onResponse.
     */
    public final ArrayList firmwareFiles = new ArrayList();
    public static final int DEFAULT_INDEX = 0;
    /**
     * Index into firmwareFiles of the file being sent; it moves forward one step per finished
     * upload, and scanFirmwareFiles resets it to 0.
     */
    public int currentIndex = DEFAULT_INDEX;

    public BackInvokedCallback backCallback = null;

    /**
     * Both back paths lead here (onBackPressed and onKeyDown below API 33). The OK label sits on
     * the negative button and runs ActionClickListener with this activity; Cancel sits on the
     * positive button.
     */
    public final void showExitDialog() {
        if(this.confirmExit == true) {
            AlertDialog exitDialog = new AlertDialog.Builder(this.activity).setMessage(this.activity.getResources().getString(R.string.fw_exit_confirm)).setNegativeButton(this.activity.getResources().getString(R.string.common_ok), new ActionClickListener(0, this)).setPositiveButton(this.activity.getResources().getString(R.string.common_cancel), new DialogClickListener(0)).show();
        }
        else {
            this.finish();
        }
    }
    @Override
    public void onProgress(final long sent, long total) {
        // Percent of the current file in long arithmetic that truncates, e.g. 512 of 2048 bytes
        // gives 25.
        int barValue = (int) (sent * 100 / total);
        // each file takes an equal share of the overall progress bar
        float weight = (float) 1 / this.firmwareFiles.size();
        // With 3 files, at index 1 and 50% of that file: 50 × 1/3 + 100 × 1/3 × 1 ≈ 50, so half
        // the whole job shows; files before the current one count as fully done.
        barValue = (int) (barValue * weight + 100 * weight * this.currentIndex);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = barValue;
        MessageHandler handler = this.handler;
        handler.sendMessage(msg);
    }
    @Override
    public void onMessage(String message) {
        this.runOnUiThread(new ContinuationRunner(this, message, 13));
    }
    @Override
    public void onComplete() {
        // True when the file that just finished is the last: with 3 files, index 2 takes this
        // branch and indices 0 and 1 advance instead.
        if((currentIndex + 1) >= this.firmwareFiles.size()) {
            CameraClient instance = CameraClient.getInstance();
            // Sent only after the last file; the loop below sends byte 1 rather than 0 and does
            // not return until an answer other than -2 arrives.
            int result = instance.sendByteCommand((byte) 0);
            // repeat while the camera answers -2
            while(result == -2) {
                result = instance.sendByteCommand((byte) 1);
            }
            // A -1 answer is reported as text through the client's listener if one is set; when
            // onCreate made this activity the listener, the text reaches onMessage.
            if (result == -1) {
                if(instance.listener != null) {
                    StatusListener listener = instance.listener;
                    listener.onMessage("发送 0x5103 指令超时");
                }
            }
            // Message 7 goes out whatever the command result was, the same end message the other
            // end-of-list paths send.
            this.handler.sendEmptyMessage(7);
        }
        else {
            // Advancing before the call lets uploadCurrentFile and onProgress both see the next
            // file.
            this.currentIndex += 1;
            uploadCurrentFile();
        }
    }

    public final void uploadCurrentFile() {
        // An empty list or an index past the end sends the end message 7 instead of uploading; a
        // scan that found no files lands here at once.
        if(this.currentIndex >= this.firmwareFiles.size()) {
            this.handler.sendEmptyMessage(7);
            return;
        }
        ArrayList list = this.firmwareFiles;
        File file = (File) list.get(this.currentIndex);
        String path = file.getAbsolutePath();
        int type = Integer.valueOf(MediaUtils.getPreference(this.activity, "lastDeviceType")).intValue();
        // Type 3 uploads through MultiTaskRunnable on its own thread. Type 2 posts to its
        // camera's address, type 4 to its upload CGI. All other types use serverUrl.
        if (type == 3) {
            new Thread(new MultiTaskRunnable(14, file)).start();
        }
        else if (type == 4) {
            FileUploader.upload("http://" + app.command.DeviceCommandClient.deviceAddress + "/cgi-bin/FWupload.cgi", this, this, file);
        }
        else if (type == 2) {
            FileUploader.upload(CameraApi.buildUrl(""), this, this, file);
        }
        else {
            // The activity is passed for both callback parameters; it implements UploadCallback
            // and okhttp's Callback.
            FileUploader.upload(this.serverUrl, this, this, file);
        }
    }
    @Override
    public void onFailure(Call call, IOException exception) {
        exception.getLocalizedMessage();
        // The exception goes to ContinuationRunner with code 14 on the UI thread; currentIndex is
        // not advanced here.
        this.runOnUiThread(new ContinuationRunner(this, exception, 14));
    }
    @Override
    public void onSettingsReceived(HashMap params) {

    }
    @Override
    public void onResponse(Call call, Response result) {
        // Closing the response releases its connection; the body is not read.
        result.close();
        // Same end test and advance as onComplete, without the camera command.
        if (this.currentIndex + 1 >= this.firmwareFiles.size()) {
            this.handler.sendEmptyMessage(7);
        }
        else {
            this.currentIndex += 1;
            this.uploadCurrentFile();
        }
    }

    @Override
    public void onBackPressed() {
        this.showExitDialog();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 33 back gestures reach backCallback through the dispatcher; the null check
        // keeps one callback object so onDestroy unregisters the same one.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if (backCallback == null) {
                backCallback = new BackInvokedCallback(this, 1);
            }
            OnBackInvokedHelper.registerBackCallbackSenary(getOnBackInvokedDispatcher(), backCallback);
        }
        MediaUtils.setTransparentStatusBar(this);
        activity = this;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.activity_device_fw_update);
        titleBar = this.findViewById(R.id.titleBar);
        titleBar.setButtonsVisibility(View.GONE);
        titleBar.setTitleText(R.string.firmware_title);
        titleBar.setBtnLeftImage(R.mipmap.ic_back);
        int statusBarHeight = MediaUtils.getStatusBarHeight(activity);
        titleBar.setTitleTopMaging(statusBarHeight);
        titleBar.setBtnLeftOnclickListener(new DeviceClickListener(this, 0));
        TextView ssidView = this.findViewById(R.id.ssidView);
        String ssidName = MediaUtils.getPreference(this.activity, "curDeviceSSID");
        ssidView.setText(ssidName);
        String deviceVersion = MediaUtils.getPreference(this.activity, "curDeviceVersion");
        this.modelView = this.findViewById(R.id.modelView);
        this.versionView = this.findViewById(R.id.versionView);
        // the version string has the form <model>_<version>
        if (MediaUtils.isNotEmpty(deviceVersion)) {
            String[] parts = deviceVersion.split("_");
            if (parts.length >= 2) {
                this.modelName = deviceVersion.split("_")[0];
                this.versionNumber = deviceVersion.split("_")[1];
                this.modelView.setText(this.modelName);
                this.versionView.setText(this.versionNumber);
            }
        }

        this.statusView = this.findViewById(R.id.statusView);
        this.progressView = this.findViewById(R.id.progressView);
        this.tipView = this.findViewById(R.id.tipView);
        this.helpLinkView = this.findViewById(R.id.help_link);
        this.infoView = this.findViewById(R.id.infoView);
        this.helpLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.helpLinkView.getPaint().setAntiAlias(true);
        this.progressButton = this.findViewById(R.id.progressButton);
        this.progressButton.setTag(0);
        helpLinkView.setOnClickListener(new DeviceClickListener(this, 1));
        MultiCallback uiHelper = new MultiCallback(20, this);
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, uiHelper);
        // Only type 3 devices attach to the shared CameraClient, with this activity as listener so
        // its text reaches onMessage; onDestroy detaches it.
        int lastDeviceType = Integer.valueOf(MediaUtils.getPreference(this.activity, "lastDeviceType")).intValue();
        if (lastDeviceType == 3) {
            CameraClient.getInstance().createState();
            CameraClient.getInstance().listener = this;
        }
        this.handler = new MessageHandler(1, this);
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // The worker thread starts last, after handler and progressDialog exist.
        new Thread(new FirmwareUpdateWorker(this, 2)).start();
    }
    @Override
    public void onDestroy() {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if(this.backCallback != null) {
                OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
                dispatcher.unregisterOnBackInvokedCallback(this.backCallback);
                this.backCallback = null;
            }
        }
        // The shared camera client outlives this screen and must not call it back.
        if (CameraClient.getInstance().listener == this) {
            CameraClient.getInstance().listener = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, so none reaches default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && android.os.Build.VERSION.SDK_INT < 33) {
            // On API 33 and later, back is left to the backCallback registered in onCreate.
            showExitDialog();
        }
        return true;
    }

    public static String escapePlus(String s) {
        // E.g. "a+b" becomes "a%2Bb", so the plus survives URL form decoding instead of turning
        // into a space.
        return s.replace("+", "%2B");
    }
    public final void scanFirmwareFiles() {
        // Resetting index and list first makes a repeat scan start from the first file with no
        // leftovers.
        this.currentIndex = DEFAULT_INDEX;
        this.firmwareFiles.clear();
        File firmwarePath = new File(MediaUtils.workDir);
        // listFiles gives no guaranteed order, so the upload order follows whatever the file
        // system returns.
        File[] firmwareDirs = firmwarePath.listFiles();
        int rootLength = firmwareDirs.length;
        // collect plain files one level down and top-level .bin files
        for (int i = DEFAULT_INDEX; i < rootLength; i++) {
            File dirNode = firmwareDirs[i];
            boolean isDirectory = dirNode.isDirectory();
            // E.g. workDir/pkg/a.img, workDir/b.bin and workDir/c.txt yield a.img and b.bin: any
            // plain file in a subfolder is taken whatever its extension, top-level files need
            // .bin, and deeper folders are skipped.
            if (isDirectory == true) {
                File[] dirFiles = dirNode.listFiles();
                for (int j = DEFAULT_INDEX; j < dirFiles.length; j++) {
                    File fileNode = dirFiles[j];
                    boolean isDir = fileNode.isDirectory();
                    if (isDir == false) {
                        this.firmwareFiles.add(fileNode);
                    }
                }
            }
            else if (dirNode.getName().endsWith(".bin")) {
                this.firmwareFiles.add(dirNode);
            }
        }
        // Starts the chain; each finished upload calls back into onComplete or onResponse, which
        // sends the next file.
        uploadCurrentFile();
    }
}
