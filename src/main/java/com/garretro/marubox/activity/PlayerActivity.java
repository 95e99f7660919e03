/*
 * Full-screen live view for a networked camera whose behaviour branches on MediaUtils.sourceType
 * (1, 2, 4 or 5). onCreate builds the views, starts the decode thread and the background tasks
 * and, for source 5, configures a RealtimeStream. onResume registers the camera-event receiver and
 * calls startStream, and onPause closes the stream and unregisters that receiver, so the stream
 * lives between resume and pause. openStream picks an RTSP URL for each source, or for source 5
 * asks the device client to open a realtime stream, and closeStream tears down both paths, ending
 * under streamLock. Record and audio actions show a non-cancelable progress dialog and hand the
 * work to worker threads, which post back through runOnUiThread and uiHandler.
 */
package com.garretro.marubox.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.common.MenuClickListener;
import app.config.BundleUtil;
import app.dvr.CommandResponseCallback;
import app.dvr.FileListCache;
import app.filelist.SimpleListAdapter;
import app.handler.MessageHandler;
import app.http.DownloadManager;
import app.http.MediaUtils;
import app.http.OptionLists;
import app.listener.ListItemClickListener;
import app.http.HttpClient;
import app.task.CommandThread;
import app.text.CompatHelper;
import app.util.OptionBuilder;

import com.garretro.marubox.R;
import com.garretro.marubox.DisplayManager.DisplayStateListener;
import com.garretro.marubox.DisplayManager.LuDisplayManager;
import com.garretro.marubox.DisplayManager.PlayerGestureListener;
import com.garretro.marubox.DisplayManager.VideoDecodeTask;
import com.garretro.marubox.service.SocketService;
import com.jieli.lib.dv.control.player.RealtimeStream;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import mykj.ppcstool.com.LuRtspPlayer;

public class PlayerActivity extends Activity implements DisplayStateListener {
    public RelativeLayout topBar;
    public RelativeLayout loadingLayout;
    public TextView statusText;
    public ImageView audioIcon;
    public ImageView recordIcon;
    public ImageView muteIcon;
    public ImageView backIcon;
    /**
     * Created again in every onResume for the socket broadcast action, plus a parameter action for
     * source 5, and unregistered in onPause.
     */
    public PlayerEventReceiver cameraReceiver;
    /** Source 2's camera-event receiver, registered in onCreate and unregistered in onDestroy. */
    public PlayerEventReceiver deviceReceiver;
    public LuDisplayManager displayManager;
    public RealtimeStream realtimeStream;
    public SurfaceView surfaceView;
    public TextView timeText;
    public TextView titleText;
    public ProgressBar progressBar;
    public ImageView snapshotIcon;
    public ImageView signalIcon;
    public ListView fileListView;
    public LinearLayout controlPanel;

    public RelativeLayout menuLayout;
    public LinearLayout liveButton;
    public LinearLayout playbackButton;
    public SimpleListAdapter listAdapter;// 适配器
    /**
     * Formats a moment as fourteen digits, from the four-digit year down to seconds, with no
     * separators.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss");
    public boolean closing = false;
    public boolean resumed = true;
    public Timer timer;
    public ProgressDialog progressDialog;
    public GestureDetector gestureDetector;
    public boolean playing = false;
    public boolean audioOn = false;

    public boolean panelVisible = false;
    public ArrayList resolutionItems;
    public int recordSecondsLimit = 0;
    public boolean recording = false;
    public int recordSeconds = 0;

    /**
     * True only between the receiver registration in onResume and onPause; destroyPlayer closes
     * the stream only while it is true.
     */
    public boolean receiverRegistered = false;
    public boolean streamOpened = false;
    public boolean mainCamera = true;

    public BackInvokedCallback backCallback = null;


    /**
     * Cleared by closeStream on both the source-5 path and the RTSP path.
     */
    public boolean rtspOpen = false;
    /**
     * closeStream holds this lock while it calls doCloseRtsp and posts UI task 6, so those two
     * steps run as one unit for any other holder of the lock.
     */
    public final Object streamLock = new Object();
    public PlayerActivity activity;
    /**
     * Static handle to the most recently created instance, replaced on every onCreate.
     */
    public static PlayerActivity instance;

    /**
     * Teardown order: unregister the API 33+ back callback, then the source-2 receiver, then drop
     * pending 10086 messages for sources 2 and 4, then release the display manager.
     */
    @Override
    public final void onDestroy() {

        if (Build.VERSION.SDK_INT >= 33 && backCallback != null) {

            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);

            backCallback = null;

        }

