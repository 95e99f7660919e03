/*
 * Dispatches Android messages for many screens and list adapters from a single Handler subclass,
 * choosing a branch by the final mode field and casting the shared target field to the matching
 * screen type on each message. Senders put a code in msg.what and a payload in arg1, arg2, obj or
 * a Bundle. Each branch then updates views, shows toasts and dialogs, starts activities or starts
 * further worker threads on the handler's Looper thread. Several branches post follow-up codes to
 * a screen's own handler field, so states such as edit mode or a firmware install move forward
 * over a series of messages rather than in one call. The catch-all mode turns upload progress
 * events into an overall percentage and forwards it as code 1 to the firmware screen's handler
 * field, the same code that mode 1 handles by setting the progress button.
 */
package app.handler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.ActionClickListener;
import com.garretro.marubox.activity.DeviceFWUpdate;
import com.garretro.marubox.activity.DeviceRecordResolution;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.DeviceSettingTask;
import com.garretro.marubox.activity.DownLoadFileActivity;
import com.garretro.marubox.activity.DownLoadClickListener;
import com.garretro.marubox.activity.DownloadClickListener;
import com.garretro.marubox.activity.FileTabsAdapter;
import com.garretro.marubox.activity.FirmwareUpdateClickListener;
import com.garretro.marubox.activity.FirmwareUpdateFinishListener;
import com.garretro.marubox.activity.FirmwareUpdateWorker;
import com.garretro.marubox.activity.LocalFileActionListener;
import com.garretro.marubox.activity.LocalFileActivity;
import com.garretro.marubox.activity.LocalFileClickListener;
import com.garretro.marubox.activity.LuRootSettingActivity;
import com.garretro.marubox.activity.MainMenuActivity;
import com.garretro.marubox.activity.PlayerActivity;
import com.garretro.marubox.activity.PlayerTaskRunnable;
import com.garretro.marubox.activity.PlayerTaskThread;
import com.garretro.marubox.activity.RecordThread;
import com.garretro.marubox.activity.SplashScreen;

import maps.lifecycle.DeferredClickListener;
import button.DefaultStateListener;
import app.data.MapCamera;
import dialog.NoticeDialog;
import app.common.MenuClickListener;
import app.filelist.ClickHandler;
import app.filelist.FileListAdapter;
import app.filelist.GlideFileListAdapter;
import app.filelist.ViewHolder;
import app.files.ui.CopyConfirmListener;
import app.files.ui.DownloadListFragment;
import app.files.ui.DownloadListFragment2;
import app.media.DirectoryListing;
import app.media.DownloadItem;
import app.media.FileSizeInfo;
import app.media.MediaFile;
import app.media.OptionItem;
import app.util.OptionBuilder;
import upload.ProgressEvent;
import upload.UploadCallback;
import upload.ProgressRequestBody;
import app.http.MediaUtils;
import app.http.OptionLists;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * One Handler serves many screens, and mode decides which cast applies to target. Mode 0 expects a
 * WeakReference to a DialogInterface, 1 a DeviceFWUpdate, 2 a DeviceRecordResolution, 3 a
 * DeviceSettingActivity, 4 a DownLoadFileActivity, 5 a LocalFileActivity, 6 a MainMenuActivity, 7
 * a PlayerActivity, 8 a SplashScreen, 9 a FileListAdapter, 10 a GlideFileListAdapter, 11 a
 * DownloadListFragment and 12 a DownloadListFragment2. Any other mode expects a ProgressRequestBody. If
 * mode and target do not match, the first message throws ClassCastException.
 */
public final class MessageHandler extends Handler {

    /** Selects which kind of object {@link #target} holds and how messages are handled. */
    public final int mode;

    /**
     * The object this handler acts on. Its runtime type must match mode, because the branches cast
     * it without an instanceof check. It is public and not final, so it can be replaced after
     * construction, but any replacement must still fit the mode fixed by the constructor.
     */
    public Object target;

    /**
     * Mode 0 with target left null, so a WeakReference must be assigned before a dialog button
     * code arrives. The no-argument Handler constructor binds to the Looper of the calling thread,
     * so that thread needs a Looper or the constructor throws.
     */
    public MessageHandler() {
        super();
        this.mode = 0;
    }

    /**
     * Fixed to mode 13, which no case lists, so it falls to the default branch. It is bound to the
     * main Looper, so progress can be posted from any thread while the handling runs on the main
     * thread.
     */
    public MessageHandler(ProgressRequestBody listener) {
        super(Looper.getMainLooper());
        this.mode = 13;
        this.target = listener;
    }

