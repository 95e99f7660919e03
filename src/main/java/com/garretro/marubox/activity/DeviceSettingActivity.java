/*
 * Settings screen for the connected device, driven by MediaUtils.sourceType. Every resume starts a
 * DeviceSettingTask thread; row taps open a sub-screen with the row's displayed text in the
 * fenbianlv extra. Switch taps compute the inverted button state and send it through
 * DeviceCommandThread (with an HttpHelper on or off URL), through DeviceSettingToggleTask behind
 * progressDialog, or into FileListCache, depending on the button and source type. For type 5 the
 * option lists come from the device and paramReceiver listens for parameter broadcasts.
 * exitActivity is the shared way out: it unregisters that receiver, may start DeviceStatusThread,
 * then finishes.
 */
package com.garretro.marubox.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dvr.FileListCache;
import app.download.MultiCallback;
import app.handler.MessageHandler;
import app.handler.SocketReceiver;
import app.http.DownloadManager;
import app.http.HttpHelper;
import app.http.MediaUtils;
import app.http.OptionLists;
import app.menu.MenuClickListener;
import app.text.CompatHelper;

import androidx.core.view.ViewCompat;

import com.garretro.marubox.R;
import com.garretro.marubox.view.TitleBarView;

public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {
    public static final int TAG_DEFAULT = 0;
    /**
     * Assigned at the start of onCreate and used wherever a Context is needed; it is null before
     * onCreate runs.
     */
    public DeviceSettingActivity self;
    public boolean isRecord;
    public TextView photoResolutionText;
    public TextView recordResolutionText;
    public TextView recordCycleText;
    public TextView gsensorText;
    public ImageButton motionDetectionButton;
    public ImageButton audioButton;
    /**
     * gsensorButton is bound to gsensor_btn, and hdrButton below is bound to the mic_btn view; the
     * click switch keys on these ids.
     */
    public ImageButton gsensorButton;
    public ImageButton hdrButton;
    public TextView versionText;
    public RelativeLayout recordLayout;
    public TextView sizeText;
    public TextView storageText;
    public TitleBarView titleBar;
    public MessageHandler handler;
    /**
     * Built in onCreate with mode 2; its showDialog is called just before each
     * DeviceSettingToggleTask thread starts, so the dialog is up while that task runs.
     */
    public MultiCallback progressDialog = null;
    /**
     * Created only when sourceType is 5 and null otherwise, which is why every unregister call is
     * guarded by the same sourceType check.
     */
    public SocketReceiver paramReceiver = null;

    @Override
    public final void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        MediaUtils.setTransparentStatusBar(this);

        self = this;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.device_setting_layout);

        Intent intent = getIntent();
        // isRecord is later passed to exitActivity and decides whether leaving starts DeviceStatusThread.
        this.isRecord = intent.getBooleanExtra("isRecord", false);
        intent.getExtras();

        RelativeLayout photoLayout = findViewById(R.id.photo_resolution);
        photoLayout.setOnClickListener(this);
        this.photoResolutionText = findViewById(R.id.photo_resolution_text);
        this.recordLayout = findViewById(R.id.record_resolution);
        this.recordLayout.setOnClickListener(this);
        this.recordResolutionText = findViewById(R.id.record_resolution_text);
        this.gsensorText = findViewById(R.id.gsenor_text);
        RelativeLayout cycleLayout = findViewById(R.id.record_cycle);
        cycleLayout.setOnClickListener(this);
        RelativeLayout gsensorLayout = findViewById(R.id.gsenor_layout);
        gsensorLayout.setOnClickListener(this);
        this.recordCycleText = findViewById(R.id.record_cycle_text);
        this.motionDetectionButton = findViewById(R.id.ratio_button_one);
        this.motionDetectionButton.setOnClickListener(this);
        this.audioButton = findViewById(R.id.ratio_button_two);
        this.audioButton.setOnClickListener(this);
        this.gsensorButton = findViewById(R.id.gsensor_btn);
        this.gsensorButton.setOnClickListener(this);
        this.hdrButton = findViewById(R.id.mic_btn);
        this.hdrButton.setOnClickListener(this);
        this.versionText = findViewById(R.id.version_id);
        TextView text = findViewById(R.id.reset_btn);
        text.setOnClickListener(this);
        TextView restoreText = findViewById(R.id.restore_btn);
        restoreText.setOnClickListener(this);
        this.storageText = findViewById(R.id.storage_text);
        this.sizeText = findViewById(R.id.size_text);
        this.titleBar = findViewById(R.id.navbar_layout);
        this.titleBar.setButtonsVisibility(View.GONE);
        this.titleBar.setTitleText(R.string.menu_setting);
        this.titleBar.setBtnLeftImage(R.drawable.img_btn_nav_ret);

        int statusViewH = MediaUtils.getStatusBarHeight(self);
        titleBar.setTitleTopMaging(statusViewH);

        this.titleBar.setBtnLeftOnclickListener(new MenuClickListener(9, this));
        handler = new MessageHandler(3, this);

        // Type 5 fills the option lists from the device and registers paramReceiver for the
        // parameter broadcast action; from API 26 (O) on, registration goes through CompatHelper
        // instead of registerReceiver directly.
        if (MediaUtils.sourceType == 5) {
            OptionLists.populateFromDevice();
            paramReceiver = new SocketReceiver(2, this);
            IntentFilter intentFilter = new IntentFilter("g_jieliParamBroadcast");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CompatHelper.registerReceiver(this, (BroadcastReceiver) paramReceiver, intentFilter);
            } else {
                this.registerReceiver(paramReceiver, intentFilter);
            }
        } else {
            // Every other source type fills the option lists through populate with this activity.
            OptionLists.populate(this);
        }

        String versionStr = MediaUtils.getAppVersionName(this.self);
        TextView apkVersionText = findViewById(R.id.apk_version_id);
        apkVersionText.setText(versionStr);
        // Type 2 hides the G-sensor, record-cycle and mic rows. Type 5 hides the G-sensor and mic
        // rows and shows the device version from FileListCache, or an empty string when that
        // version is null.
        if (MediaUtils.sourceType == 2) {
            findViewById(R.id.gsensor_rl).setVisibility(View.GONE);
            findViewById(R.id.record_cycle_rl).setVisibility(View.GONE);
            findViewById(R.id.mic_rl).setVisibility(View.GONE);
        } else if (MediaUtils.sourceType == 5) {
            findViewById(R.id.gsensor_rl).setVisibility(View.GONE);
            findViewById(R.id.mic_rl).setVisibility(View.GONE);
            String deviceVersion = FileListCache.getInstance().version;
            this.versionText.setText(deviceVersion == null ? "" : deviceVersion);
        }
        // The record-resolution row is hidden for every source type, whatever the branches above
        // did.
        this.recordLayout.setVisibility(View.GONE);
        progressDialog = new MultiCallback(self, 2);
        // Window insets for the decor view are handled by a MultiCallback in mode 21.
        ViewCompat.setOnApplyWindowInsetsListener(this.getWindow().getDecorView(), new MultiCallback(21, this));
    }

    @Override
    public void onClick(View view) {
        view.getId();
        switch (view.getId()) {
            case R.id.photo_resolution:
                // The row's current text becomes the fenbianlv extra, so the sub-screen can mark
                // the matching option as checked.
                String photoResolution = this.photoResolutionText.getText().toString();
                Intent photoIntent = new Intent(this.self, DevicePhotoResolution.class);
                Bundle photoBundle = new Bundle();
                photoBundle.putString("fenbianlv", photoResolution);
                photoIntent.putExtras(photoBundle);
                this.self.startActivity(photoIntent);
                break;
            case R.id.record_resolution:
                // DeviceRecordResolution checks the item whose label equals this text exactly, so
                // the text must match a label from OptionLists.videoSizes.
                String recordResolution = this.recordResolutionText.getText().toString();
                Intent recordIntent = new Intent(this.self, DeviceRecordResolution.class);
                Bundle recordBundle = new Bundle();
                recordBundle.putString("fenbianlv", recordResolution);
                recordIntent.putExtras(recordBundle);
                this.self.startActivity(recordIntent);
                break;
            case R.id.ratio_button_one:
                // The target state is the inverse of the button's current selection. The button is
                // not flipped here; it goes to DeviceCommandThread together with the target state.
                boolean motionDetectionOn = !this.motionDetectionButton.isSelected();
                // Type 1 picks the on or off URL from the target state; type 4 uses the toggle
                // task with index 0; types 2 and 5 do nothing for this button.
                if (MediaUtils.sourceType == 1) {
                    if (motionDetectionOn) {
                        (new Thread(new DeviceCommandThread(this, HttpHelper.urlCmd2006On, this.motionDetectionButton, motionDetectionOn, 1))).start();
                    } else {
                        (new Thread(new DeviceCommandThread(this, HttpHelper.urlCmd2006Off, this.motionDetectionButton, motionDetectionOn, 1))).start();
                    }
                } else if (MediaUtils.sourceType == 4) {
                    this.progressDialog.showDialog();
                    (new Thread(new DeviceSettingToggleTask(this, motionDetectionOn, 0))).start();
                }
                break;
            case R.id.ratio_button_two:
                // Same inversion as the motion button; type 1 picks between the alternate on and
                // off URLs.
                boolean audioOn = !this.audioButton.isSelected();
                if (MediaUtils.sourceType == 1) {
                    if (audioOn) {
                        (new Thread(new DeviceCommandThread(this, HttpHelper.urlCmd2007OnAlt, this.audioButton, audioOn, 1))).start();
                    } else {
                        (new Thread(new DeviceCommandThread(this, HttpHelper.urlCmd2007OffAlt, this.audioButton, audioOn, 1))).start();
                    }
                } else if (MediaUtils.sourceType == 5) {
                    // Type 5 only writes the VIDEO_MIC value (1 for on, 0 for off) into
                    // FileListCache under the mic key, with no dialog, thread or change to the
                    // button's selection here.
                    FileListCache.getInstance().put("VIDEO_MIC", "mic", audioOn ? "1" : "0");
                } else if (MediaUtils.sourceType == 4) {
                    // Type 4 uses the toggle task with index 1, after the dialog is shown.
                    this.progressDialog.showDialog();
                    (new Thread(new DeviceSettingToggleTask(this, audioOn, 1))).start();
                }
                break;
            case R.id.gsenor_layout:
                String gsensorLevel = this.gsensorText.getText().toString();
                Intent gsensorIntent = new Intent(this.self, DeviceHighSettingGsensor.class);
                Bundle gsensorBundle = new Bundle();
                gsensorBundle.putString("fenbianlv", gsensorLevel);
                gsensorIntent.putExtras(gsensorBundle);
                this.self.startActivity(gsensorIntent);
                break;
            case R.id.record_cycle:
                String recordCycle = this.recordCycleText.getText().toString();
                Intent cycleIntent = new Intent(this.self, DeviceRecordCycle.class);
                Bundle cycleBundle = new Bundle();
                cycleBundle.putString("fenbianlv", recordCycle);
                cycleIntent.putExtras(cycleBundle);
                this.self.startActivity(cycleIntent);
                break;
            case R.id.gsensor_btn:
                boolean gsensorButtonStatus = !this.gsensorButton.isSelected();
                // Unlike the other switches, this button ignores sourceType and always goes
                // through DeviceCommandThread, with mode 0 instead of 1.
                if (gsensorButtonStatus) {
                    (new Thread(new DeviceCommandThread(this, HttpHelper.urlCmd2008On, this.gsensorButton, gsensorButtonStatus, 0))).start();
                } else {
                    (new Thread(new DeviceCommandThread(this, HttpHelper.urlCmd2008Off, this.gsensorButton, gsensorButtonStatus, 0))).start();
                }
                break;
            case R.id.mic_btn:
                // The mic_btn view is toggled under the hdrOn name; for type 1 the URLs come from
                // the urlCmd2004 pair.
                boolean hdrOn = !this.hdrButton.isSelected();
                if (MediaUtils.sourceType == 1) {
                    if (hdrOn) {
                        (new Thread(new DeviceCommandThread(this, HttpHelper.urlCmd2004On, this.hdrButton, hdrOn, 1))).start();
                    } else {
                        (new Thread(new DeviceCommandThread(this, HttpHelper.urlCmd2004Off, this.hdrButton, hdrOn, 1))).start();
                    }
                } else if (MediaUtils.sourceType == 4 || MediaUtils.sourceType == 2) {
                    // Types 4 and 2 both use the toggle task with index 2; type 5 does nothing for
                    // this button.
                    this.progressDialog.showDialog();
                    (new Thread(new DeviceSettingToggleTask(this, hdrOn, 2))).start();
                }
                break;
            case R.id.reset_btn:
                // Nothing is reset until the user confirms: the confirm button runs
                // DeviceResetClickListener in mode 0, and cancel runs DialogClickListener in mode
                // 7.
                new AlertDialog.Builder(this.self).setMessage(this.self.getResources().getString(R.string.setting_reset_confirm_msg)).setPositiveButton(this.self.getResources().getString(R.string.menu_confirm), new DeviceResetClickListener(this, 0)).setNegativeButton(this.self.getResources().getString(R.string.menu_cancel), new DialogClickListener(7)).show();
                break;
            case R.id.restore_btn:
                // Factory restore uses the same confirmation pattern, with
                // DeviceResetClickListener in mode 1 and DialogClickListener in mode 8.
                new AlertDialog.Builder(this.self).setMessage(this.self.getResources().getString(R.string.restore_factory_confirm_msg)).setPositiveButton(this.self.getResources().getString(R.string.menu_confirm), new DeviceResetClickListener(this, 1)).setNegativeButton(this.self.getResources().getString(R.string.menu_cancel), new DialogClickListener(8)).show();
                break;
            default:
                break;
        }

    }

    @Override
    public final void onResume() {
        (new Thread(new DeviceSettingTask(this, 1))).start();
        super.onResume();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemID = menuItem.getItemId();
        if (menuItemID != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            this.exitActivity(this.isRecord);
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final void onStop() {
        // When the app has left the foreground, any open PlayerActivity is closed along with this
        // screen's stop.
        if (!MediaUtils.isAppInForeground(this) && PlayerActivity.instance != null) {
            PlayerActivity.instance.finish();
        }

        // With the screen off, the player is closed, the type 5 connection is closed, and the
        // screen exits without DeviceStatusThread.
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            if (PlayerActivity.instance != null) {
                PlayerActivity.instance.finish();
            }

            if (MediaUtils.sourceType == 5) {
                FileListCache.getInstance().client.close();
            }

            this.exitActivity(false);
        }

        super.onStop();
    }

    /**
     * Finishes the screen. DeviceStatusThread starts only when notifyDevice is true, neither DownloadManager
     * flag is busy and debug mode is off.
     */
    public final void exitActivity(boolean notifyDevice) {
        // Called from several exit paths, and onDestroy unregisters again later. The second
        // unregisterReceiver call throws IllegalArgumentException on Android, so the catch keeps
        // both paths from crashing.
        if (MediaUtils.sourceType == 5) {
            try {
                this.unregisterReceiver(this.paramReceiver);
            } catch (Exception e) {
            }
        }

        if (notifyDevice && !DownloadManager.busy && !DownloadManager.busySecondary && !MediaUtils.debugEnabled) {
            Thread exitThread = new Thread(new DeviceStatusThread(true));
            exitThread.start();
        }

        this.finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The same guarded unregister as in exitActivity; after exitActivity has already run, the
        // exception from the repeat call is swallowed.
        if (MediaUtils.sourceType == 5) {
            try {
                this.unregisterReceiver(this.paramReceiver);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is examined; any other result code for it is ignored.
        if (requestCode == 1) {
            // Either of these result codes from request 1 shows the error toast and leaves without
            // DeviceStatusThread.
            if (resultCode == 10439581 || resultCode == 10439582) {
                Toast.makeText(this.self, this.self.getResources().getString(R.string.http_error_411), Toast.LENGTH_SHORT).show();
                this.exitActivity(false);
            }

        }
    }

    @Override
    public final void handleErrorCode(int errorCode) {
        // Only error codes 3 and 6 close the screen; the toast is skipped when the app is in the
        // background, but the result is still set.
        if (errorCode == 3 || errorCode == 6) {
            if (MediaUtils.isAppInForeground(this)) {
                Toast.makeText(this.self, this.self.getResources().getString(R.string.http_error_411), Toast.LENGTH_SHORT).show();
            }

            // Finishes directly instead of through exitActivity, so no DeviceStatusThread starts;
            // the receiver is still unregistered in onDestroy.
            Intent intent = new Intent();
            intent.putExtra("result", "AA");
            this.setResult(22, intent);
            this.finish();
        }

    }

    @Override
    public final void exit() {
        // Shares the exit rule of the home menu item, using the isRecord flag from the launching
        // intent.
        this.exitActivity(this.isRecord);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Every key is consumed because the method always returns true.
            case KeyEvent.KEYCODE_HOME:
                // The home key leaves through exitActivity with isRecord, like the title-bar path.
                this.exitActivity(this.isRecord);
                break;
            case KeyEvent.KEYCODE_BACK:
                // On API 33+ back navigation is not handled here
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    break;
                }
                this.exit();
                break;
            default:
                break;
        }
        return true;
    }
}
