/*
 * Tests the family 3 CameraClient and the family 5 client inside FileListCache directly, with no
 * screen, when the camera refuses, disappears or answers. Both are singletons kept across tests,
 * so tearDown disconnects them, and their static host and port fields are set before each connect.
 * The family 5 tests wait on cache.lock and rely on the client notifying that lock when
 * connectState changes, with 5 s as the limit.
 */
package com.garretro.marubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dvr.FileListCache;
import app.dvr.ResultCallback;
import camera.link.CameraClient;

import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Family3Camera;
import standin.Family5Camera;

/** The family 3 and family 5 links when the camera refuses, is gone or answers badly. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        CameraClient.getInstance().disconnect();
        FileListCache.getInstance().client.close();
    }

    @Test
    public void family3RefusedConnectionFailsFast() throws Exception {
        CameraClient.deviceHost = "127.0.0.1";
        CameraClient.devicePort = TestDevices.closedPort();
        CameraClient client = CameraClient.getInstance();
        // createState gives the client the state whose messageQueue is checked below.
        client.createState();
        long start = System.currentTimeMillis();
        assertFalse(client.connect());
        // A refused port must fail within 2.5 s instead of running into a connect timeout.
        assertTrue(System.currentTimeMillis() - start < 2500);
        // A frame sent without a link is kept back, not thrown.
        client.requestSettings();
        assertEquals(1, client.state.messageQueue.size());
    }

    @Test
    public void family3DeviceInfoAndSettingsComeFromTheDetector() throws Exception {
        Family3Camera cam = new Family3Camera(tmp.newFolder());
        CameraClient.deviceHost = "127.0.0.1";
        CameraClient.devicePort = cam.start();
        try {
            CameraClient client = CameraClient.getInstance();
            client.createState();
            assertTrue(client.connect());
            assertEquals(cam.info, client.requestDeviceInfo());
            // The one-element array lets the anonymous listener hand back the settings map, and it
            // also serves as the monitor the test waits on.
            final HashMap[] got = new HashMap[1];
            client.listener = new camera.link.StatusListener() {
                public void onProgress(long current, long total) { }
                public void onMessage(String message) { }
                public void onComplete() { }
                public void onSettingsReceived(HashMap settings) {
                    synchronized (got) {
                        got[0] = settings;
                        got.notifyAll();
                    }
                }
            };
            // Setting 9 at index 3 on the camera must come back under g_wifi_radar_speed_limit,
            // among 13 settings.
            cam.settings[3] = 9;
            // The request is sent while the monitor is held, so the listener's notifyAll cannot
            // run before wait releases it; the wait gives up after 3 s.
            synchronized (got) {
                client.requestSettings();
                got.wait(3000);
            }
            assertEquals(13, got[0].size());
            assertEquals(9, got[0].get("g_wifi_radar_speed_limit"));
            // The detector's refusal (status 1) reads as -2, its acceptance as 0.
            assertEquals(-2, client.sendWithSubcommand((byte) 0x66, (short) 0x2000, (short) 1, new byte[0]));
            // Subcommand 0x1001 with value 3 is accepted and lands in the camera's settings[0].
            assertEquals(0, client.sendWithSubcommand((byte) 0x66, (short) 0x1001, (short) 3, new byte[0]));
            assertEquals(3, cam.settings[0]);
        } finally {
            // The listener is removed because the singleton outlives this test.
            client().listener = null;
            cam.stop();
        }
    }

    private static CameraClient client() {
        return CameraClient.getInstance();
    }

    @Test
    public void family5RequestWithoutLinkAnswersMinusOne() throws Exception {
        ResultCallback result = new ResultCallback(0);
        FileListCache.getInstance().client.tryToRecordVideo(true, result);
        long end = System.currentTimeMillis() + 3000;
        while (result.code == null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(Integer.valueOf(-1), result.code);
    }

    @Test
    public void family5LostLinkDropsTheConnectState() throws Exception {
        Family5Camera cam = new Family5Camera(tmp.newFolder());
        FileListCache.deviceHost = "127.0.0.1";
        FileListCache.devicePort = cam.start();
        FileListCache cache = FileListCache.getInstance();
        synchronized (cache.lock) {
            // connectState 1 is set under the lock before create, and notify needs the lock, so
            // the wake-up after connecting cannot come before wait.
            cache.connectState = 1;
            cache.client.create(FileListCache.deviceHost, FileListCache.devicePort);
            cache.lock.wait(5000);
        }
        // After connecting, the cache reads the camera: connected (2), recording (1) and a card
        // total of "30436".
        assertEquals(2, cache.connectState);
        assertEquals(1, cache.recordState);
        assertEquals("30436", cache.sdInfo.get("total"));

        synchronized (cache.lock) {
            // The camera is stopped while the lock is held, so the client's notify on losing the
            // link can only come after wait has begun.
            cam.stop();
            cache.lock.wait(5000);
        }
        // A lost link sets connectState back to 0 and recordState to -1.
        assertEquals(0, cache.connectState);
        assertEquals(-1, cache.recordState);
        assertFalse(cache.client.isConnected());
    }

    @Test
    public void family5RefusedConnectionWakesTheWaiterAtOnce() throws Exception {
        FileListCache cache = FileListCache.getInstance();
        long start = System.currentTimeMillis();
        synchronized (cache.lock) {
            cache.connectState = 1;
            cache.client.create("127.0.0.1", TestDevices.closedPort());
            cache.lock.wait(5000);
        }
        // A refused connect must wake the waiter well within the 5 s limit, with connectState back
        // at 0.
        assertEquals(0, cache.connectState);
        assertTrue(System.currentTimeMillis() - start < 2500);
    }
}
