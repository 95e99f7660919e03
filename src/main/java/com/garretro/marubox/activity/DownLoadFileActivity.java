/*
 * Download browser screen with two pages in a MyViewPager, switched by the left and right tabs and
 * buttons. The first resume starts one FileLoadThread whose mode depends on MediaUtils.sourceType.
 * Two DownLoadReceiver instances listen for the parameter and socket broadcasts, and a thumbnail
 * worker thread in SessionManager is shared and created only when missing. The static lastAction,
 * when non-empty on resume, makes listFragment2 refresh its download states. The exit paths that
 * release SessionManager also set isFinishing, and the menu-home path and exitActivity may first
 * start DeviceStatusThread when DownloadManager is idle and debug mode is off.
 */
package com.garretro.marubox.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import app.dvr.FileListCache;
import app.device.SessionManager;
import app.device.ThumbnailWorker;
import app.files.ui.DownloadListFragment;
import app.files.ui.DownloadListFragment2;
import app.handler.MessageHandler;
import app.http.DownloadManager;
import app.http.MediaUtils;
import app.text.CompatHelper;

import com.garretro.marubox.R;
import com.garretro.marubox.service.SocketService;
import com.garretro.marubox.view.MyViewPager;
import com.garretro.marubox.view.TitleBarView;
import com.jieli.lib.dv.control.player.VideoThumbnail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownLoadFileActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Read and cleared in onResume: any non-empty value makes the next resume refresh
     * listFragment2 once and reset the field to the empty string.
     */
    public static String lastAction = "";
    /**
     * Static, so it outlives the instance; onCreate resets it to false and each releasing exit
     * path sets it to true before finishing.
     */
    public static boolean isFinishing = false;
    public boolean isRecord;
    public LinearLayout tabLayout;
    public TitleBarView titleBar;
    public RelativeLayout leftTab;
    public Button leftButton;
    public RelativeLayout rightTab;
    public Button rightButton;
    public DownLoadFileActivity self;
    public MyViewPager viewPager;
    public MessageHandler handler;
    public ProgressDialog progressDialog;
    public DownloadListFragment2 listFragment2;
    public DownloadListFragment listFragment;
    /**
     * Used only on API 33 (TIRAMISU) and up; created once in onCreate and unregistered and cleared
     * in onDestroy.
     */
    public BackInvokedCallback backCallback = null;
    public DownLoadReceiver socketReceiver;
    public DownLoadReceiver paramReceiver = null;
    public ArrayList items = new ArrayList();
    public ArrayList eventItems = new ArrayList<>();
    public final ArrayList selectedItems = new ArrayList();
    public final ArrayList behindPaths = new ArrayList();
    public final ArrayList forwardPaths = new ArrayList();
    public final ArrayList cachedPaths = new ArrayList();
    /**
     * Drives both the check-all icon in onCreateOptionsMenu and whether the next check-all tap
     * selects or deselects every item in listFragment2.
     */
    public boolean isMenuChecked = false;
    /**
     * While true, exitActivity only sends message 4 to the handler instead of leaving.
     */
    public boolean hasPendingWork = false;
    public boolean pendingFlag = false;
    /**
     * Ensures the file list is loaded by only the first onResume of this instance, not by every
     * return to the screen.
     */
    public boolean firstResume = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 33 and up, back navigation goes through this callback, and onKeyDown returns
        // early for the back key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (this.backCallback == null) {
                this.backCallback = new BackInvokedCallback(this, 2);
            }

            OnBackInvokedHelper.registerBackCallbackSecondary(this.getOnBackInvokedDispatcher(), this.backCallback);
        }

        MediaUtils.setTransparentStatusBar(this);

        this.self = this;
        // Reset here because a previous instance may have left the static flag true.
        isFinishing = false;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.download_activity_layout);
        handler = new MessageHandler(4, this);
        this.titleBar = this.findViewById(R.id.download_title_bar);
        this.titleBar.setButtonsVisibility(View.VISIBLE);
        this.titleBar.setTitleText(R.string.menu_download);
        this.titleBar.setBtnLeftImage(R.drawable.img_btn_nav_ret);
        this.titleBar.setBtnRightImage(R.drawable.sel_btn_circle);

        int statusViewH = MediaUtils.getStatusBarHeight(self);
        titleBar.setTitleTopMaging(statusViewH);

        this.titleBar.setBtnLeftOnclickListener(new DownLoadClickListener(this, 2));
        this.titleBar.setBtnRightOnclickListener(new DownLoadClickListener(this, 4));
        this.getResources().getDisplayMetrics();
        this.viewPager = this.findViewById(R.id.viewPager);
        // With a limit of 3, both pages stay alive off screen instead of being rebuilt when the
        // user swaps tabs.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setOnPageChangeListener(new DownLoadPageListener(this));
        this.leftButton = this.findViewById(R.id.left_btn);
        this.leftButton.setSelected(true);
        this.leftButton.setOnClickListener(this);
        this.rightButton = this.findViewById(R.id.right_btn);
        this.rightButton.setOnClickListener(this);
        SessionManager sessionManager = SessionManager.getInstance();
        // The thumbnail decoder and its worker live in the shared SessionManager and are created
        // only when absent, so a second instance reuses them instead of starting another worker.
        if (sessionManager.thumbnail == null) {
            sessionManager.thumbnail = new VideoThumbnail();
        }

        if (sessionManager.thumbnailThread == null) {
            Thread thumbnailThread = new ThumbnailWorker(sessionManager.thumbnailQueue);
            sessionManager.thumbnailThread = thumbnailThread;
            thumbnailThread.start();
        }
        // Both receivers are registered here and both are unregistered in onDestroy; from API 26
        // (O) on, registration goes through CompatHelper.
        IntentFilter paramFilter = new IntentFilter("g_jieliParamBroadcast");
        this.paramReceiver = new DownLoadReceiver(this, 0);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CompatHelper.registerReceiver(this, this.paramReceiver, paramFilter);
        } else {
            this.registerReceiver(this.paramReceiver, paramFilter);
        }
        this.isRecord = this.getIntent().getBooleanExtra("isRecord", false);
        IntentFilter socketFilter = new IntentFilter();
        socketFilter.addAction("com.jia.Socket.ReceiveStr");
        this.socketReceiver = new DownLoadReceiver(this, 1);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CompatHelper.registerReceiver(this, this.socketReceiver, socketFilter);
        } else {
            this.registerReceiver(this.socketReceiver, socketFilter);
        }
        tabLayout = this.findViewById(R.id.tab_layout);
        leftTab = this.findViewById(R.id.left_fragement_layout);
        rightTab = this.findViewById(R.id.right_fragement_layout);
        leftTab.setOnClickListener(new DownLoadClickListener(this, 0));
        rightTab.setOnClickListener(new DownLoadClickListener(this, 1));
        ViewCompat.setOnApplyWindowInsetsListener(this.getWindow().getDecorView(), new DownLoadPageListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Source types map to FileLoadThread modes as 1→0, 2→1, 4→3 and 5→2; any other type starts
        // no load.
        if (this.firstResume) {
            this.firstResume = false;
            if (MediaUtils.sourceType == 1) {
                (new Thread(new FileLoadThread(this, 0))).start();
            } else if (MediaUtils.sourceType == 2) {
                (new Thread(new FileLoadThread(this, 1))).start();
            } else if (MediaUtils.sourceType == 4) {
                (new Thread(new FileLoadThread(this, 3))).start();
            } else if (MediaUtils.sourceType == 5) {
                (new Thread(new FileLoadThread(this, 2))).start();
            }
        }

        if (!"".equals(lastAction)) {
            lastAction = "";
            // Both the fragment and its adapter are null-checked because the refresh can run
            // before the fragment has built them.
            if (this.listFragment2 != null) {
                this.listFragment2.refreshDownloadStates();
                if (this.listFragment2.adapter != null) {
                    this.listFragment2.adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.download_menu, menu);
        MenuItem checkAllItem = menu.findItem(R.id.menu_all_item);
        // The icon reflects isMenuChecked each time the menu is built; invalidatePanelMenu below
        // forces that rebuild after a toggle.
        if (this.isMenuChecked) {
            checkAllItem.setIcon(R.drawable.img_bg_checkall_selected);
        } else {
            checkAllItem.setIcon(R.drawable.img_bg_checkall);
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_all_item:
                if (this.isMenuChecked) {
                    this.listFragment2.deselectAll();
                    this.isMenuChecked = false;
                } else {
                    this.listFragment2.selectAll();
                    this.isMenuChecked = true;
                }

                // Panel 0 is the options panel, so rebuilding it reruns onCreateOptionsMenu and
                // swaps the check-all icon.
                this.getWindow().invalidatePanelMenu(0);
                break;
            case android.R.id.home:
                // Home skips the hasPendingWork check that exitActivity makes, and leaves at once.
                if (!DownloadManager.busy && !DownloadManager.busySecondary && !MediaUtils.debugEnabled) {
                    Thread thread = new Thread(new DeviceStatusThread(this.isRecord));
                    thread.start();
                }

                isFinishing = true;
                SessionManager.getInstance().release();
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        // A handled item still returns the superclass result instead of true.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && this.backCallback != null) {
            this.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backCallback);
            this.backCallback = null;
        }

        // Each unregister call has its own catch, so a failure on the first receiver does not stop
        // the second from being removed or super.onDestroy from running.
        try {
            this.unregisterReceiver(this.socketReceiver);
        } catch (Exception e) {
        }

        try {
            this.unregisterReceiver(this.paramReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each button selects itself, deselects the other and moves the pager, so exactly one
        // button stays selected and matches the visible page.
        switch (view.getId()) {
            case R.id.left_btn:
                this.leftButton.setSelected(true);
                this.rightButton.setSelected(false);
                this.viewPager.setCurrentItem(0);
                break;
            case R.id.right_btn:
                this.leftButton.setSelected(false);
                this.rightButton.setSelected(true);
                this.viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }

    }

    public final void exitActivity() {
        if (this.hasPendingWork) {
            this.handler.sendEmptyMessage(4);
        } else {
            // DeviceStatusThread starts only when neither DownloadManager flag is busy and debug
            // mode is off; the screen finishes either way.
            if (!DownloadManager.busy && !DownloadManager.busySecondary && !MediaUtils.debugEnabled) {
                Thread thread = new Thread(new DeviceStatusThread(this.isRecord));
                thread.start();
            }

            isFinishing = true;
            SessionManager.getInstance().release();
            this.finish();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Detects leaving to the home screen: the packages of all activities that answer the
        // MAIN/HOME intent are collected, and the top task's package is compared against them.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List runningTasks = activityManager.getRunningTasks(1);
        ArrayList homePackages = new ArrayList();
        PackageManager packageManager = this.getPackageManager();
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        List homeActivities = packageManager.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        Iterator iterator = homeActivities.iterator();

        while(iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo)iterator.next();
            homePackages.add(info.activityInfo.packageName);
        }

        // True when a launcher (home screen) is the top task
        boolean isHomeOnTop = false;
        // With no home activity resolved, the screen is not treated as sent home.
        if (homePackages.size() > 0) {
            if (homePackages.contains(((ActivityManager.RunningTaskInfo)runningTasks.get(0)).topActivity.getPackageName())) {
                isHomeOnTop = true;
            }
        }

        if (isHomeOnTop) {
            isFinishing = true;
            if (PlayerActivity.instance != null) {
                PlayerActivity.instance.finish();
            }

            SessionManager.getInstance().release();
            this.finish();
            int networkId = MediaUtils.wifiNetworkId;
            // Unless the saved network id equals -99999999, the socket service is marked
            // disconnected and that Wi-Fi network is re-enabled with other networks disabled; any
            // exception there is ignored.
            if (networkId != -99999999) {
                try {
                    SocketService.connected = false;
                    ((WifiManager)this.getSystemService(Context.WIFI_SERVICE)).enableNetwork(networkId, true);
                } catch (Exception e) {
                }
            }
        }

        PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // Screen off closes the player and the session like the home case, with no network switch;
        // both branches can run during the same stop.
        if (!powerManager.isScreenOn()) {
            isFinishing = true;
            if (PlayerActivity.instance != null) {
                PlayerActivity.instance.finish();
            }

            // For source type 5 the FileListCache client connection is closed, and the service
            // heartbeat is paused below.
            if (MediaUtils.sourceType == 5) {
                FileListCache.getInstance().client.close();
            }

            SocketService.heartbeatPaused = true;
            SessionManager.getInstance().release();
            this.finish();
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed, because each branch returns true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                // The home key finishes only when the app is no longer in the foreground, and it
                // neither sets isFinishing nor releases the session.
                if (!MediaUtils.isAppInForeground(this)) {
                    this.finish();
                }

                return true;
            case KeyEvent.KEYCODE_BACK:
                // On API 33+ back is handled by the registered back callback
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    return true;
                }
                this.exitActivity();
                return true;
            default:
                return true;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back goes through exitActivity, so pending work is handed to the handler before anything
        // finishes.
        this.exitActivity();
    }

    public final void finishWithResult(int errorCode) {
        // Only error codes 3 and 6 end the screen, with result code 11 and "AA" in the result
        // extra; no DeviceStatusThread starts on this path.
        if (errorCode == 3 || errorCode == 6) {
            Intent intent = new Intent();
            intent.putExtra("result", "AA");
            this.setResult(11, intent);
            isFinishing = true;
            SessionManager.getInstance().release();
            this.finish();
        }

    }
}
