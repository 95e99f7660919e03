/*
 * Checks live view in PlayerActivity against Family1Camera, Family4Camera, Family5Camera and a
 * StreamServer serving 64 by 48 frames. setUp starts the stream server and points LuRtspPlayer at
 * its port. Each test chooses a camera family through MediaUtils.sourceType and sets where that
 * family's client connects. open builds the activity through create, may put a YuvRenderer into
 * the active cell, and then drives it to resume. Work finishes off the main thread, so assertions
 * poll with waitFor. tearDown waits for the stream to open, takes the activity down, runs every
 * stop hook and resets the static port and source type.
 */
package com.garretro.marubox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.marubox.DisplayManager.YuvRenderer;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.DownLoadFileActivity;
import com.garretro.marubox.activity.MainMenuActivity;
import com.garretro.marubox.activity.PlayerActivity;

import app.command.DeviceCommandClient;
import app.config.BundleUtil;
import app.dvr.FileListCache;
import app.http.HttpHelper;
import app.http.MediaUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import mykj.ppcstool.com.LuRtspPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Family1Camera;
import standin.Family4Camera;
import standin.Family5Camera;
import standin.StreamServer;

/**
 * Live view (PlayerActivity, opened as the menu's message 5 opens it, or from the menu
 * itself) against the family 1, 4 and 5 stand-ins and the stand-in stream server. GL cannot draw
 * here, so where the GL thread would give the cell its renderer the test gives it one, and the
 * frames are checked at YuvRenderer.setFrame.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * Folders for camera data, removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stop hooks for every server a test starts, run in tearDown in the order added; the stream
     * server's is always first.
     */
    private final List<Runnable> stops = new ArrayList<>();
    /**
     * Kept so tearDown can take the activity down; it stays null when a test never opens one.
     */
    private ActivityController<PlayerActivity> controller;
    private StreamServer stream;

    @Before
    public void setUp() throws Exception {
        TestDevices.closeAll();
        // A live view left by an earlier test must not read this test's stream.
        if (PlayerActivity.instance != null) PlayerActivity.instance.rtspOpen = false;
        stream = new StreamServer(64, 48, 8);
        // start returns the port it listens on, and LuRtspPlayer connects there.
        LuRtspPlayer.streamPort = stream.start();
        stops.add(stream::stop);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            PlayerActivity a = controller.get();
            // The stream opens on a worker after resume; closing before it opened would leave it open.
            long end = System.currentTimeMillis() + 3000;
            while (!a.rtspOpen && System.currentTimeMillis() < end) SystemClock.sleep(20);
            a.playing = false;
            a.resumed = false;
            controller.pause().stop().destroy();
        }
        for (Runnable stop : stops) stop.run();
        LuRtspPlayer.streamPort = 0;
        // The FileListCache client is shared by all tests, so it is closed to keep its connection
        // out of the next test.
        FileListCache.getInstance().client.close();
        // sourceType is static; 0 leaves no family chosen for the next test.
        MediaUtils.sourceType = 0;
    }

    private Family1Camera family1(boolean recording) throws Exception {
        Family1Camera cam = new Family1Camera(tmp.newFolder());
        cam.start();
        stops.add(cam::stop);
        // Set before open, because onResume asks the camera for its record state.
        cam.setRecording(recording);
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
        // The HttpHelper address and source type 1 together send the activity to this camera.
        MediaUtils.sourceType = 1;
        return cam;
    }

    /** Opens live view; renderer (if any) stands where the GL thread would put the cell's one. */
    private PlayerActivity open(Intent intent, YuvRenderer renderer) {
        // Only create runs here, so a renderer can be put in place before start and resume begin
        // playback.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).create();
        PlayerActivity a = controller.get();
        if (renderer != null) a.displayManager.displayView.activeCell.renderer = renderer;
        controller.start().postCreate(null).resume().visible();
        return a;
    }

    private PlayerActivity open() {
        return open(new Intent(), null);
    }

    /** Idles the main looper until probe gives a value other than null/false (or 20 s pass). */
    private static <T> T waitFor(Callable<T> probe) throws Exception {
        return TestDevices.waitFor(20000, probe);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int image(ImageView view) {
        // The resource id the drawable was built from, so icons compare directly with R.mipmap
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A finger's tap on the video: the top bar and the control panel show. */
    private static void tapVideo(PlayerActivity a) {
        // The down and up are 50 ms apart at one point, so they read as a tap rather than a drag;
        // idling 500 ms lets the panel appear.
        long t = SystemClock.uptimeMillis() + 1000;
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.controlPanel.isShown() && a.panelVisible);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void family1FramesReachTheRendererWithTheirSize() throws Exception {
        family1(false);
        YuvRenderer renderer = new YuvRenderer();
        open(new Intent(), renderer);

        // Both sizes come from the stream server's 64 by 48 frames.
        assertNotNull(waitFor(() -> renderer.videoWidth == 64 && renderer.videoHeight == 48));
        assertEquals("rtsp://127.0.0.1/xxx.mov", BundleUtil.rtspUrl);
        // The URL the activity builds for family 1 is also the first request the stream server
        // saw.
        assertEquals("rtsp://127.0.0.1/xxx.mov", stream.requests().get(0));
        // The cast is needed because 128 in a Java byte is stored as -128, which is what the plane
        // holds.
        assertEquals((byte) 128, renderer.uPlane.get(0));
    }

    @Test
    public void family5LiveViewFromTheMenuShowsTheCameraFrames() throws Exception {
        Family5Camera cam = new Family5Camera(tmp.newFolder());
        // Family 5 uses two ports, set on FileListCache: one for commands and one for files.
        FileListCache.devicePort = cam.start();
        FileListCache.filePort = cam.filePort();
        stops.add(cam::stop);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        MediaUtils.putPreference(menu, "lastDeviceType", "5");
        // For type 5 this button opens live view. The intent is awaited because it is started only
        // after work off the main thread.
        menu.findViewById(R.id.btnCameraSettings).performClick();
        Intent live = waitFor(() -> shadowOf(menu).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), live.getComponent().getClassName());

        YuvRenderer renderer = new YuvRenderer();
        open(live, renderer);
        // 1280 by 720 comes from Family5Camera's own frames, not from the stream server.
        assertNotNull(waitFor(() -> renderer.videoWidth == 1280 && renderer.videoHeight == 720));
        assertTrue(cam.framesSent > 0);
    }

    @Test
    public void family5FramesAfterALostOneWaitForTheNextKeyFrame() throws Exception {
        // No camera runs here; frames go straight into streamListener.
        MediaUtils.sourceType = 5;
        YuvRenderer renderer = new YuvRenderer();
        PlayerActivity a = open(new Intent(), renderer);
        // The fourth argument goes 0, 2, 3, and the jump from 0 to 2 is the gap the test treats as
        // a lost frame.
        a.streamListener.onVideo(3, 0, StreamServer.frame(64, 48, 1), 0, 0);
        assertNotNull(waitFor(() -> renderer.videoWidth == 64));

        byte[] afterLoss = StreamServer.frame(32, 24, 2);
        afterLoss[4] = 0x41; // a non-key slice
        a.streamListener.onVideo(3, 0, afterLoss, 2, 0);
        assertNotNull(waitFor(() -> a.displayManager.decodeTask.waitingKeyFrame));
        // The frame after the loss is not drawn, so the width stays 64 rather than 32.
        assertEquals(64, renderer.videoWidth);

        // An unaltered StreamServer frame is a key frame, so decoding resumes at 16 by 12.
        a.streamListener.onVideo(3, 0, StreamServer.frame(16, 12, 3), 3, 0);
        assertNotNull(waitFor(() -> renderer.videoWidth == 16));
    }

    @Test
    public void recordButtonStopsAndStartsTheCameraAndTheScreenFollows() throws Exception {
        Family1Camera cam = family1(true);
        PlayerActivity a = open();
        assertNotNull(waitFor(() -> a.playing));

        a.recordIcon.performClick();
        // Stopping the recording also stops playback, hides the loading layout and resets the
        // title to 00:00:00.
        assertNotNull(waitFor(() -> !cam.isRecording() && !a.recording && a.loadingLayout.getVisibility() == View.GONE));
        assertFalse(a.playing);
        assertEquals("00:00:00", text(a.titleText));
        assertEquals(R.mipmap.ic_record_off, image(a.recordIcon));
        assertEquals(a.getString(R.string.mainactivity_record_success), toast());

        a.recordIcon.performClick();
        // Starting it again restarts playback, and the title counts elapsed time, so it leaves
        // 00:00:00.
        assertNotNull(waitFor(() -> cam.isRecording() && !a.recording && !"00:00:00".equals(text(a.titleText))));
        assertTrue(a.playing);
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        // A window of 1 to 3 seconds allows for the time the polling takes; statusText shows the
        // same time.
        assertTrue(text(a.titleText).matches("00:00:0[1-3]"));
        assertEquals(text(a.titleText), text(a.statusText));
        assertEquals(R.mipmap.ic_record_on, image(a.recordIcon));
        assertEquals(a.getString(R.string.mainactivity_record_success), toast());
    }

    @Test
    public void recordingRefusedShowsTheFailureToast() throws Exception {
        Family1Camera cam = family1(false);
        // Refusing 2001 makes the record request fail, as the error toast shows.
        cam.refused.add("2001");
        PlayerActivity a = open();

        a.recordIcon.performClick();
        assertNotNull(waitFor(() -> !a.recording));
        // Idles once more so the toast posted after the flag change is shown.
        shadowOf(getMainLooper()).idle();
        assertEquals(a.getString(R.string.mainactivity_record_error), toast());
        assertFalse(cam.isRecording());
        assertFalse(a.playing);
    }

    @Test
    public void muteButtonFlipsTheCameraAudio() throws Exception {
        Family1Camera cam = family1(false);
        PlayerActivity a = open();
        // audioOn is true once the camera's audio state has been read after open.
        assertNotNull(waitFor(() -> a.audioOn));

        a.muteIcon.performClick();
        // Muting sets camera setting 2007 to 0 and clears audioOn.
        assertNotNull(waitFor(() -> cam.settings.get(2007) == 0 && !a.audioOn && !a.progressDialog.isShowing()));
        assertEquals(R.mipmap.ic_mic_off, image(a.muteIcon));
        assertEquals(a.getString(R.string.setting_succeeded), toast());
    }

    @Test
    public void switchButtonTurnsAFamily4CameraToItsRearCamera() throws Exception {
        Family4Camera cam = new Family4Camera(tmp.newFolder());
        cam.start();
        stops.add(cam::stop);
        // Family 4 is reached through DeviceCommandClient, not HttpHelper.
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
        MediaUtils.sourceType = 4;
        PlayerActivity a = open();
        assertNotNull(waitFor(() -> !stream.requests().isEmpty()));
        // Family 4 asks the stream server for its own live path.
        assertEquals("rtsp://127.0.0.1/liveRTSP/av4", stream.requests().get(0));

        // The switch button shows only while the panel is open.
        tapVideo(a);
        assertTrue(a.liveButton.isShown());
        a.liveButton.performClick();
        assertNotNull(waitFor(() -> "rear".equals(cam.props.get("Camera.Preview.Source.1.Camid"))
                && !a.progressDialog.isShowing()));
        // After the switch, mainCamera is false.
        assertFalse(a.mainCamera);
        assertEquals(a.getString(R.string.setting_succeeded), toast());
    }

    @Test
    public void resolutionChoiceIsSentToTheCamera() throws Exception {
        Family1Camera cam = family1(false);
        PlayerActivity a = open();
        TextView size = a.findViewById(R.id.videoSize);
        // 1080P is how the camera's 2002 value 0 is shown, as the refused test confirms.
        assertNotNull(waitFor(() -> "1080P".equals(text(size))));

        a.menuLayout.performClick();
        // Item 1 sets camera setting 2002 to 1, which is shown as 720P.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNotNull(waitFor(() -> cam.settings.get(2002) == 1 && "720P".equals(text(size))));
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void refusedResolutionFromThePanelKeepsTheCamerasOwn() throws Exception {
        Family1Camera cam = family1(false);
        cam.refused.add("2002");
        PlayerActivity a = open();
        TextView size = a.findViewById(R.id.videoSize);
        assertNotNull(waitFor(() -> "1080P".equals(text(size))));

        tapVideo(a);
        // The panel's second row, the same index the dialog used; here the camera refuses it.
        View row = a.fileListView.getChildAt(1);
        assertTrue(row.isShown());
        a.fileListView.performItemClick(row, 1, 1);
        assertNotNull(waitFor(() -> !a.progressDialog.isShowing()));
        // The refusal leaves the camera at 0 and the label at 1080P.
        assertEquals(0, (int) cam.settings.get(2002));
        assertEquals("1080P", text(size));
    }

    @Test
    public void batteryLevelAndClockAreShown() throws Exception {
        Family1Camera cam = family1(false);
        // Battery level 2 is shown with ic_battery_2.
        cam.battery = 2;
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        // The clock is read before and after open, so a minute turning over in between cannot fail
        // the test.
        String before = clock.format(new Date());
        PlayerActivity a = open();

        assertNotNull(waitFor(() -> image(a.signalIcon) == R.mipmap.ic_battery_2 && text(a.timeText).length() == 5));
        String after = clock.format(new Date());
        assertTrue(text(a.timeText), text(a.timeText).equals(before) || text(a.timeText).equals(after));
    }

    @Test
    public void family4BatteryLevelThatIsNoNumberReadsAsNoReplyAndIsAskedAgain() throws Exception {
        Family4Camera cam = new Family4Camera(tmp.newFolder());
        cam.start();
        stops.add(cam::stop);
        // A level that is no number is shown with ic_battery_0, as if no reply came.
        cam.props.put("Camera.Battery.Level", "Unknown");
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
        MediaUtils.sourceType = 4;
        PlayerActivity a = open();

        assertNotNull(waitFor(() -> image(a.signalIcon) == R.mipmap.ic_battery_0));
        // Message 10086 still queued means the level will be asked for again.
        assertTrue(a.uiHandler.hasMessages(10086));
    }

    @Test
    public void settingsFileListBrightnessControlsHideAndTheBackButtonLeaves() throws Exception {
        family1(false);
        PlayerActivity a = open();

        // playbackButton opens settings with request code 2, and backIcon opens the file list with
        // code 1.
        a.playbackButton.performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DeviceSettingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);
        a.backIcon.performClick();
        next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DownLoadFileActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);

        // An upward drag brightens the screen (from the system's level to half) and keeps it.
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 200, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
        // The new level is applied to the window and saved as the string "0.5".
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("0.5", MediaUtils.getPreference(a, "playerScreenBrightness"));

        // A tap shows the controls and they hide 10 s later.
        tapVideo(a);
        // closing is true while the controls' hide is pending.
        assertTrue(a.closing);
        assertEquals(View.VISIBLE, a.topBar.getVisibility());
        // waitFor idles the main looper, so the 10 s delay passes.
        assertNotNull(waitFor(() -> a.topBar.getVisibility() == View.GONE));
        assertFalse(a.closing);
        assertFalse(a.controlPanel.isShown());

        a.findViewById(R.id.playerActionBtn).performClick();
        // The action button finishes the activity and closes the stream.
        assertTrue(a.isFinishing());
        assertFalse(a.rtspOpen);
    }

    @Test
    public void elapsedTimeAndClockUseTheirOwnLabels() throws Exception {
        family1(false);
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent()).create();
        PlayerActivity a = controller.get();
        // The not-recording camera's answer to onResume's record-state query resets the title to
        // 00:00:00; it must land before the injected messages, or it would overwrite them.
        a.titleText.setText("");
        controller.start().postCreate(null).resume().visible();
        assertNotNull(waitFor(() -> "00:00:00".equals(text(a.titleText)) && text(a.timeText).length() == 5));

        // 3725 seconds is 1 h 2 min 5 s, shown as 01:02:05 in both the title and the status label.
        a.uiHandler.sendMessage(Message.obtain(null, 1023, 3725, 0));
        // 930 is shown as 09:30 in the clock label only.
        a.uiHandler.sendMessage(Message.obtain(null, 1024, 930, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals("01:02:05", text(a.titleText));
        assertEquals("01:02:05", text(a.statusText));
        assertEquals("09:30", text(a.timeText));
    }

    @Test
    public void brokenSessionStatusReopensTheStream() throws Exception {
        family1(false);
        PlayerActivity a = open();
        assertNotNull(waitFor(() -> a.rtspOpen && stream.requests().size() == 1));

        // -9 from the camera: the stream closes, the record state is read again, the stream reopens.
        a.uiHandler.sendMessage(Message.obtain(null, 3, -9, 0));
        // Idling runs the message now, so reconnecting is already set when checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(a.reconnecting);
        // A second request to the stream server proves the stream reopened.
        assertNotNull(waitFor(() -> !a.reconnecting && a.rtspOpen && stream.requests().size() == 2));
    }
}
