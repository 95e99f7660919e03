/*
 * Runs SocketService's heartbeat and notification socket and LuHisiMessageService's event socket
 * against local camera servers, and checks the effect on an open settings or live-view screen.
 * Each test points the static addresses and ports (HttpHelper, NotificationSocketTask.notifyPort,
 * CameraApi, CameraEventThread.eventPort, LuRtspPlayer.streamPort) at its own server before the
 * service or screen needs them. setUp and tearDown reset the shared static flags so that one
 * test's connection state does not carry into the next. SocketService is started once for the
 * whole class, and its threads are recorded so that cutOffSocketService can silence them after the
 * last test.
 */
package com.garretro.marubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;

import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.PlayerActivity;
import com.garretro.marubox.service.LuHisiMessageService;
import com.garretro.marubox.service.SocketService;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.http.HttpHelper;
import app.http.MediaUtils;
import callback.NotificationSocketTask;
import task.CameraEventThread;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mykj.ppcstool.com.LuRtspPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Family1Camera;
import standin.Family2Camera;
import standin.Family4Camera;
import standin.StreamServer;

/**
 * SocketService's heartbeat and notification socket, LuHisiMessageService's event
 * socket, against the family 1, 2 and 4 stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stop actions for everything a test starts (cameras, stream servers, services); tearDown runs
     * them in the order they were added.
     */
    private final List<Runnable> stops = new ArrayList<>();
    /**
     * Set only by openPlayer; tearDown runs this controller down only when it is non-null.
     */
    private ActivityController<PlayerActivity> player;

    /** One SocketService for the class, as the app keeps one; its threads never end by themselves. */
    private static SocketService socketService;
    /**
     * Threads found by diffing the JVM's thread set around setupService, so any unrelated thread
     * started at that moment is caught too.
     */
    private static final List<Thread> serviceThreads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        NotificationSocketTask.notifyPort = TestDevices.closeAll();
        // These flags are static and outlive a test; clearing them makes each test start
        // disconnected, with neither poll paused.
        SocketService.connected = false;
        SocketService.heartbeatPaused = false;
        SocketService.statePaused = false;
    }

    @After
    public void tearDown() throws Exception {
        if (player != null) {
            player.get().playing = false;
            player.get().resumed = false;
            player.pause().stop().destroy();
        }
        // Cameras and stream servers stop only after the player has been destroyed.
        for (Runnable stop : stops) stop.run();
        MediaUtils.sourceType = 0;
        // notifyPort goes back to a port with nothing listening, so a heartbeat still running
        // after this test reaches no camera.
        NotificationSocketTask.notifyPort = TestDevices.closedPort();
        SocketService.connected = false;
        LuRtspPlayer.streamPort = 0;
    }

    @AfterClass
    public static void cutOffSocketService() throws Exception {
        if (socketService == null) return;
        // A later broadcast from the leftover heartbeat fails instead of reaching other tests.
        ReflectionHelpers.setField(ContextWrapper.class, socketService, "mBase", null);
        // Exceptions from those threads are swallowed. Only a thread whose stack shows
        // NotificationSocketTask in this one snapshot is interrupted, so a thread that is briefly
        // elsewhere keeps running.
        for (Thread t : serviceThreads) {
            t.setUncaughtExceptionHandler((thread, e) -> { });
            if (List.of(t.getStackTrace()).toString().contains("NotificationSocketTask")) t.interrupt();
        }
        // Cleared so that a later startSocketService call would set up a new service.
        socketService = null;
    }

    /** Starts SocketService as the menu's startService does (once) and keeps its threads. */
    private static void startSocketService() {
        // Only the first call starts the service; later tests reuse it together with its running
        // heartbeat.
        if (socketService != null) return;
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        socketService = Robolectric.setupService(SocketService.class);
        // Any thread present now but absent before counts as the service's; if 12 threads existed
        // before and 15 exist now, the 3 new ones are kept.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) serviceThreads.add(t);
        }
    }

    private Family1Camera family1(boolean recording) throws Exception {
        Family1Camera cam = new Family1Camera(tmp.newFolder());
        cam.start();
        stops.add(cam::stop);
        // The recording state is set before the addresses are published, so a running service that
        // reads them finds the camera already in that state.
        cam.setRecording(recording);
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
        NotificationSocketTask.notifyPort = cam.notifyPort();
        MediaUtils.sourceType = 1;
        return cam;
    }

    private DeviceSettingActivity openSettings() throws Exception {
        DeviceSettingActivity screen = Robolectric.buildActivity(DeviceSettingActivity.class, new Intent()).setup().get();
        // The version text filling in is the sign that the screen has finished its first exchange
        // with the camera.
        assertNotNull(TestDevices.waitFor(15000, () -> screen.versionText.getText().length() > 0));
        return screen;
    }

    private PlayerActivity openPlayer() throws Exception {
        StreamServer stream = new StreamServer(64, 48, 4);
        // The port goes into LuRtspPlayer.streamPort before the activity is built, so the player
        // reaches this server.
        LuRtspPlayer.streamPort = stream.start();
        stops.add(stream::stop);
        player = Robolectric.buildActivity(PlayerActivity.class, new Intent()).setup();
        return player.get();
    }

    /** The settings screen's own "connection lost" toast. */
    private static String disconnected(Activity a) {
        return a.getString(R.string.http_error_411);
    }

    @Test
    public void family1CameraLostClosesTheSettingsScreenAfterTheHeartbeatMisses() throws Exception {
        Family1Camera cam = family1(true);
        startSocketService();
        DeviceSettingActivity screen = openSettings();
        // The service sets connected once it has reached this camera.
        assertNotNull(TestDevices.waitFor(10000, () -> SocketService.connected));
        // Two heartbeats answered: the first one's answer has reset the miss count.
        assertNotNull(TestDevices.waitFor(5000, () -> cam.requests.stream().filter(r -> r.contains("cmd=8113")).count() >= 2));

        cam.stop();
        // Timing starts at the moment the camera goes away.
        long lost = System.currentTimeMillis();
        // The heartbeat asks once a second and gives up after 24 unanswered asks.
        assertNotNull(TestDevices.waitFor(40000, screen::isFinishing));
        // More than 20 s must pass, which fits 24 missed one-second asks and rules out closing at
        // the first miss.
        assertTrue(System.currentTimeMillis() - lost > 20000);
        assertEquals(disconnected(screen), ShadowToast.getTextOfLatestToast());
        assertFalse(SocketService.connected);
    }

    @Test
    public void family4CameraLostClosesTheSettingsScreenOnlyWhileTheStatePollRuns() throws Exception {
        Family4Camera cam = new Family4Camera(tmp.newFolder());
        cam.start();
        stops.add(cam::stop);
        // Family 4 is reached through DeviceCommandClient.deviceAddress with sourceType 4, not
        // through HttpHelper.
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
        MediaUtils.sourceType = 4;
        startSocketService();
        DeviceSettingActivity screen = openSettings();

        // The file listing pauses the poll: a camera gone meanwhile is not counted.
        SocketService.statePaused = true;
        cam.stop();
        // A fixed 7 s pause (the probe never succeeds) while the poll is paused; the screen must
        // still be open after it.
        TestDevices.waitFor(7000, () -> false);
        assertFalse(screen.isFinishing());

        SocketService.statePaused = false;
        // Once the poll resumes, the misses count and the screen closes within 15 s.
        assertNotNull(TestDevices.waitFor(15000, screen::isFinishing));
        assertEquals(disconnected(screen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraStatusClosesTheScreenOnlyForItsClosingCodes() throws Exception {
        Family1Camera cam = family1(true);
        startSocketService();
        DeviceSettingActivity screen = openSettings();
        // listenerCount above zero shows that the service's notification socket has reached the
        // camera.
        assertNotNull(TestDevices.waitFor(10000, () -> cam.listenerCount() > 0 && SocketService.connected));

        // Codes 2 and 4 must leave the screen open through a 1.5 s pause; only code 6 closes it,
        // with the connection-lost toast.
        cam.push(2);
        cam.push(4);
        TestDevices.waitFor(1500, () -> false);
        assertFalse(screen.isFinishing());
        cam.push(6);
        assertNotNull(TestDevices.waitFor(5000, screen::isFinishing));
        assertEquals(disconnected(screen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void family1RecordingStartReachesLiveViewAsAStatus() throws Exception {
        Family1Camera cam = family1(false);
        startSocketService();
        PlayerActivity a = openPlayer();
        assertNotNull(TestDevices.waitFor(10000, () -> cam.listenerCount() > 0 && SocketService.connected));
        TestDevices.waitFor(1000, () -> false);
        // Live view starts idle because the camera is not recording.
        assertFalse(a.playing);

        // The camera's own button starts recording; only its notification tells the app.
        cam.setRecording(true);
        // The notification must set playing without setting recording, the app's own recording
        // flag.
        assertNotNull(TestDevices.waitFor(10000, () -> a.playing && !a.recording));
    }

    @Test
    public void family2EventReachesLiveViewAfterADroppedConnection() throws Exception {
        Family2Camera cam = new Family2Camera(tmp.newFolder());
        cam.start();
        stops.add(cam::stop);
        cam.setRecording(false);
        CameraApi.cameraPort = cam.port();
        CameraApi.clientIp = "127.0.0.1";
        // A port with nothing on it is given to both the service and the camera, so the camera
        // sends its events to the service's server socket.
        CameraEventThread.eventPort = TestDevices.closedPort();
        cam.eventPort = CameraEventThread.eventPort;
        MediaUtils.sourceType = 2;
        // startCommand delivers the start with flags 0 and start id 1.
        ServiceController<LuHisiMessageService> events = Robolectric.buildService(LuHisiMessageService.class).create().startCommand(0, 1);
        stops.add(() -> events.destroy());

        PlayerActivity a = openPlayer();
        // Waits until the camera has registered the phone's IP and the service's serverSocket
        // exists.
        assertNotNull(TestDevices.waitFor(10000, () -> "127.0.0.1".equals(cam.registeredIp) && events.get().serverSocket != null));
        TestDevices.waitFor(1000, () -> false);
        assertFalse(a.playing);
        // A connection dropped mid-line (reset) ends only itself, not the listener.
        try (Socket dropped = new Socket("127.0.0.1", CameraEventThread.eventPort)) {
            dropped.getOutputStream().write("{\"eventid\"".getBytes("UTF-8"));
            // Linger on with a zero timeout makes close send a TCP reset, so the service reads the
            // half line and then an error.
            dropped.setSoLinger(true, 0);
        }

        // The next real event after the reset must still reach live view.
        cam.setRecording(true);
        assertNotNull(TestDevices.waitFor(10000, () -> a.playing));
    }
}