        // deviceReceiver is only assigned for source 2, so for every other source this check skips
        // the unregister.
        if (deviceReceiver != null) {
            unregisterReceiver(deviceReceiver);
        }
        super.onDestroy();
        if (MediaUtils.sourceType == 2 || MediaUtils.sourceType == 4) {
            uiHandler.removeMessages(10086);
        }
        if (displayManager != null) {
            displayManager.release();
        }
    }

    /**
     * The empty body means the legacy back press does nothing on this screen.
     */
    @Override
    public final void onBackPressed() {
    }

    // consumes every key press
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Result codes 11 and 22 from a child activity, such as the file list started by liveplayback,
     * both close this screen; any other code leaves it open.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 11:
                finish();
                break;
            case 22:
                finish();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 33+ the back callback is created once and registered with the dispatcher;
        // onDestroy unregisters this same instance.
        if (Build.VERSION.SDK_INT >= 33) {

            if (backCallback == null) {
    
                backCallback = new BackInvokedCallback(this, 5);
    
            }
    
            OnBackInvokedHelper.registerBackCallbackQuinary(getOnBackInvokedDispatcher(), backCallback);

        }


        activity = this;
        instance = this;
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // window decor is already built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_layout);
        getWindowManager();
        FrameLayout layout = findViewById(R.id.displaylayout);
        surfaceView = findViewById(R.id.realplay_sv);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 保持屏幕常亮
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The display manager is a view from the layout, so it exists only after setContentView.
        displayManager = findViewById(R.id.ddm);
        progressBar = findViewById(R.id.playProgress);
        loadingLayout = findViewById(R.id.loadingLayout);
        statusText = findViewById(R.id.statusText);
        audioIcon = findViewById(R.id.playMic);
        recordIcon = findViewById(R.id.recordBtn);
        topBar = findViewById(R.id.playerTopBar);
        muteIcon = findViewById(R.id.playerMute);
        backIcon = findViewById(R.id.playBackBtn);
        titleText = findViewById(R.id.playTitle);
        timeText = findViewById(R.id.playTime);
        snapshotIcon = findViewById(R.id.snapshotBtn);
        signalIcon = findViewById(R.id.playBattery);

        ((ImageView) findViewById(R.id.playerActionBtn)).setOnClickListener(new PlayerClickListener(this, 0));

        liveButton = findViewById(R.id.playLive);
        menuLayout = findViewById(R.id.playerMenuPanel);
        menuLayout.setVisibility(View.GONE);
        playbackButton = findViewById(R.id.playWatch);
        LinearLayout parent = findViewById(R.id.playList);

        liveButton.setOnClickListener(new PlayerClickListener(this, 1));
        playbackButton.setOnClickListener(new PlayerClickListener(this, 2));

        controlPanel = findViewById(R.id.controlPanel);
        fileListView = findViewById(R.id.fileListView);
        menuLayout.setOnClickListener(new MenuClickListener(this, 0, 1));
        fileListView.setOnItemClickListener(new ListItemClickListener(3, this));

        // gestureListener is a field initializer, which runs before onCreate, so it is never null
        // here.
        gestureDetector = new GestureDetector(this, gestureListener);

        MediaUtils.loadDisplayMetrics(this);

        findViewById(R.id.displaylayout).setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        displayManager.setInterface(this);
        LuDisplayManager manager = displayManager;
        // The decode task is created and started only when the manager has none, so a reused
        // manager never gets a second decode thread.
        VideoDecodeTask task = manager.decodeTask;
        if (task == null) {
            task = new VideoDecodeTask(manager, manager.displayView);
            manager.decodeTask = task;
            new Thread(task).start();
        }

        displayManager.setVisibility(View.VISIBLE);

        // Setup by source: 1, 2 and 4 show the surface view and fill the option lists locally; 5
        // hides the status text and fills them from the device.
        if (MediaUtils.sourceType == 1) {
            surfaceView.setVisibility(View.VISIBLE);
            OptionLists.populate(this);
        } else if (MediaUtils.sourceType == 2) {
            surfaceView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            // Source 2 alone polls device status and listens for camera-device broadcasts; API 26+
            // registers the receiver through CompatHelper.
            new DeviceStatusThread().start();
            deviceReceiver = new PlayerEventReceiver(this,0);
            if (Build.VERSION.SDK_INT >= 26) {
                CompatHelper.registerReceiver(this, deviceReceiver,new IntentFilter("com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION"));
            } else {
                this.registerReceiver(deviceReceiver,new IntentFilter("com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION"));
            }
            OptionLists.populate(this);
        } else if (MediaUtils.sourceType == 4) {
            surfaceView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            new Thread(new PlayerTaskRunnable(this, 4)).start();
            OptionLists.populate(this);
        } else if (MediaUtils.sourceType == 5) {
            statusText.setVisibility(View.GONE);
            // Source 5 hides the live button when the shared file-list cache reports that live
            // view is not supported.
            if (!FileListCache.getInstance().liveSupported) {
                liveButton.setVisibility(View.GONE);
            }
            OptionLists.populateFromDevice();
        }

        // The adapter receives the same list object that OptionLists filled, so later changes to
        // videoSizes show up in the list view.
        resolutionItems = OptionLists.videoSizes;

        ArrayList value = resolutionItems;
        SimpleListAdapter adapter = new SimpleListAdapter();
        adapter.inflater = LayoutInflater.from(this);
        adapter.items = value;
        listAdapter = adapter;
        fileListView.setAdapter(adapter);

        new Thread(new PlayerTaskThread(this, 7)).start();
        new Thread(new PlayerTaskThread(this, 5)).start();

        MediaUtils.loadDisplayMetrics(this);
        // The saved brightness is a string parsed as a float, for example "0.5" gives half
        // brightness; a missing or empty value leaves the window brightness unchanged.
        String brightness = MediaUtils.getPreference(activity, "playerScreenBrightness");
        if (brightness != null && !"".equals(brightness)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = Float.valueOf(brightness);
            getWindow().setAttributes(lp);
        }

        // Source 5 prepares the stream at 1280x720, 30 fps and 8000 Hz audio, the same size and
        // rate that openStream requests from the device. streamListener is a field initializer, so
        // it is set before this registration.
        if(MediaUtils.sourceType == 5) {
          realtimeStream = new RealtimeStream(1);
          int realtimeWidth = 1280;
          int realtimeHeight = 720;
          int realtimeFramerate = 30;
          int audioSampleRate = 8000;

          realtimeStream.setResolution(realtimeWidth, realtimeHeight);
          realtimeStream.setFrameRate(realtimeFramerate);
          realtimeStream.setSampleRate(audioSampleRate);

          realtimeStream.registerStreamListener(streamListener);
        }
    }

    /**
     * Hands the work to a background thread; onResume, RecordThread and finishReconnect all reopen
     * the stream this way.
     */
    public final void startStream() {
        new Thread(new PlayerTaskRunnable(this, 5)).start();
    }

    /**
     * Does nothing when the panel is already hidden, so callers can call it freely.
     */
    public final void hidePanel() {
        if (panelVisible) {
            controlPanel.setVisibility(View.GONE);
            panelVisible = false;
        }
    }

    /**
     * Builds a new dialog on each call and leaves it unshown. It can't be cancelled by the back
     * key or an outside touch, so it stays up while the worker runs.
     */
    public final void createProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The activity finishes when the app has left the foreground. When the screen is off it also
     * pauses the socket heartbeat and runs the source's teardown, a command thread for source 2 or
     * closing the device client for source 5.
     */
    @Override
    public final void onStop() {
        if (!MediaUtils.isAppInForeground(this)) {
            finish();
        }
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            SocketService.heartbeatPaused = true;
            if(MediaUtils.sourceType == 2) {
                new CommandThread(5).start();
            } else if (MediaUtils.sourceType == 5){
                FileListCache.getInstance().client.close();
            }
            finish();
        }

        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void  onPause() {
        // Cleared first, so destroyPlayer does not close the stream a second time after this
        // close.
        receiverRegistered = false;
        closeStream();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // failure is ignored.
        try {
            unregisterReceiver(cameraReceiver);
        } catch (Exception ignored) {}
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void  onResume() {
        super.onResume();
        if (MediaUtils.sourceType == 1) {
            new Thread(new PlayerTaskThread(this, 4)).start();
        }
        // A new receiver is built on every resume because onPause unregisters the previous one.
        cameraReceiver = new PlayerEventReceiver(this, 1);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.jia.Socket.ReceiveStr");
        
        if (MediaUtils.sourceType == 5) localIntentFilter.addAction("g_jieliParamBroadcast");
          
        if (Build.VERSION.SDK_INT >= 26) {
        CompatHelper.registerReceiver(this, cameraReceiver, localIntentFilter);
        } else {
        this.registerReceiver(cameraReceiver, localIntentFilter);
        }
        receiverRegistered = true;
        try {
            // Task 0 and command 6 start for every source; task 2 starts only for sources 1 and 4.
            new PlayerTaskThread(this, 0).start();
            if(MediaUtils.sourceType == 1 || MediaUtils.sourceType == 4) new PlayerTaskThread(this, 2).start();
            new CommandThread(6).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started last, after the receiver is registered, so broadcasts sent while the stream
        // opens are received.
        startStream();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);

    }

    public final PlayerGestureListener gestureListener = new PlayerGestureListener(this, 1);

    /**
     * Posts UI task 0 and starts task 3 on its own thread; RecordThread passes 0 after recording
     * is switched on.
     */
    public static void startPreview(PlayerActivity activity, int recordSeconds) {
        // Stored before either task is posted or started, so both read the new count.
        activity.recordSeconds = recordSeconds;
        activity.runOnUiThread(new PlayerTaskRunnable(activity, 0));
        new Thread(new PlayerTaskThread(activity, 3)).start();
    }

    /**
     * Sets up the stream for the current source: source 5 uses the device client and returns
     * early, and every other source opens an RTSP URL through LuRtspPlayer and then starts task 7.
     */
    public final void openStream() {
        String url = "";
        int transport = 1;
        int source = MediaUtils.sourceType;
        if (source == 5) {

          // The port passed is 2224 for the main camera and 2225 otherwise, with a 5000 ms socket
          // timeout and device timestamps.
          realtimeStream.create(mainCamera ? 2224 : 2225);

          realtimeStream.setSoTimeout(5000);

          realtimeStream.useDeviceTimestamp(true);

          realtimeStream.configure(6666, 1234);

          
          // Stream type 0 asks for the main camera and 1 for the other, matching the type
          // closeStream later closes.
          int streamType = mainCamera ? 0 : 1;
          
          FileListCache.getInstance().client.tryToOpenRTStream(streamType, 1, 1280, 720, 30, new CommandResponseCallback(9));
          
          // The RTSP open and task 7 below are skipped for source 5.
          return;
      } else if (source == 2) {
            // discover the preview channel via CGI
          String cmd = OptionBuilder.concat("http://", CameraApi.cameraIp, "/cgi-bin/hisnet/getpreviewcamid.cgi?");
            HttpClient http = CameraApi.httpClient;
            String resp = http.getValue(cmd, "previewcamid");
            String camid = "0";
            // Only "0" or "1" is accepted as the camera id; null or any other reply falls back to
            // "0".
            if (resp != null && (resp.equals("1") || resp.equals("0"))) camid = resp;

        Integer camIdNumber = Integer.valueOf(camid);
          // With camid 1 the request ends in "/cgi-bin/hisnet/getcamchnl.cgi?&-camid=1".
          String channelCmd = String.format("http://%s%s/getcamchnl.cgi?&-camid=%d", CameraApi.cameraIp, "/cgi-bin/hisnet", camIdNumber);
          resp = http.getValue(channelCmd, "camchnl");
          
            url = "rtsp://" + CameraApi.cameraIp + ":554/livestream/" + (resp != null && !resp.equals("") ? resp : "0");
            transport = 1;
        } else if (source == 4) {
          // The av value picks the path: 1 gives av1, 2 gives v1, 3 gives av2, and any other value
          // or a reply that is not "ok" gives av4.
          HashMap result = DeviceCommandClient.sendCommand(3, "get", "Camera.Preview.RTSP.av", null);
            if (result != null && ((String) result.get("result")).equals("ok")) {
                int av = Integer.valueOf((String) result.get("Camera.Preview.RTSP.av"));
                if (av == 1) url = "rtsp://" + DeviceCommandClient.host() + "/liveRTSP/av1";
                else if (av == 2) url = "rtsp://" + DeviceCommandClient.host() + "/liveRTSP/v1";
                else if (av == 3) url = "rtsp://" + DeviceCommandClient.host() + "/liveRTSP/av2";
                else url = "rtsp://" + DeviceCommandClient.host() + "/liveRTSP/av4";
            } else url = "rtsp://" + DeviceCommandClient.host() + "/liveRTSP/av4";
            transport = 1;
        } else {
            // The remaining sources use transport 0; source 1 reads its URL from BundleUtil, and
            // any other source keeps the empty URL.
            transport = 0;
            if (source == 1) {
                url = BundleUtil.rtspUrl;
            }
        }
        // The third argument is 2 for source 4 and 1 for every other source.
        LuRtspPlayer.openRtspUrl(url, transport, MediaUtils.sourceType == 1 ? 1 : (MediaUtils.sourceType == 4 ? 2 : 1));
        new Thread(new PlayerTaskRunnable(this, 7)).start();
    }

    /**
     * Source 5 first closes the realtime stream and asks the device to close the matching stream
     * type. Then, for every source, the RTSP player is closed and UI task 6 is posted under
     * streamLock.
     */
    public final void closeStream() {
        if(MediaUtils.sourceType == 5) {
          rtspOpen = false;
          realtimeStream.close();
          
          int streamType = mainCamera ? 0 : 1;
          
          FileListCache.getInstance().client.tryToCloseRTStream(streamType, new CommandResponseCallback(8));
        }
        rtspOpen = false;
        LuRtspPlayer.closeRtsp();
        synchronized (streamLock) {
          LuRtspPlayer.doCloseRtsp();
          runOnUiThread(new PlayerTaskRunnable(this, 6));
      }
    }

    // 录像
    public void record(View v) {
        // The recording flag stays set until RecordThread ends, so taps during a run start
        // nothing.
        if (!recording) {
            if (!playing) {
                // While not playing, a busy download or debug mode shows a confirmation dialog
                // instead of starting at once.
                if (DownloadManager.busy || DownloadManager.busySecondary ||
                                MediaUtils.debugEnabled) {
                    MediaUtils.showConfirmDialog(this, new ActionClickListener(7, this));
                } else {
                    recording = true;
                    hidePanel();
                    createProgressDialog();
                    progressDialog.show();
                    // playing is false on this branch, so turnOn is true and the thread switches
                    // recording on.
                    new RecordThread(this, !playing, true).start();
                }
            } else {
                recording = true;
                hidePanel();
                createProgressDialog();
                progressDialog.show();
                // playing is true here, so turnOn is false and the thread switches recording off.
                new RecordThread(this, !playing, true).start();
            }
        }
    }

    /**
     * Refused with a toast while playing; otherwise a worker sets audio to the opposite of audioOn
     * behind a progress dialog.
     */
    public void audioClicked(View v) {
        hidePanel();
        if (playing) {
            Toast.makeText(this,
                    getResources().getString(R.string.cannot_while_link_ok), Toast.LENGTH_SHORT).show();
        } else {
            createProgressDialog();
            this.progressDialog.show();
            new RecordStateThread(this, !this.audioOn).start();
        }
    }

    public void liveplayback(View v) {
        hidePanel();
        if (!playing) {
            // The stream is closed before the file list opens; request code 1 lets
            // onActivityResult finish this screen on result 11 or 22.
            closeStream();
            startActivityForResult(new Intent(activity, DownLoadFileActivity.class), 1);
        } else Toast.makeText(this, getResources().getString(R.string.cannot_while_link_ok),
                    Toast.LENGTH_SHORT).show();
    }

    public static void updatePlayState(PlayerActivity activity) {
        activity.runOnUiThread(new PlayerTaskRunnable(activity, 1));
    }

    /**
     * Marks the screen as no longer resumed and drops two pending message types. It closes the
     * stream only while the receiver is registered, sends command 3 for source 2 and finishes.
     */
    public static void destroyPlayer(PlayerActivity activity) {
        activity.resumed = false;

        activity.uiHandler.removeMessages(1111110);
        activity.uiHandler.removeMessages(1111111);

        if (activity.receiverRegistered) activity.closeStream();
        
        if (MediaUtils.sourceType == 2) new CommandThread(3).start();
          
        activity.finish();
    }

    /**
     * Built as a field with this activity, so onDestroy and destroyPlayer can always reach it.
     */
    public final MessageHandler uiHandler = new MessageHandler(7, this);

    public boolean stopped = false;

    /**
     * Set while PlayerTaskThread task 3 (the recording-time loop) runs, so only one loop runs.
     */
    public volatile boolean recordTimerRunning = false;

    /**
     * Set from a -9 camera status until the re-read record state (message 5) has been applied.
     */
    public boolean reconnecting = false;

    /**
     * The camera reported a broken session (-9): the stream is closed until finishReconnect.
     */
    public final void prepareReconnect() {
        closeStream();
    }

    /**
     * Runs after the record state was read again: reopens the stream.
     */
    public final void finishReconnect() {
        startStream();
    }

    /**
     * A field initializer, so onCreate can register it with the realtime stream.
     */
    public final RealTimeVideoListener streamListener = new RealTimeVideoListener(this);
}