    /**
     * General form: the caller picks the mode and passes a target of the type the class comment
     * lists for it. Like the no-argument form, it binds to the Looper of the calling thread.
     */
    public MessageHandler(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    /**
     * Runs on the Looper thread bound at construction. The outer switch selects the screen by mode
     * and the inner switch acts on msg.what. A code that a branch does not list is ignored, apart
     * from any calls made before the inner switch. Most branches call super.handleMessage first,
     * which does nothing in the base Handler. Mode 7 calls it after its switch, and modes 0, 9 and
     * 10 and the default branch never call it.
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (mode) {
            // Dialog relay. The three DialogInterface button constants are negative, so they
            // cannot clash with the dismiss code 1. For a button code, obj must be the click
            // listener, and the dialog is taken from the WeakReference in target. That reference
            // can yield null once the dialog has been garbage collected, and the null is passed on
            // to onClick.
            case 0: {
                switch (msg.what) {
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        ((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface) ((WeakReference) target)
                                .get(), msg.what);
                        break;
                    // Dismiss request. obj carries the dialog itself, so target is not read here.
                    case 1:
                        final DialogInterface dialog = (DialogInterface) msg.obj;
                        dialog.dismiss();
                        break;
                }
                break;
            }
            // Firmware update screen. Several codes replace progressButton's click listener with a
            // FirmwareUpdateClickListener that carries a different number. The button's next
            // action therefore depends on the last such message handled.
            case 1: {
                super.handleMessage(msg);
                switch (msg.what) {
                    // arg1 goes straight to setProgress. The upload progress branch at the end of
                    // this method sends code 1 with a value already scaled across all firmware
                    // files.
                    case 1:
                        int progress = msg.arg1;
                        ((DeviceFWUpdate) target).progressButton.setProgress(progress);//进度条显示
                        break;
                    // Version check failed. The wait dialog closes before the alert opens. The
                    // empty catch swallows any exception from building or showing the alert, and
                    // because the listener replacement sits inside the same try, it is skipped
                    // when showing the alert throws.
                    case 2:
                        ((DeviceFWUpdate) target).progressDialog.dismiss();
                        try {
                            new AlertDialog.Builder(((DeviceFWUpdate) target).activity)
                                    .setMessage(
                                            ((DeviceFWUpdate) target).activity.getResources().getString(
                                                    R.string.fw_check_failed))
                                    .setNegativeButton(
                                            ((DeviceFWUpdate) target).activity.getResources().getString(
                                                    R.string.common_ok),
                                            new com.garretro.marubox.activity.DialogClickListener(4))
                                    .show();
                            ((DeviceFWUpdate) target).progressButton.setOnClickListener(new FirmwareUpdateClickListener(this,
                                    2));
                        } catch (Exception e) {
                        }
                        break;
                    // Version check result. The update path needs a Bundle whose newVersion passes
                    // MediaUtils.isNotEmpty; otherwise the no-information branch runs and the
                    // button gets listener 4. When a different version is reported and a matching
                    // package is already in the work directory, the screen goes straight to the
                    // install state instead of offering a download.
                    case 3:
                        ((DeviceFWUpdate) target).progressDialog.dismiss();
                        BaseBundle b = msg.getData();

                        boolean isExistLocal = false;

                        if (b != null && MediaUtils.isNotEmpty(b.getString("newVersion"))) {
                            String newVersion = b.getString("newVersion");
                            String newUpdate = b.getString("newUpdate");
                            // Takes the text after the last slash as the file name, so a
                            // packageUrl ending in /fw/update.bin gives update.bin. When there is
                            // no slash, lastIndexOf returns -1, the start index becomes 0 and the
                            // whole URL is used.
                            String updateFileName = (((DeviceFWUpdate) target).packageUrl).substring((((DeviceFWUpdate) target).packageUrl)
                                    .lastIndexOf("/") + 1);

                            // listFiles returns null when the directory is missing or cannot be
                            // listed. The null check then leaves isExistLocal false, so the
                            // download path is offered.
                            File sdFile = new File(MediaUtils.workDir);
                            File[] files = sdFile.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    // The match is substring containment, not equality, so any
                                    // local file whose name occurs inside updateFileName counts as
                                    // present.
                                    if (updateFileName.contains(file.getName())) {
                                        isExistLocal = true;
                                        break;
                                    }
                                }
                            }

                            ((DeviceFWUpdate) target).versionView.setText(newVersion);
                            ((DeviceFWUpdate) target).progressView.setText(newUpdate);
                            // A packageSize of 0.0 leaves infoView unchanged. Otherwise the value
                            // is divided by 1048576 and printed with exactly two decimals, so
                            // 5242880 shows as 5.00Mb and 1572864 shows as 1.50Mb.
                            if (((DeviceFWUpdate) target).packageSize != 0.0) {
                                NumberFormat sizeFormat = new DecimalFormat("######0.00");
                                ((DeviceFWUpdate) target).infoView.setText(sizeFormat
                                        .format(((DeviceFWUpdate) target).packageSize / 1.048576E06) + "Mb");
                            }
                            // 比较版本信息，看此是否是最新固件
                            if (((DeviceFWUpdate) target).versionNumber.equals(newVersion)) {

                                ((DeviceFWUpdate) target).tipView
                                        .setText(((DeviceFWUpdate) target).getResources().getString(
                                                R.string.fw_latest));
                            }
                            else {
                                // Versions are compared with equals, so any textual difference
                                // from versionNumber counts as an update, not only a higher
                                // number. With a local package present, the install state is
                                // requested by posting code 10 to the activity's handler field, so
                                // it is set by a later message rather than here. Otherwise the
                                // button becomes a download button with listener 3 and finish
                                // listener 1.
                                if (isExistLocal) {//本地已存在升级文件
                                    ((DeviceFWUpdate) target).handler.sendEmptyMessage(10);
                                }
                                else {
                                    ((DeviceFWUpdate) target).tipView.setText(((DeviceFWUpdate) target).getResources()
                                            .getString(R.string.fw_new_version));
                                    ((DeviceFWUpdate) target).progressButton.setText(((DeviceFWUpdate) target)
                                            .getResources().getString(R.string.fw_download));
                                    ((DeviceFWUpdate) target).progressButton.setStop(false);
                                    ((DeviceFWUpdate) target).progressButton.setOnClickListener(new FirmwareUpdateClickListener(this,
                                            3));

                                    ((DeviceFWUpdate) target).progressButton.setOnStateListener(new FirmwareUpdateFinishListener(this,
                                            1));
                                }
                            }

                        }
                        else {
                            ((DeviceFWUpdate) target).tipView.setText(((DeviceFWUpdate) target).getResources().getString(
                                    R.string.fw_no_information));
                            ((DeviceFWUpdate) target).progressButton.setOnClickListener(new FirmwareUpdateClickListener(this,
                                    4));
                        }
                        break;
                    // Network error during the check. Only an alert with DialogClickListener 5 is
                    // shown; progressDialog is not dismissed here and the button keeps its current
                    // listener.
                    case 4:
                        new AlertDialog.Builder(((DeviceFWUpdate) target).activity)
                                .setMessage(
                                        ((DeviceFWUpdate) target).activity.getResources().getString(R.string.fw_network_error))
                                .setNegativeButton(
                                        ((DeviceFWUpdate) target).activity.getResources().getString(R.string.common_ok),
                                        new com.garretro.marubox.activity.DialogClickListener(5)).show();
                        break;
                    // Shows the wait dialog that codes 2, 3, 8, 9, 12 and 13 dismiss.
                    case 5:
                        ((DeviceFWUpdate) target).progressDialog.show();
                        break;
                    // Upload failed. After the alert, the button is reset and its finish and stop
                    // flags are cleared, and its next press goes to FirmwareUpdateClickListener
                    // with 5.
                    case 6:
                        AlertDialog.Builder builder = new AlertDialog.Builder(((DeviceFWUpdate) target).activity).setMessage(((DeviceFWUpdate) target).activity
                                .getResources().getString(R.string.fw_upload_failed));

                        builder.setNegativeButton(((DeviceFWUpdate) target).activity.getResources().getString(
                                R.string.common_ok), new com.garretro.marubox.activity.DialogClickListener(6)).show();

                        ((DeviceFWUpdate) target).progressButton.reset();
                        ((DeviceFWUpdate) target).progressButton.setFinish(false);
                        ((DeviceFWUpdate) target).progressButton.setStop(false);
                        ((DeviceFWUpdate) target).progressButton.setOnClickListener(new FirmwareUpdateClickListener(this,
                                5));
                        break;
                    // Install step. The FirmwareUpdateWorker thread starts first, then the version
                    // text is saved and the button and help link are hidden so they cannot be
                    // pressed while the install runs.
                    case 7:
                        Thread thread = new Thread(new FirmwareUpdateWorker(((DeviceFWUpdate) target), 0));
                        thread.start();
                        // The saved value is whatever versionView shows, which code 3 set from
                        // newVersion.
                        MediaUtils.putPreference(((DeviceFWUpdate) target).activity, "UPLOADVersion", ((DeviceFWUpdate) target)
                                .versionView.getText().toString());
                        ((DeviceFWUpdate) target).progressButton.setVisibility(View.GONE);
                        ((DeviceFWUpdate) target).helpLinkView.setVisibility(View.GONE);
                        ((DeviceFWUpdate) target).tipView.setText(((DeviceFWUpdate) target).getResources().getString(
                                R.string.fw_installing));
                        break;
                    // Clears the wait dialog and the button's finish, stop and progress state,
                    // then calls scanFirmwareFiles, so the rescan starts from an empty button.
                    case 8:
                        ((DeviceFWUpdate) target).progressDialog.dismiss();
                        ((DeviceFWUpdate) target).progressButton.reset();
                        ((DeviceFWUpdate) target).progressButton.setFinish(false);
                        ((DeviceFWUpdate) target).progressButton.setStop(false);
                        ((DeviceFWUpdate) target).progressButton.setProgress(0);
                        ((DeviceFWUpdate) target).scanFirmwareFiles();
                        break;
                    // Uses NoticeDialog with 0 here, while codes 12 and 13 use 1.
                    case 9:
                        ((DeviceFWUpdate) target).progressDialog.dismiss();
                        new NoticeDialog(((DeviceFWUpdate) target), 0);
                        break;
                    // Package-ready state, reached from code 3 through the activity's handler
                    // field or from any other sender of 10. The button becomes an install button
                    // with listener 6, and DefaultStateListener replaces any
                    // FirmwareUpdateFinishListener that the download path installed.
                    case 10://本地已有新版本
                        ((DeviceFWUpdate) target).tipView.setText(((DeviceFWUpdate) target).getResources().getString(
                                R.string.fw_package_ready));
                        ((DeviceFWUpdate) target).progressButton.setText(((DeviceFWUpdate) target).getResources()
                                .getString(R.string.fw_install));
                        ((DeviceFWUpdate) target).progressButton.setOnClickListener(new FirmwareUpdateClickListener(this,
                                6));
                        ((DeviceFWUpdate) target).progressButton.setOnStateListener(new DefaultStateListener());
                        break;
                    // Ready-to-install prompt. The button labelled OK is the negative button and
                    // runs ActionClickListener 1 with this handler. The button labelled Cancel is
                    // the positive button. Button roles do not follow their labels, which matters
                    // to any listener that reads the DialogInterface button code.
                    case 11:
                        String msg1 = ((DeviceFWUpdate) target).getResources().getString(R.string.fw_package_ready);
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(((DeviceFWUpdate) target).activity).setMessage(msg1);

                        builder1.setNegativeButton(
                                ((DeviceFWUpdate) target).activity.getResources().getString(R.string.common_ok),
                                new ActionClickListener(1, this));

                        builder1.setPositiveButton(
                                ((DeviceFWUpdate) target).activity.getResources().getString(R.string.common_cancel),
                                new com.garretro.marubox.activity.DialogClickListener(3)).show();
                        break;
                    // Cases 12 and 13 differ only in the listeners installed on the button
                    // afterwards. Both build a NoticeDialog with 1.
                    case 12:
                        ((DeviceFWUpdate) target).progressDialog.dismiss();
                        // Code 12 also relabels the button as a download button, clears its stop
                        // flag and installs click listener 0 and finish listener 0.
                        new NoticeDialog(((DeviceFWUpdate) target), 1);

                        ((DeviceFWUpdate) target).progressButton.setText(((DeviceFWUpdate) target).getResources()
                                .getString(R.string.fw_download));
                        ((DeviceFWUpdate) target).progressButton.setStop(false);
                        ((DeviceFWUpdate) target).progressButton.setOnClickListener(new FirmwareUpdateClickListener(this,
                                0));

                        ((DeviceFWUpdate) target).progressButton.setOnStateListener(new FirmwareUpdateFinishListener(this,
                                0));
                        break;
                    // Unlike code 12, this code leaves the button's text, stop flag and state
                    // listener as they were and only swaps the click listener to 1.
                    case 13:
                        ((DeviceFWUpdate) target).progressDialog.dismiss();
                        new NoticeDialog(((DeviceFWUpdate) target), 1);
                        ((DeviceFWUpdate) target).progressButton.setOnClickListener(new FirmwareUpdateClickListener(this,
                                1));

                        break;
                }
                break;

            }
            // Record resolution screen. Both outcomes close the wait dialog, show a toast and
            // finish the activity through self, so the screen closes whether the setting succeeded
            // or failed. Any other code is ignored.
            case 2: {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ((DeviceRecordResolution) target).progressDialog.dismiss();
                        Toast.makeText(((DeviceRecordResolution) target),
                                ((DeviceRecordResolution) target).getResources().getString(R.string.setting_succeeded),
                                Toast.LENGTH_SHORT).show();
                        ((DeviceRecordResolution) target).self.finish();

                        break;
                    case 2:
                        ((DeviceRecordResolution) target).progressDialog.dismiss();
                        Toast.makeText(((DeviceRecordResolution) target),
                                ((DeviceRecordResolution) target).getResources().getString(R.string.setting_failed),
                                Toast.LENGTH_SHORT).show();
                        ((DeviceRecordResolution) target).self.finish();
                        break;
                    default:
                        break;
                }
                break;
            }
            // Device settings screen. Codes 4 and 5 write arg1 followed by M into the storage and
            // size labels, so an arg1 of 512 shows as 512M.
            case 3: {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        // obj, when present, must be the ImageButton that was toggled. An arg1 of
                        // 1 selects it and any other value clears it, before the success toast.
                        if (msg.obj != null) {
                            ((ImageButton) msg.obj).setSelected(msg.arg1 == 1);
                        }
                        ((DeviceSettingActivity) target).progressDialog.dismissDialog();

                        Toast.makeText(((DeviceSettingActivity) target).self,
                                ((DeviceSettingActivity) target).self.getResources().getString(R.string.setting_succeeded),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        ((DeviceSettingActivity) target).progressDialog.dismissDialog();
                        Toast.makeText(((DeviceSettingActivity) target).self,
                                ((DeviceSettingActivity) target).self.getResources().getString(R.string.setting_failed),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        ((DeviceSettingActivity) target).storageText.setText(String.valueOf(msg.arg1) + "M");
                        break;
                    case 5:
                        ((DeviceSettingActivity) target).sizeText.setText(String.valueOf(msg.arg1) + "M");
                        break;
                    // Copies the storage label into the size label and starts DeviceSettingTask 0
                    // on a new thread. It then dismisses the dialog and shows the success toast at
                    // once, without waiting for the task.
                    case 6:
                        String storage = ((DeviceSettingActivity) target).storageText.getText().toString();
                        ((DeviceSettingActivity) target).sizeText.setText(storage);

                        Thread thread = new Thread(new DeviceSettingTask(((DeviceSettingActivity) target), 0));
                        thread.start();
                        ((DeviceSettingActivity) target).progressDialog.dismissDialog();

                        Toast.makeText(((DeviceSettingActivity) target).self,
                                ((DeviceSettingActivity) target).self.getResources().getString(R.string.setting_succeeded),
                                Toast.LENGTH_SHORT).show();
                        break;


                }
                break;

            }
            // Camera file browser. Page 0 uses listFragment2 and pages 1 and 2 both use
            // listFragment. Any other page index makes the edit, confirm and select-all codes do
            // nothing to the lists.
            case 4: {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Installs the tab adapter with 0, then closes the spinner that code 2 opened.
                    case 1:
                        ((DownLoadFileActivity) target).viewPager.setAdapter(new FileTabsAdapter(((DownLoadFileActivity) target),
                                ((DownLoadFileActivity) target).getSupportFragmentManager(), 0));
                        ((DownLoadFileActivity) target).progressDialog.dismiss();
                        break;
                    // A new ProgressDialog replaces the field on each code 2, so a spinner from an
                    // earlier code 2 that has not been dismissed can no longer be reached through
                    // progressDialog.
                    case 2:
                        ((DownLoadFileActivity) target).progressDialog = new ProgressDialog(((DownLoadFileActivity) target).self);
                        ((DownLoadFileActivity) target).progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        ((DownLoadFileActivity) target).progressDialog.setCancelable(true);
                        ((DownLoadFileActivity) target).progressDialog.setCanceledOnTouchOutside(false);
                        ((DownLoadFileActivity) target).progressDialog.setMessage(((DownLoadFileActivity) target).self
                                .getResources().getString(R.string.loading_file_list));
                        ((DownLoadFileActivity) target).progressDialog.show();
                        break;
                    // Enters edit mode. It sets hasPendingWork, shows the tab layout, locks paging
                    // and both page buttons, and turns the title bar into Cancel and Select all.
                    // Code 4 undoes each of these.
                    case 3:
                        ((DownLoadFileActivity) target).hasPendingWork = true;
                        ((DownLoadFileActivity) target).tabLayout.setVisibility(View.VISIBLE);
                        ((DownLoadFileActivity) target).viewPager.setScrollble(false);
                        ((DownLoadFileActivity) target).leftButton.setEnabled(false);
                        ((DownLoadFileActivity) target).rightButton.setEnabled(false);
                        ((DownLoadFileActivity) target).titleBar.rightButton.setCompoundDrawables(null, null, null, null);
                        ((DownLoadFileActivity) target).titleBar.setBtnRight(R.string.select_all);
                        ((DownLoadFileActivity) target).titleBar.leftButton.setCompoundDrawables(null, null, null, null);

                        ((DownLoadFileActivity) target).titleBar.setBtnLeft(R.string.common_cancel);
                        ((DownLoadFileActivity) target).titleBar.setBtnLeftOnclickListener(new DownLoadClickListener(
                                ((DownLoadFileActivity) target), 3));
                        ((DownLoadFileActivity) target).titleBar.setBtnRightOnclickListener(new DownloadClickListener(
                                this, 0));
                        if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 0) {
                            ((DownLoadFileActivity) target).listFragment2.setEditMode(2);
                        }
                        else if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 1) {
                            ((DownLoadFileActivity) target).listFragment.setEditMode(2);
                        }
                        else if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 2) {
                            ((DownLoadFileActivity) target).listFragment.setEditMode(2);
                        }
                        break;
                    // Leaves edit mode and restores the back and edit icons. The left button now
                    // posts through DownloadClickListener with this handler, and the right button
                    // goes to DownLoadClickListener on the activity, which is the reverse of the
                    // pairing set by code 3.
                    case 4:
                        ((DownLoadFileActivity) target).hasPendingWork = false;
                        ((DownLoadFileActivity) target).tabLayout.setVisibility(View.GONE);
                        ((DownLoadFileActivity) target).viewPager.setScrollble(true);
                        ((DownLoadFileActivity) target).leftButton.setEnabled(true);
                        ((DownLoadFileActivity) target).rightButton.setEnabled(true);
                        ((DownLoadFileActivity) target).titleBar.setBtnLeft("");
                        ((DownLoadFileActivity) target).titleBar.rightButton.setText("");
                        ((DownLoadFileActivity) target).titleBar.rightButton.setCompoundDrawables(null, null, null, null);
                        ((DownLoadFileActivity) target).titleBar.setTitleText(R.string.title_camera_files);
                        ((DownLoadFileActivity) target).titleBar.setBtnLeftImage(R.mipmap.ic_back);
                        ((DownLoadFileActivity) target).titleBar.setBtnRightImage(R.mipmap.ic_title_edit);
                        ((DownLoadFileActivity) target).titleBar.setBtnLeftOnclickListener(new DownloadClickListener(
                                this, 1));
                        ((DownLoadFileActivity) target).titleBar.setBtnRightOnclickListener(new DownLoadClickListener(
                                ((DownLoadFileActivity) target), 4));
                        if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 0) {
                            ((DownLoadFileActivity) target).listFragment2.setEditMode(1);

                        }
                        else if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 1) {
                            ((DownLoadFileActivity) target).listFragment.setEditMode(1);

                        }
                        else if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 2) {
                            ((DownLoadFileActivity) target).listFragment.setEditMode(1);

                        }
                        break;
                    // The title shows selected over total: an arg2 of 3 and an arg1 of 10 give
                    // 3/10.
                    case 5:
                        String title = msg.arg2 + "/" + msg.arg1;
                        ((DownLoadFileActivity) target).titleBar.setTitleTextStr(title);
                        break;
                    // Download request. On page 0 the selection is checked here: with at least one
                    // selected position a confirm dialog opens, otherwise a toast asks the user to
                    // select files first. The dialog's OK is the negative button and passes
                    // listFragment2 to CopyConfirmListener with 1. On pages 1 and 2 the check is
                    // left to listFragment.confirmDownload.
                    case 6:

                        if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 0) {
                            if ((((DownLoadFileActivity) target).listFragment2).selectedPositions.size() > 0) {
                                // DownloadListFragment2.context is a static field used as the
                                // context for the dialog and the toasts, so it must be set before
                                // codes 6 and 7 arrive.
                                new AlertDialog.Builder(DownloadListFragment2.context)
                                        .setMessage(
                                                DownloadListFragment2.context.getResources().getString(
                                                        R.string.confirm_download_files))
                                        .setPositiveButton(
                                                DownloadListFragment2.context.getResources().getString(
                                                        R.string.common_cancel),
                                                new com.garretro.marubox.activity.DialogClickListener(16))
                                        .setNegativeButton(
                                                DownloadListFragment2.context.getResources().getString(
                                                        R.string.common_ok),
                                                new CopyConfirmListener(((DownLoadFileActivity) target).listFragment2, 1)).show();
                            }
                            else {
                                Toast.makeText(DownloadListFragment2.context,
                                        DownloadListFragment2.context.getResources().getString(R.string.select_files_first),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 1) {
                            ((DownLoadFileActivity) target).listFragment.confirmDownload();
                        }
                        else if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 2) {
                            ((DownLoadFileActivity) target).listFragment.confirmDownload();
                        }
                        break;
                    // Delete request, built the same way as code 6 but with the delete message,
                    // DialogClickListener 15 on Cancel and CopyConfirmListener 0 on OK. Pages 1
                    // and 2 go to confirmDelete.
                    case 7:
                        if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 0) {
                            if ((((DownLoadFileActivity) target).listFragment2).selectedPositions.size() > 0) {
                                new AlertDialog.Builder(DownloadListFragment2.context)
                                        .setMessage(
                                                DownloadListFragment2.context.getResources().getString(
                                                        R.string.confirm_delete_files))
                                        .setPositiveButton(
                                                DownloadListFragment2.context.getResources().getString(
                                                        R.string.common_cancel),
                                                new com.garretro.marubox.activity.DialogClickListener(15))
                                        .setNegativeButton(
                                                DownloadListFragment2.context.getResources().getString(
                                                        R.string.common_ok),
                                                new CopyConfirmListener(((DownLoadFileActivity) target).listFragment2, 0)).show();
                            }
                            else {
                                Toast.makeText(DownloadListFragment2.context,
                                        DownloadListFragment2.context.getResources().getString(R.string.select_files_first),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                        else if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 1) {
                            ((DownLoadFileActivity) target).listFragment.confirmDelete();
                        }
                        else if (((DownLoadFileActivity) target).viewPager.getCurrentItem() == 2) {
                            ((DownLoadFileActivity) target).listFragment.confirmDelete();
                        }
                        break;
                    // itemIndex is read once, so the flag change and the select or deselect call
                    // both apply to the page that was current when the message was handled.
                    case 8:
                        int itemIndex = ((DownLoadFileActivity) target).viewPager.getCurrentItem();
                        // Each message flips isMenuChecked and the right button label, then selects
                        // or deselects everything on the current page only.
                        if (((DownLoadFileActivity) target).isMenuChecked) {
                            ((DownLoadFileActivity) target).isMenuChecked = false;
                            ((DownLoadFileActivity) target).titleBar.setBtnRight(R.string.select_all);
                            if (itemIndex == 0) {
                                ((DownLoadFileActivity) target).listFragment2.deselectAll();
                            }
                            else if (itemIndex == 1) {
                                ((DownLoadFileActivity) target).listFragment.deselectAll();
                            }
                            else if (itemIndex == 2) {
                                ((DownLoadFileActivity) target).listFragment.deselectAll();
                            }
                        }
                        else {
                            ((DownLoadFileActivity) target).isMenuChecked = true;
                            ((DownLoadFileActivity) target).titleBar.setBtnRight(R.string.select_none);

                            if (itemIndex == 0) {
                                ((DownLoadFileActivity) target).listFragment2.selectAll();
                            }
                            else if (itemIndex == 1) {
                                ((DownLoadFileActivity) target).listFragment.selectAll();
                            }
                            else if (itemIndex == 2) {
                                ((DownLoadFileActivity) target).listFragment.selectAll();
                            }
                        }
                        break;
                }
                break;
            }
            // Local files screen. It keeps the selection in the static
            // LocalFileActivity.pendingDeleteFiles: codes 4, 5 and 6 clear it, code 5 refills it,
            // and codes 6 and 7 read it. Page 0 uses the downloaded items and fragment, and pages
            // 1 and 2 both use the local ones.
            case 5: {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Installs the tab adapter with 1. Unlike the camera browser, there is no
                    // spinner to close.
                    case 1:
                        ((LocalFileActivity) target).contentPager.setAdapter(new FileTabsAdapter(((LocalFileActivity) target),
                                ((LocalFileActivity) target).getSupportFragmentManager(), 1));
                        break;
                    // Enters edit mode. The four flags localLoaded, paused, editMode and
                    // downloadedLoaded all become true, both tabs are disabled and paging is
                    // locked. Code 4 sets the same flags back to false.
                    case 3:
                        ((LocalFileActivity) target).localLoaded = true;
                        ((LocalFileActivity) target).paused = true;
                        ((LocalFileActivity) target).editMode = true;

                        ((LocalFileActivity) target).downloadedLoaded = true;
                        ((LocalFileActivity) target).listContainer.setVisibility(View.VISIBLE);
                        ((LocalFileActivity) target).downloadedTab.setEnabled(false);
                        ((LocalFileActivity) target).localTab.setEnabled(false);
                        ((LocalFileActivity) target).contentPager.setScrollble(false);
                        ((LocalFileActivity) target).titleBar.rightButton.setCompoundDrawables(null, null, null, null);
                        ((LocalFileActivity) target).titleBar.setBtnRight(R.string.select_all);
                        ((LocalFileActivity) target).titleBar.leftButton.setCompoundDrawables(null, null, null, null);

                        ((LocalFileActivity) target).titleBar.setBtnLeft(R.string.common_cancel);
                        ((LocalFileActivity) target).titleBar.setBtnLeftOnclickListener(new LocalFileActionListener(
                                ((LocalFileActivity) target), 4));
                        ((LocalFileActivity) target).titleBar.setBtnRightOnclickListener(new LocalFileClickListener(
                                this, 0));
                        if (((LocalFileActivity) target).contentPager.getCurrentItem() == 0) {
                            ((LocalFileActivity) target).downloadedFragment.startEditMode();
                        }
                        else if (((LocalFileActivity) target).contentPager.getCurrentItem() == 1) {
                            ((LocalFileActivity) target).localFragment.startEditMode();
                        }
                        else if (((LocalFileActivity) target).contentPager.getCurrentItem() == 2) {
                            ((LocalFileActivity) target).localFragment.startEditMode();
                        }
                        break;
                    // Leaves edit mode. The pending list is emptied first and the four flags
                    // return to false, then the title bar gets back its title, back icon and edit
                    // icon. The left and right listeners swap between the two listener classes,
                    // mirroring what code 4 does in the camera browser.
                    case 4:
                        LocalFileActivity.pendingDeleteFiles.clear();
                        ((LocalFileActivity) target).localLoaded = false;
                        ((LocalFileActivity) target).paused = false;
                        ((LocalFileActivity) target).editMode = false;
                        ((LocalFileActivity) target).downloadedLoaded = false;
                        ((LocalFileActivity) target).downloadedTab.setEnabled(true);
                        ((LocalFileActivity) target).localTab.setEnabled(true);
                        ((LocalFileActivity) target).listContainer.setVisibility(View.GONE);
                        ((LocalFileActivity) target).contentPager.setScrollble(true);
                        ((LocalFileActivity) target).titleBar.setBtnLeft("");
                        ((LocalFileActivity) target).titleBar.rightButton.setText("");
                        ((LocalFileActivity) target).titleBar.rightButton.setCompoundDrawables(null, null, null, null);
                        ((LocalFileActivity) target).titleBar.setTitleText(R.string.title_local_files);
                        ((LocalFileActivity) target).titleBar.setBtnLeftImage(R.mipmap.ic_back);
                        ((LocalFileActivity) target).titleBar.setBtnRightImage(R.mipmap.ic_title_edit);

                        ((LocalFileActivity) target).titleBar.setBtnLeftOnclickListener(new LocalFileClickListener(
                                this, 1));
                        ((LocalFileActivity) target).titleBar.setBtnRightOnclickListener(new LocalFileActionListener(
                                ((LocalFileActivity) target), 5));
                        if (((LocalFileActivity) target).contentPager.getCurrentItem() == 0) {
                            ((LocalFileActivity) target).downloadedFragment.endEditMode();

                        }
                        else if (((LocalFileActivity) target).contentPager.getCurrentItem() == 1) {
                            ((LocalFileActivity) target).localFragment.endEditMode();

                        }
                        else if (((LocalFileActivity) target).contentPager.getCurrentItem() == 2) {
                            ((LocalFileActivity) target).localFragment.endEditMode();

                        }
                        break;
                    // Recounts the selection from scratch on each message. The pending list is
                    // cleared and refilled from the current page only, so paths selected on
                    // another page are dropped. Each entry in files is cast to FileSizeInfo, so
                    // every entry must be of that type.
                    case 5:
                        LocalFileActivity.pendingDeleteFiles.clear();
                        int allSelected = 0;
                        int allItems = 0;
                        // tempList copies the page's directory listings, and the loops below read
                        // that copy.
                        ArrayList<DirectoryListing> tempList = new ArrayList<DirectoryListing>();
                        int currentItem = ((LocalFileActivity) target).contentPager.getCurrentItem();
                        if (currentItem == 0) {
                            tempList.addAll(((LocalFileActivity) target).downloadedItems);
                        }
                        else if (currentItem == 1) {
                            tempList.addAll(((LocalFileActivity) target).localItems);
                        }
                        else if (currentItem == 2) {
                            tempList.addAll(((LocalFileActivity) target).localItems);
                        }
                        // count selected entries and collect their paths
                        for (int i = 0; i < tempList.size(); i++) {
                            // Every entry counts toward the total. Only entries with selected
                            // set count toward the numerator and are queued. Two of seven gives
                            // the title "2/7".
                            for (int j = 0; j < tempList.get(i).files.size(); j++) {
                                if (((FileSizeInfo) tempList.get(i).files.get(j)).selected) {
                                    allSelected++;
                                    LocalFileActivity.pendingDeleteFiles.add(((FileSizeInfo) tempList.get(i).files.get(j)).path);
                                }
                                allItems++;
                            }

                        }
                        String strTitle = allSelected + "/" + allItems;
                        ((LocalFileActivity) target).titleBar.setTitleTextStr(strTitle);
                        break;
                    // Share. The pending paths are copied into a new list of strings and passed to
                    // MediaUtils.shareFiles. Afterwards the pending list is cleared and code 4 is
                    // posted through the activity's handler field, so edit mode ends whether or
                    // not anything was selected.
                    case 6:
                        if (LocalFileActivity.pendingDeleteFiles.size() > 0) {
                            ArrayList<String> fileList = new ArrayList<String>();
                            for (int i = 0; i < LocalFileActivity.pendingDeleteFiles.size(); i++) {
                                fileList.add((String) LocalFileActivity.pendingDeleteFiles.get(i));
                            }

                            MediaUtils.shareFiles(((LocalFileActivity) target).activity, fileList);
                        }
                        else {
                            Toast.makeText(((LocalFileActivity) target).activity,
                                    ((LocalFileActivity) target).activity.getResources().getString(R.string.no_file_selected),
                                    Toast.LENGTH_SHORT).show();
                        }
                        LocalFileActivity.pendingDeleteFiles.clear();
                        ((LocalFileActivity) target).handler.sendEmptyMessage(4);
                        break;
                    // Delete. A non-empty pending list opens a confirm dialog whose OK, the
                    // negative button, runs ActionClickListener 4 with this handler. The pending
                    // list is left as it is here, and an empty list only shows a toast.
                    case 7:

                        if (LocalFileActivity.pendingDeleteFiles.size() > 0) {

                            new AlertDialog.Builder(((LocalFileActivity) target).activity).setMessage(
                                    ((LocalFileActivity) target).activity.getResources().getString(R.string.confirm_delete_files))
                                    .setPositiveButton(
                                            ((LocalFileActivity) target).activity.getResources().getString(R.string.common_cancel),
                                            new com.garretro.marubox.activity.DialogClickListener(9))
                                    .setNegativeButton(
                                            ((LocalFileActivity) target).activity.getResources().getString(R.string.common_ok),
                                            new ActionClickListener(4, this)).show();
                        }
                        else {
                            Toast.makeText(((LocalFileActivity) target).activity,
                                    ((LocalFileActivity) target).activity.getResources().getString(R.string.no_file_selected),
                                    Toast.LENGTH_SHORT).show();
                        }

                        break;
                    // deletePending serves as the toggle here. When it is true, the message
                    // deselects the current page, sets the flag to false and relabels the button
                    // Select all; otherwise it selects all and sets the flag to true. currentItem
                    // is the variable declared under code 5: the switch shares one scope, and this
                    // assignment gives it a value before use.
                    case 8:
                        currentItem = ((LocalFileActivity) target).contentPager.getCurrentItem();
                        if (((LocalFileActivity) target).deletePending) {
                            ((LocalFileActivity) target).deletePending = false;
                            ((LocalFileActivity) target).titleBar.setBtnRight(R.string.select_all);
                            if (currentItem == 0) {
                                ((LocalFileActivity) target).downloadedFragment.deselectAll();
                            }
                            else if (currentItem == 1) {
                                ((LocalFileActivity) target).localFragment.deselectAll();
                            }
                            else if (currentItem == 2) {
                                ((LocalFileActivity) target).localFragment.deselectAll();
                            }
                        }
                        else {
                            ((LocalFileActivity) target).deletePending = true;
                            ((LocalFileActivity) target).titleBar.setBtnRight(R.string.select_none);

                            if (currentItem == 0) {
                                ((LocalFileActivity) target).downloadedFragment.selectAll();
                            }
                            else if (currentItem == 1) {
                                ((LocalFileActivity) target).localFragment.selectAll();
                            }
                            else if (currentItem == 2) {
                                ((LocalFileActivity) target).localFragment.selectAll();
                            }
                        }

                        break;
                }
                break;
            }
            // Main menu. Each code either starts another activity or shows a dialog.
            case 6: {
                // The wait dialog closes on every message in this mode, including codes the
                // switch does not handle.
                super.handleMessage(msg);
                ((MainMenuActivity) target).progressDialog.dismissDialog();
                switch (msg.what) {
                    case 2:
                        // Opening the file list requires sdCardPresent. Otherwise sourceType is
                        // reset to 0 and a dialog is shown instead.
                        if (((MainMenuActivity) target).sdCardPresent) {
                            // An arg1 of 1 adds the isRecord extra set to true; any other value
                            // adds no extra.
                            int recordStopped = msg.arg1;
                            Intent intent = new Intent(((MainMenuActivity) target).activity, DownLoadFileActivity.class);
                            if (recordStopped == 1) intent.putExtra("isRecord", true);
                            ((MainMenuActivity) target).startActivity(intent);
                        }
                        else {
                            MediaUtils.sourceType = 0;
                            String str = ((MainMenuActivity) target).activity.getResources().getString(R.string.no_sd_card);
                            new AlertDialog.Builder(((MainMenuActivity) target).activity).setMessage(str)
                                    .setNegativeButton(
                                            ((MainMenuActivity) target).activity.getResources().getString(R.string.common_ok),
                                            new com.garretro.marubox.activity.DialogClickListener(17)).show();

                        }
                        break;
                    // Opens the firmware update screen with no extras.
                    case 3:
                        Intent intent_set = new Intent(((MainMenuActivity) target).activity, DeviceFWUpdate.class);
                        ((MainMenuActivity) target).startActivity(intent_set);
                        break;
                    // Settings. A sourceType of 3 opens LuRootSettingActivity without extras. Any
                    // other value opens DeviceSettingActivity with an empty Bundle as extras, and
                    // adds isRecord when arg1 is 1.
                    case 4:
                        int recordStopped = msg.arg1;

                        if (MediaUtils.sourceType == 3) {
                            Intent intent_set1 = new Intent(((MainMenuActivity) target).activity, LuRootSettingActivity.class);
                            ((MainMenuActivity) target).startActivity(intent_set1);
                        }
                        else {
                            Intent intent = new Intent(((MainMenuActivity) target).activity, DeviceSettingActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            if (recordStopped == 1) intent.putExtra("isRecord", true);
                            ((MainMenuActivity) target).startActivity(intent);
                        }
                        break;
                    // Opens the player screen with no extras.
                    case 5:
                        Intent intent_player = new Intent(((MainMenuActivity) target).activity, PlayerActivity.class);
                        ((MainMenuActivity) target).startActivity(intent_player);
                        break;
                    // Shows the camera_not_found alert with DialogClickListener 11 and changes
                    // nothing else.
                    case 6:
                        new AlertDialog.Builder(((MainMenuActivity) target).activity)
                                .setMessage(
                                        ((MainMenuActivity) target).activity.getResources().getString(
                                                R.string.camera_not_found))
                                .setNegativeButton(
                                        ((MainMenuActivity) target).activity.getResources().getString(R.string.common_ok),
                                        new com.garretro.marubox.activity.DialogClickListener(11)).show();
                        break;
                    // Code 1 is listed last but is matched like the others. It shows NoticeDialog
                    // 0 with the menu activity.
                    case 1:
                        new NoticeDialog(((MainMenuActivity) target), 0);
                        break;
                }
                break;
            }
            // Live player screen. The local arg1 is shared by several codes and holds a different
            // meaning in each.
            case 7: {
                int arg1;

                switch (msg.what) {
                    // Status update. An arg1 of 0 runs PlayerTaskRunnable 3 and a positive value
                    // runs PlayerTaskRunnable 2, both through runOnUiThread; a negative value runs
                    // neither. arg2 then chooses the checked resolution.
                    case 1:
                        arg1 = msg.arg1;
                        if (arg1 == 0) {
                            ((PlayerActivity) target).runOnUiThread(new PlayerTaskRunnable(((PlayerActivity) target), 3));
                        }
                        else if (arg1 > 0) {
                            ((PlayerActivity) target).runOnUiThread(new PlayerTaskRunnable(((PlayerActivity) target), 2));
                        }

                        // When resolutionItems is empty, the checked item, label and menu listener
                        // are left unchanged. Otherwise every item is unchecked before one is
                        // checked, so exactly one item ends up checked.
                        if (((PlayerActivity) target).resolutionItems.size() > 0) {
                            arg1 = msg.arg2;
                            for (int i = 0; i < ((PlayerActivity) target).resolutionItems.size(); i++) {
                                ((OptionItem) ((PlayerActivity) target).resolutionItems.get(i)).checked = false;
                            }
                            // Only indexes past the end are clamped: with three items, an arg2 of
                            // 7 becomes 2. The same index then picks the label from
                            // OptionLists.videoSizes and is passed to MenuClickListener, so both
                            // lists are read with one index.
                            if (arg1 >= ((PlayerActivity) target).resolutionItems.size()) {
                                arg1 = ((PlayerActivity) target).resolutionItems.size() - 1;
                            }
                            ((OptionItem) ((PlayerActivity) target).resolutionItems.get(arg1)).checked = true;
                            ((PlayerActivity) target).listAdapter.notifyDataSetChanged();

                            // findViewById runs on every such message, and the videoSize view must
                            // exist in the current layout.
                            TextView videoSize = (TextView) ((PlayerActivity) target).findViewById(R.id.videoSize);
                            videoSize.setText(((OptionItem) OptionLists.videoSizes.get(arg1)).label);
                            ((PlayerActivity) target).menuLayout.setOnClickListener(new MenuClickListener(
                                    ((PlayerActivity) target), arg1, 1));
                        }
                        break;
                    // Codes 0 and 5 share this dispatch. An arg1 of -1 refreshes the play state, 0
                    // or more starts the preview with that index, and values below -1 do nothing.
                    case 0:
                        arg1 = msg.arg1;
                        if (arg1 == -1) {
                            PlayerActivity.updatePlayState(((PlayerActivity) target));
                        }
                        else if (arg1 > -1) {
                            PlayerActivity.startPreview(((PlayerActivity) target), arg1);
                        }
                        break;
                    // Result of a setting command, after the progress dialog closes. 0 toasts
                    // success, 10 asks the user to stop recording first, and each negative code
                    // listed has its own result string. Any other value shows setting_failed.
                    case 2:
                        ((PlayerActivity) target).progressDialog.dismiss();
                        arg1 = msg.arg1;
                        if (arg1 == 0) {

                            Toast.makeText(((PlayerActivity) target), ((PlayerActivity) target).getResources().getString(R.string.setting_succeeded),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if (arg1 == -26) {
                            Toast.makeText(((PlayerActivity) target), ((PlayerActivity) target).getResources().getString(R.string.result_error_26),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if (arg1 == -11) {
                            Toast.makeText(((PlayerActivity) target),
                                    ((PlayerActivity) target).getResources().getString(R.string.result_error_11),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if (arg1 == -36) {
                            Toast.makeText(((PlayerActivity) target),
                                    ((PlayerActivity) target).getResources().getString(R.string.result_error_36),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if (arg1 == -37) {
                            Toast.makeText(((PlayerActivity) target),
                                    ((PlayerActivity) target).getResources().getString(R.string.result_error_37),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if (arg1 == 10) {
                            Toast.makeText(((PlayerActivity) target),
                                    ((PlayerActivity) target).getResources().getString(R.string.stop_recording_first),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(((PlayerActivity) target),
                                    ((PlayerActivity) target).getResources().getString(R.string.setting_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Camera state event, dispatched on arg1. A value that no branch lists is
                    // ignored.
                    case 3: {
                        arg1 = msg.arg1;
                        // Starting a recording is guarded by recording, which is set before the
                        // thread starts, so a repeated 1 does not start a second RecordThread
                        // while the flag stays true.
                        if (arg1 == 1) {
                            if (!((PlayerActivity) target).recording) {
                                ((PlayerActivity) target).recording = true;
                                RecordThread rt = new RecordThread(((PlayerActivity) target), true, false);
                                rt.start();
                            }
                        }
                        else if (arg1 == 2) {
                            // Stopping starts a RecordThread with false on every code 2, without
                            // checking recording.
                            RecordThread rt = new RecordThread(((PlayerActivity) target), false, false);
                            rt.start();
                        }
                        else if (arg1 == 3) {
                            // arg1 values 3 and 6 are handled the same way: a toast, then the
                            // player is destroyed.
                            Toast.makeText(((PlayerActivity) target),
                                    ((PlayerActivity) target).getResources().getString(R.string.camera_status_changed),
                                    Toast.LENGTH_SHORT).show();
                            PlayerActivity.destroyPlayer(((PlayerActivity) target));
                        }
                        else if (arg1 == 6) {
                            Toast.makeText(((PlayerActivity) target),
                                    ((PlayerActivity) target).getResources().getString(R.string.camera_status_changed),
                                    Toast.LENGTH_SHORT).show();
                            PlayerActivity.destroyPlayer(((PlayerActivity) target));
                        }
                        else if (arg1 == -25) {
                            // Starts the same PlayerTaskThread 5 as message code 10086.
                            Thread thread = new Thread(new PlayerTaskThread(((PlayerActivity) target), 5));
                            thread.start();
                        }
                        else if (arg1 == -11) {

                            // Inside this branch playing is true, so pre is always false and
                            // the thread is started with false, false.
                            if (((PlayerActivity) target).playing) {
                                boolean pre = !((PlayerActivity) target).playing;

                                RecordThread rt = new RecordThread(((PlayerActivity) target), pre, false);

                                rt.start();
                            }
                            Toast.makeText(((PlayerActivity) target),
                                    ((PlayerActivity) target).getResources().getString(R.string.recording_stopped),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if (arg1 == -9) {
                            // reconnecting is set before prepareReconnect runs and
                            // PlayerTaskThread 1 starts, and only code 5 clears it, after
                            // finishReconnect. Further -9 events are ignored until that message
                            // arrives.
                            if (!((PlayerActivity) target).reconnecting) {
                                ((PlayerActivity) target).reconnecting = true;
                                ((PlayerActivity) target).prepareReconnect();
                                new PlayerTaskThread(((PlayerActivity) target), 1).start();
                            }
                        }
                        break;
                    }
                    // Hides the top bar and, while playing, shows the loading view. The empty
                    // catch discards any exception from timer.cancel, so the control panel below
                    // is still hidden.
                    case 4:
                        ((PlayerActivity) target).topBar.setVisibility(View.GONE);
                        if (((PlayerActivity) target).playing) {
                            ((PlayerActivity) target).loadingLayout.setVisibility(View.VISIBLE);
                        }
                        ((PlayerActivity) target).closing = false;
                        try {
                            ((PlayerActivity) target).timer.cancel();
                        }
                        catch (Exception e) {
                        }
                        if (((PlayerActivity) target).panelVisible) {
                            ((PlayerActivity) target).controlPanel.setVisibility(View.GONE);
                            ((PlayerActivity) target).panelVisible = false;
                        }
                        break;
                    // Reconnect finished. The preview is restarted or refreshed as in code 0, then
                    // the reconnect is ended and reconnecting is cleared so a later -9 can start a
                    // new one.
                    case 5:
                        arg1 = msg.arg1;
                        if (arg1 == -1) {
                            PlayerActivity.updatePlayState(((PlayerActivity) target));
                        }
                        else if (arg1 > -1) {
                            PlayerActivity.startPreview(((PlayerActivity) target), arg1);
                        }
                        ((PlayerActivity) target).finishReconnect();
                        ((PlayerActivity) target).reconnecting = false;
                        break;
                    // Starts the preview with index 1, then starts PlayerTaskThread 3.
                    case 311:
                        PlayerActivity.startPreview(((PlayerActivity) target), 1);
                        new PlayerTaskThread(((PlayerActivity) target), 3).start();
                        break;
                    // Hides the control panel and clears closing, but leaves panelVisible as it
                    // is, whereas code 4 clears it.
                    case 1022:
                        ((PlayerActivity) target).controlPanel.setVisibility(View.GONE);
                        ((PlayerActivity) target).closing = false;

                        break;
                    // Recording time. arg1 is a count of seconds that is split into hour, minute
                    // and second fields and shown on both the title and status text, with the
                    // record icon switched on.
                    case 1023:
                        // seconds as hh:mm:ss
                        arg1 = msg.arg1;
                        int sec = arg1, min = 0, hour = 0;
                        // For 3725, min becomes 62 and sec 5, and then hour becomes 1 and min 2. A
                        // value of 59 or less stays entirely in sec, and minutes are split into
                        // hours only when they exceed 59.
                        if (arg1 > 59) {
                            min = arg1 / 60;
                            sec = arg1 % 60;
                            if (min > 59) {
                                hour = min / 60;
                                min = min % 60;
                            }
                        }
                        // Values under 10 go through OptionBuilder.concat with "0", and larger
                        // values are printed as they are, so 100 hours or more give three or more
                        // digits.
                        String time = (hour < 10 ? OptionBuilder.concat(hour, "0") : "" + hour) + ":";
                        time += (min < 10 ? OptionBuilder.concat(min, "0") : "" + min) + ":";
                        time += sec < 10 ? OptionBuilder.concat(sec, "0") : "" + sec;
                        ((PlayerActivity) target).titleText.setText(time);
                        ((PlayerActivity) target).statusText.setText(time);
                        ((PlayerActivity) target).recordIcon.setImageResource(R.mipmap.ic_record_on);
                        break;
                    case 1024:
                        arg1 = msg.arg1;
                        String value = String.valueOf(arg1);

                        // Pads arg1 with leading zeros to four digits and inserts a colon after
                        // the first two, so 930 becomes 0930 and shows as 09:30. The loop does
                        // nothing for four or more digits, so 12345 shows as 12:345.
                        int length = 4 - value.length();
                        for (int i = 0; i < length; i++) {
                            value = "0" + value;
                        }

                        String clock = value.substring(0, 2) + ":" + value.substring(2);

                        ((PlayerActivity) target).timeText.setText(clock);

                        break;
                    // A level from 0 to 5 picks one of six images for signalIcon. Any other value
                    // leaves the image as it was.
                    case 1025:
                        arg1 = msg.arg1;

                        if (arg1 == 0) ((PlayerActivity) target).signalIcon.setImageResource(R.mipmap.ic_battery_0);
                        else if (arg1 == 1) ((PlayerActivity) target).signalIcon.setImageResource(R.mipmap.ic_battery_1);
                        else if (arg1 == 2) ((PlayerActivity) target).signalIcon.setImageResource(R.mipmap.ic_battery_2);
                        else if (arg1 == 3) ((PlayerActivity) target).signalIcon.setImageResource(R.mipmap.ic_battery_3);
                        else if (arg1 == 4) ((PlayerActivity) target).signalIcon.setImageResource(R.mipmap.ic_battery_4);
                        else if (arg1 == 5) ((PlayerActivity) target).signalIcon.setImageResource(R.mipmap.ic_battery_5);

                        break;
                    // Starts the same PlayerTaskThread 5 as arg1 -25 under code 3.
                    case 10086:
                        Thread thread = new Thread(new PlayerTaskThread(((PlayerActivity) target), 5));
                        thread.start();
                        break;
                }
                // Runs for every code in this mode, after the switch.
                super.handleMessage(msg);
                break;
            }
            // Splash screen. Code 1 opens the main menu and finishes the splash activity; any
            // other code is ignored.
            case 8: {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    Intent i = new Intent(((SplashScreen) target), MainMenuActivity.class);
                    ((SplashScreen) target).startActivity(i);
                    ((SplashScreen) target).finish();
                }
                break;
            }
            // File list adapter. obj must be a DownloadItem. The item's fields are updated even
            // when its row is off screen, and the row view is redrawn only while it is visible.
            case 9: {
                DownloadItem download = (DownloadItem) msg.obj;
                // Rows are keyed by name plus timestamp, as the adapter's index is. An unknown key
                // leaves everything unchanged.
                String key = download.name + download.timestamp;
                Integer index = (Integer) ((FileListAdapter) target).positionIndex.get(key);
                if (index != null) {
                    MediaFile item = (MediaFile) ((FileListAdapter) target).items
                            .get(index.intValue());
                    // The download status is stored in downloadStatus and the progress percentage
                    // in progress. The row rendering below switches on these two fields.
                    item.progress = download.progress;
                    item.downloadStatus = download.status;
                    item.localName = download.localName;

                    // Status 5 opens a modal spinner that cannot be cancelled and leaves the row
                    // as it is. A new ProgressDialog replaces the field on each status-5 message.
                    // Any other status dismisses only the dialog currently held in the field. The
                    // empty catch swallows failures such as the owner having no activity.
                    if (item.downloadStatus == 5) {
                        try {
                            ((FileListAdapter) target).progressDialog = new ProgressDialog(
                                    ((FileListAdapter) target).owner.getActivity());
                            ((FileListAdapter) target).progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            ((FileListAdapter) target).progressDialog.setMessage(((FileListAdapter) target).owner.getActivity()
                                    .getString(R.string.please_wait));
                            ((FileListAdapter) target).progressDialog.setCancelable(false);
                            ((FileListAdapter) target).progressDialog.setCanceledOnTouchOutside(false);
                            ((FileListAdapter) target).progressDialog.show();
                        } catch (Exception e) {
                        }
                    }
                    else {
                        if (((FileListAdapter) target).progressDialog != null)
                            ((FileListAdapter) target).progressDialog.dismiss();
                        // Status 3 also records the finished item's name, time, size and local name
                        // in the database.
                        if (item.downloadStatus == 3) {
                            MediaFile finished = (MediaFile) ((FileListAdapter) target).items
                                    .get(index.intValue());
                            MapCamera downloads = new MapCamera(((FileListAdapter) target).owner
                                    .getContext(), 18);
                            downloads.recordDownload(finished.name, finished.createTime, finished.getSize(),
                                    finished.localName);

                        }
                        // Maps the item index to a child view. listView children start at the
                        // first visible position, so with first 10, last 17 and k 12 the row is
                        // child 2. Rows outside that range are skipped. The child's tag must be
                        // the ViewHolder for that row.
                        int k = index.intValue();
                        int first = ((FileListAdapter) target).listView.getFirstVisiblePosition();
                        int last = ((FileListAdapter) target).listView.getLastVisiblePosition();
                        if (first <= k && k <= last) {
                            final View view = ((FileListAdapter) target).listView.getChildAt(k - first);

                            MediaFile mfile = (MediaFile) ((FileListAdapter) target).items.get(k);

                            ViewHolder holder = (ViewHolder) view.getTag();

                            // Each status decides which of statusText and progressContainer is
                            // shown and which click listener the row gets.
                            switch (mfile.downloadStatus) {
                                // Not downloaded: the status text is shown and the progress area
                                // hidden, the action button is deselected, and the bar still
                                // receives the stored progress.
                                case 0:
                                    holder.actionButton.setSelected(false);
                                    holder.statusText.setVisibility(View.VISIBLE);
                                    holder.statusText.setText(R.string.file_download);
                                    holder.progressContainer.setVisibility(View.GONE);
                                    holder.progressBar.setProgress(mfile.progress);
                                    view.setOnClickListener(new ClickHandler(0));
                                    break;

                                // Downloading: the percentage appears both as text, for example
                                // 42%, and on the bar.
                                case 2:
                                    holder.progressContainer.setVisibility(View.VISIBLE);
                                    holder.statusText.setVisibility(View.GONE);
                                    holder.progressText.setText(mfile.progress + "%");
                                    holder.progressBar.setProgress(mfile.progress);
                                    view.setOnClickListener(new ClickHandler(0));
                                    break;

                                // Downloaded: the action button is hidden and a row click goes to
                                // DeferredClickListener with the local name and 2. The mode 10
                                // branch passes 3.
                                case 3:
                                    holder.actionButton.setVisibility(View.GONE);
                                    holder.statusText.setVisibility(View.VISIBLE);
                                    holder.statusText.setText(R.string.file_downloaded);
                                    holder.progressContainer.setVisibility(View.GONE);
                                    String group = mfile.localName;
                                    view.setOnClickListener(new DeferredClickListener(((FileListAdapter) target), group, 2));
                                    break;

                                // Any other status shows the progress area but leaves its text and
                                // bar value unchanged.
                                default:
                                    holder.statusText.setVisibility(View.GONE);
                                    holder.progressContainer.setVisibility(View.VISIBLE);
                                    view.setOnClickListener(new ClickHandler(0));
                                    break;
                            }

                        }
                    }
                }
                break;
            }
            // Same flow as mode 9, for GlideFileListAdapter. Here the click handlers carry 1 and
            // the downloaded-row listener carries 3, instead of 0 and 2.
            case 10: {
                DownloadItem download = (DownloadItem) msg.obj;
                String key = download.name + download.timestamp;
                Integer index = (Integer) ((GlideFileListAdapter) target).positionIndex.get(key);
                if (index != null) {
                    MediaFile item = (MediaFile) ((GlideFileListAdapter) target).items
                            .get(index.intValue());
                    item.progress = download.progress;
                    item.downloadStatus = download.status;
                    item.localName = download.localName;

                    // Same spinner handling for status 5 as in mode 9.
                    if (item.downloadStatus == 5) {
                        try {
                            ((GlideFileListAdapter) target).progressDialog = new ProgressDialog(
                                    ((GlideFileListAdapter) target).owner.getActivity());
                            ((GlideFileListAdapter) target).progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            ((GlideFileListAdapter) target).progressDialog.setMessage(((GlideFileListAdapter) target).owner.getActivity()
                                    .getString(R.string.please_wait));
                            ((GlideFileListAdapter) target).progressDialog.setCancelable(false);
                            ((GlideFileListAdapter) target).progressDialog.setCanceledOnTouchOutside(false);
                            ((GlideFileListAdapter) target).progressDialog.show();
                        } catch (Exception e) {
                        }
                    }
                    else {
                        if (((GlideFileListAdapter) target).progressDialog != null)
                            ((GlideFileListAdapter) target).progressDialog.dismiss();
                        // Status 3 records the finished item through MapCamera with 18, as in mode
                        // 9.
                        if (item.downloadStatus == 3) {
                            MediaFile finished = (MediaFile) ((GlideFileListAdapter) target).items
                                    .get(index.intValue());
                            MapCamera downloads = new MapCamera(((GlideFileListAdapter) target).owner
                                    .getContext(), 18);
                            downloads.recordDownload(finished.name, finished.createTime, finished.getSize(),
                                    finished.localName);

                        }
                        int k = index.intValue();
                        int first = ((GlideFileListAdapter) target).listView.getFirstVisiblePosition();
                        int last = ((GlideFileListAdapter) target).listView.getLastVisiblePosition();
                        // Same visible-range check as mode 9: the child index is k minus the first
                        // visible position.
                        if (first <= k && k <= last) {
                            final View view = ((GlideFileListAdapter) target).listView.getChildAt(k - first);

                            MediaFile mfile = (MediaFile) ((GlideFileListAdapter) target).items.get(k);

                            ViewHolder holder = (ViewHolder) view.getTag();

                            switch (mfile.downloadStatus) {
                                case 0:
                                    holder.actionButton.setSelected(false);
                                    holder.statusText.setVisibility(View.VISIBLE);
                                    holder.statusText.setText(R.string.file_download);
                                    holder.progressContainer.setVisibility(View.GONE);
                                    holder.progressBar.setProgress(mfile.progress);
                                    view.setOnClickListener(new ClickHandler(1));
                                    break;
                                case 2:
                                    holder.statusText.setVisibility(View.GONE);
                                    holder.progressContainer.setVisibility(View.VISIBLE);
                                    holder.progressText.setText(mfile.progress + "%");
                                    holder.progressBar.setProgress(mfile.progress);
                                    view.setOnClickListener(new ClickHandler(1));
                                    break;
                                case 3:
                                    holder.actionButton.setVisibility(View.GONE);
                                    holder.statusText.setVisibility(View.VISIBLE);
                                    holder.statusText.setText(R.string.file_downloaded);
                                    holder.progressContainer.setVisibility(View.GONE);
                                    String group = mfile.localName;
                                    view.setOnClickListener(new DeferredClickListener(((GlideFileListAdapter) target), group, 3));
                                    break;
                                default:
                                    holder.statusText.setVisibility(View.GONE);
                                    holder.progressContainer.setVisibility(View.VISIBLE);
                                    view.setOnClickListener(new ClickHandler(1));
                                    break;
                            }

                        }
                    }
                }
                break;
            }
            // Record list fragment; handled in handleRecordListMessage.
            case 11:
                handleRecordListMessage(msg);
                break;
            // Second download list fragment; handled in handleLocalListMessage.
            case 12:
                handleLocalListMessage(msg);
                break;
            // Any other mode, including 13 from the ProgressRequestBody constructor. Only code 1
            // is handled, and obj must be a ProgressEvent. The callback is cast to DeviceFWUpdate
            // without a check, so it must be that type, and a null callback drops the event.
            default: {
                if (msg.what == 1) {
                    ProgressEvent ev = (ProgressEvent) msg.obj;
                    UploadCallback cb = ((ProgressRequestBody) target).callback;
                    if (cb != null) {
                        long done = ev.done;
                        DeviceFWUpdate fm = (DeviceFWUpdate) cb;

                        // progress of the current file scaled into the overall progress of all files
                        int progress = (int) (done * 100L / ev.total);
                        // Each file in firmwareFiles gets an equal share of the range 0 to 100.
                        // With three files, currentIndex 1 and done 50 of total 100, progress is
                        // 50 and share is one third, so sent is 16.67 plus 33.33, which gives 50.
                        // total must not be zero, because the long division by zero throws
                        // ArithmeticException.
                        float share = 1.0F / fm.firmwareFiles.size();
                        int sent = (int) (progress * share + 100.0F * share * fm.currentIndex);
                        // Message.obtain takes a message from the pool. It goes to the firmware
                        // screen's handler field as code 1, with the overall percentage in arg1.
                        Message m = Message.obtain();
                        m.what = 1;
                        m.arg1 = sent;
                        fm.handler.sendMessage(m);
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles messages for the second download list fragment. Selected rows are kept in
     * selectedPositions as decimal strings of their item index, and code 9 parses them back with
     * Integer.valueOf. Codes 3 and 8 refresh the list after a delete, and code 8 also closes the
     * deleting dialog.
     */
    private void handleLocalListMessage(Message msg) {
        int row = msg.what;
        super.handleMessage(msg);
        switch (msg.what) {
            // Plain redraw, skipped when no adapter is attached yet.
            case 1:

                if (((DownloadListFragment2) target).adapter != null) ((DownloadListFragment2) target).adapter
                        .notifyDataSetChanged();
                break;
            // After a delete, emptyText is shown when no items remain, the adapter is pointed at
            // the fragment's list and its index rebuilt, and the footer is hidden. emptyText is
            // not hidden here, so a non-empty result keeps whatever visibility it had before.
            case 3:
                if (((DownloadListFragment2) target).items.size() == 0) {
                    ((DownloadListFragment2) target).emptyText.setVisibility(View.VISIBLE);
                }
                (((DownloadListFragment2) target).adapter).items = ((DownloadListFragment2) target).items;
                if (((DownloadListFragment2) target).adapter != null) ((DownloadListFragment2) target).adapter
                        .notifyDataSetChanged();
                (((DownloadListFragment2) target).adapter).rebuildIndex();
                ((DownloadListFragment2) target).footerLayout.setVisibility(View.GONE);
                Toast.makeText(DownloadListFragment2.context,
                        DownloadListFragment2.context.getResources().getString(R.string.delete_done),
                        Toast.LENGTH_SHORT).show();
                break;
            // Same refresh as code 3, after which the deleting dialog from code 7 is dismissed.
            // The empty catch swallows failures such as a null progressDialog.
            case 8:
                if (((DownloadListFragment2) target).items.size() == 0) {
                    ((DownloadListFragment2) target).emptyText.setVisibility(View.VISIBLE);
                }
                (((DownloadListFragment2) target).adapter).items = ((DownloadListFragment2) target).items;
                if (((DownloadListFragment2) target).adapter != null) ((DownloadListFragment2) target).adapter
                        .notifyDataSetChanged();
                (((DownloadListFragment2) target).adapter).rebuildIndex();
                ((DownloadListFragment2) target).footerLayout.setVisibility(View.GONE);
                try {
                    ((DownloadListFragment2) target).progressDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(DownloadListFragment2.context,
                        DownloadListFragment2.context.getResources().getString(R.string.delete_done),
                        Toast.LENGTH_SHORT).show();
                break;
            // arg1 is the row index. The row's current selected flag decides whether its key is
            // added or removed, and notifySelectionChanged then lets the fragment react.
            case 2:
                row = msg.arg1;
                if (((MediaFile) ((DownloadListFragment2) target).items.get(row)).selected) {
                    ((DownloadListFragment2) target).selectedPositions.add(String.valueOf(row));
                }
                else ((DownloadListFragment2) target).selectedPositions.remove(String.valueOf(row));
                ((DownloadListFragment2) target).notifySelectionChanged();
                break;
            // A failed delete only shows a toast; the deleting dialog is left open.
            case 10:

                Toast.makeText(DownloadListFragment2.context,
                        DownloadListFragment2.context.getResources().getString(R.string.delete_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            // Progress update. arg1 is the row and arg2 the new progress value, which is stored on
            // that item before the redraw.
            case 4:
                row = msg.arg1;
                int progress = msg.arg2;
                ((MediaFile) ((DownloadListFragment2) target).items.get(row)).progress = progress;
                (((DownloadListFragment2) target).adapter).items = ((DownloadListFragment2) target).items;
                if (((DownloadListFragment2) target).adapter != null) ((DownloadListFragment2) target).adapter
                        .notifyDataSetChanged();
                break;
            // Opens a fresh deleting dialog, dismissing any existing one first so two are not
            // shown at once. createProgressDialog must assign progressDialog, because the field is
            // used right after the call.
            case 7:
                row = msg.arg1;
                MediaFile item = (MediaFile) (((DownloadListFragment2) target).adapter).items.get(row);
                if (((DownloadListFragment2) target).progressDialog == null) {
                    ((DownloadListFragment2) target).createProgressDialog();
                    ((DownloadListFragment2) target).progressDialog.setMessage(((DownloadListFragment2) target).getString(R.string.deleting));
                    ((DownloadListFragment2) target).progressDialog.show();
                }
                else {
                    ((DownloadListFragment2) target).progressDialog.dismiss();
                    ((DownloadListFragment2) target).createProgressDialog();
                    ((DownloadListFragment2) target).progressDialog.setMessage(((DownloadListFragment2) target).getString(R.string.deleting));
                    ((DownloadListFragment2) target).progressDialog.show();
                }

                break;
            // Clears the selection. Each stored key is parsed back to an index and that item is
            // deselected, then the key list is emptied and the footer hidden. A key that points
            // past the current items throws IndexOutOfBoundsException, so code 9 must arrive while
            // the keys still match the list.
            case 9:
                String key = null;
                for (int i = 0; i < ((DownloadListFragment2) target).selectedPositions.size(); i++) {
                    key = (String) ((DownloadListFragment2) target).selectedPositions.get(i);
                    ((MediaFile) ((DownloadListFragment2) target).items.get(Integer.valueOf(key))).selected = false;
                }

                (((DownloadListFragment2) target).adapter).items = ((DownloadListFragment2) target).items;
                ((DownloadListFragment2) target).adapter.notifyDataSetChanged();
                ((DownloadListFragment2) target).selectedPositions.clear();
                ((DownloadListFragment2) target).footerLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Same protocol as handleLocalListMessage, for DownloadListFragment, with selectedKeys,
     * bottomBar and the static appContext in place of selectedPositions, footerLayout and context.
     * Unlike there, adapter is never null-checked here, and only this list handles code 11.
     */
    private void handleRecordListMessage(Message msg) {
        int row = msg.what;
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                (((DownloadListFragment) target).adapter).notifyDataSetChanged();
                break;
            case 3:
                if (((DownloadListFragment) target).items.size() == 0) {
                    ((DownloadListFragment) target).emptyText.setVisibility(View.VISIBLE);
                }
                (((DownloadListFragment) target).adapter).items = ((DownloadListFragment) target).items;
                (((DownloadListFragment) target).adapter).notifyDataSetChanged();
                (((DownloadListFragment) target).adapter).rebuildIndex();
                ((DownloadListFragment) target).bottomBar.setVisibility(View.GONE);

                Toast.makeText(DownloadListFragment.appContext,
                        DownloadListFragment.appContext.getResources().getString(R.string.delete_done),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                row = msg.arg1;
                if (((MediaFile) ((DownloadListFragment) target).items.get(row)).selected) {

                    // The contains check keeps each row key at most once in selectedKeys.
                    if (!((DownloadListFragment) target).selectedKeys.contains(String.valueOf(row)))
                        ((DownloadListFragment) target).selectedKeys.add(String.valueOf(row));
                }
                else {
                    ((DownloadListFragment) target).selectedKeys.remove(String.valueOf(row));
                }
                ((DownloadListFragment) target).sendSelectionMessage();
                break;
            case 10:

                Toast.makeText(DownloadListFragment.appContext,
                        DownloadListFragment.appContext.getResources().getString(R.string.delete_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            // Progress update: arg2 is stored on the item at row arg1 before the adapter redraws.
            case 4:
                row = msg.arg1;
                int progress = msg.arg2;

                ((MediaFile) ((DownloadListFragment) target).items.get(row)).progress = progress;

                (((DownloadListFragment) target).adapter).items = ((DownloadListFragment) target).items;
                (((DownloadListFragment) target).adapter).notifyDataSetChanged();
                break;
            // Opens a fresh deleting dialog, dismissing any existing one first, as in the other
            // list.
            case 7:
                row = msg.arg1;
                MediaFile item = (MediaFile) (((DownloadListFragment) target).adapter).items.get(row);

                if (((DownloadListFragment) target).progressDialog == null) {

                    ((DownloadListFragment) target).createProgressDialog();
                    ((DownloadListFragment) target).progressDialog.setMessage(((DownloadListFragment) target).getString(R.string.deleting));
                    ((DownloadListFragment) target).progressDialog.show();
                }
                else {

                    ((DownloadListFragment) target).progressDialog.dismiss();
                    ((DownloadListFragment) target).createProgressDialog();
                    ((DownloadListFragment) target).progressDialog.setMessage(((DownloadListFragment) target).getString(R.string.deleting));
                    ((DownloadListFragment) target).progressDialog.show();
                }

                break;
            // Parses each key back to an index and deselects that item, then empties selectedKeys
            // and hides the bottom bar.
            case 9:
                String key = null;
                for (int i = 0; i < ((DownloadListFragment) target).selectedKeys.size(); i++) {
                    key = (String) ((DownloadListFragment) target).selectedKeys.get(i);
                    ((MediaFile) ((DownloadListFragment) target).items.get(Integer.valueOf(key))).selected = false;
                }
                (((DownloadListFragment) target).adapter).items = ((DownloadListFragment) target).items;
                (((DownloadListFragment) target).adapter).notifyDataSetChanged();
                ((DownloadListFragment) target).selectedKeys.clear();
                ((DownloadListFragment) target).bottomBar.setVisibility(View.GONE);
                break;
            // Same refresh as code 3, after which the deleting dialog is dismissed inside an empty
            // catch.
            case 8:
                if (((DownloadListFragment) target).items.size() == 0) {
                    ((DownloadListFragment) target).emptyText.setVisibility(View.VISIBLE);
                }
                (((DownloadListFragment) target).adapter).items = ((DownloadListFragment) target).items;
                (((DownloadListFragment) target).adapter).notifyDataSetChanged();
                (((DownloadListFragment) target).adapter).rebuildIndex();
                ((DownloadListFragment) target).bottomBar.setVisibility(View.GONE);
                try {
                    ((DownloadListFragment) target).progressDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(DownloadListFragment.appContext,
                        DownloadListFragment.appContext.getResources().getString(R.string.delete_done),
                        Toast.LENGTH_SHORT).show();
                break;
            // Shows the delete_locked toast and changes nothing else.
            case 11:

                Toast.makeText(DownloadListFragment.appContext,
                        DownloadListFragment.appContext.getResources().getString(R.string.delete_locked),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
