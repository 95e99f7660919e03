/*
 * Drives MainMenuActivity's buttons and checks which camera family the menu detects, which screen
 * it opens next and which preferences it saves. Each test starts one local camera server and
 * points that family's static address or port at it. For families 2, 3 and 5 the test first saves
 * lastDeviceType; families 1 and 4 are found with nothing saved. started() and waitFor poll for up
 * to 20 s so that detection can finish. tearDown stops the server and disconnects the family 3 and
 * 5 singleton clients, whose links otherwise outlive a test.
 */
package com.garretro.marubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garretro.marubox.activity.DeviceFWUpdate;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.DownLoadFileActivity;
import com.garretro.marubox.activity.LuRootSettingActivity;
import com.garretro.marubox.activity.MainMenuActivity;
import com.garretro.marubox.activity.PlayerActivity;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.dvr.FileListCache;
import app.http.HttpHelper;
import app.http.MediaUtils;
import camera.link.CameraClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Family1Camera;
import standin.Family2Camera;
import standin.Family3Camera;
import standin.Family4Camera;
import standin.Family5Camera;

/**
 * A menu button detects the camera against each family's stand-in (families 2,
 * 3 and 5 from the saved lastDeviceType, 1 and 4 as a fresh install finds them) and opens its
 * screen; with no camera the notice shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDetectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainMenuActivity menu;
    /**
     * A no-op at first, so tearDown can call it in tests that start no camera.
     */
    private Runnable stop = () -> { };

    @Before
    public void setUp() throws Exception {
        // Servers left by earlier tests are closed before the menu is built, so detection cannot
        // find them.
        TestDevices.closeAll();
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Family 2's address comes from the Wi-Fi gateway: the phone is 127.0.0.5.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        // Both the activity's WifiManager and the application context's WifiManager get the same
        // info, so either lookup sees 127.0.0.5.
        shadowOf((WifiManager) menu.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((WifiManager) menu.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        stop.run();
        // Both clients are singletons that keep their links; disconnecting them and setting
        // sourceType back to 0 keeps the next test from starting connected.
        CameraClient.getInstance().disconnect();
        FileListCache.getInstance().client.close();
        MediaUtils.sourceType = 0;
    }

    /**
     * Writes each named file as 2048 zero bytes and creates parent folders for names like
     * Normal/A.MP4; with no names it returns an empty folder, which serves as an empty card.
     */
    private File media(String... names) throws Exception {
        File dir = tmp.newFolder();
        for (String name : names) {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[2048]);
            }
        }
        return dir;
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
    }

    /** Idles the main looper until the menu starts a screen (or 20 s pass). */
    private Intent started() throws Exception {
        // getNextStartedActivity is null until a screen starts, so waitFor keeps polling until
        // then.
        return waitFor(() -> shadowOf(menu).getNextStartedActivity());
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        // Every wait in this class shares the 20 s limit.
        return TestDevices.waitFor(20000, probe);
    }

    private String pref(String key) {
        return MediaUtils.getPreference(menu, key);
    }

    @Test
    public void noCameraShowsTheNotice() throws Exception {
        // With nothing listening, the button must show the camera-not-found dialog, start no
        // screen and leave sourceType at 0.
        click(R.id.btnSyncTime);
        AlertDialog notice = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(notice);
        assertEquals(menu.getString(R.string.camera_not_found), shadowOf(notice).getMessage().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(0, MediaUtils.sourceType);
    }

    @Test
    public void fileListStopsAFamily1CameraFoundOnAFreshInstall() throws Exception {
        Family1Camera cam = new Family1Camera(media("Normal/A.MP4"));
        cam.start();
        stop = cam::stop;
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
        // The camera records at first, so the check that follows shows that opening the file list
        // stopped it.
        cam.setRecording(true);

        click(R.id.btnReboot);
        Intent next = started();
        assertEquals(DownLoadFileActivity.class.getName(), next.getComponent().getClassName());
        // isRecord carries the recording state the camera had before detection stopped it.
        assertTrue(next.getBooleanExtra("isRecord", false));
        assertFalse(cam.isRecording());
        // With nothing saved beforehand, family 1 is found and its type, SSID and version are
        // saved, with supportGPS "1".
        assertEquals("1", pref("lastDeviceType"));
        assertEquals(cam.ssid, pref("curDeviceSSID"));
        assertEquals(cam.version, pref("curDeviceVersion"));
        assertEquals("1", pref("supportGPS"));
    }

    @Test
    public void deviceInfoDetectsFamily2ThenOpensAtOnce() throws Exception {
        Family2Camera cam = new Family2Camera(media());
        cam.start();
        stop = cam::stop;
        CameraApi.cameraPort = cam.port();
        MediaUtils.putPreference(menu, "lastDeviceType", "2");

        click(R.id.btnDeviceInfo);
        assertEquals(DeviceFWUpdate.class.getName(), started().getComponent().getClassName());
        assertEquals("2", pref("lastDeviceType"));
        assertEquals(cam.ssid, pref("curDeviceSSID"));
        assertEquals(cam.softVersion, pref("curDeviceVersion"));
        assertEquals("127.0.0.1", CameraApi.cameraIp);

        // With SSID and version saved, the screen opens without asking any camera.
        cam.stop();
        // sourceType is cleared as well, so only the saved SSID and version can let the screen
        // open. The next started activity is read at once, with no wait, which shows that no
        // camera exchange was needed.
        MediaUtils.sourceType = 0;
        click(R.id.btnDeviceInfo);
        Intent direct = shadowOf(menu).getNextStartedActivity();
        assertEquals(DeviceFWUpdate.class.getName(), direct.getComponent().getClassName());
    }

    @Test
    public void settingsOfAFamily3DetectorOpenItsOwnScreen() throws Exception {
        Family3Camera cam = new Family3Camera(tmp.newFolder());
        // start returns the server's port, which becomes CameraClient.devicePort.
        CameraClient.devicePort = cam.start();
        stop = cam::stop;
        MediaUtils.putPreference(menu, "lastDeviceType", "3");

        click(R.id.btnSyncTime);
        assertEquals(LuRootSettingActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("3", pref("lastDeviceType"));
        // Family 3 saves cam.info as the SSID and cam.name as the version, and saves supportGPS as
        // "0".
        assertEquals(cam.info, pref("curDeviceSSID"));
        assertEquals(cam.name, pref("curDeviceVersion"));
        assertEquals("0", pref("supportGPS"));
    }

    @Test
    public void settingsFindAFamily4CameraAfterFamily1Fails() throws Exception {
        Family4Camera cam = new Family4Camera(media("Normal/A.MP4"));
        cam.start();
        stop = cam::stop;
        // No type is saved and no family 1 server listens, so detection must fall through to
        // family 4 at this address.
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();

        click(R.id.btnSyncTime);
        assertEquals(DeviceSettingActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("4", pref("lastDeviceType"));
        // The saved version must equal what the client reads from the camera now.
        assertEquals(DeviceCommandClient.getVersion(), pref("curDeviceVersion"));
    }

    @Test
    public void liveViewDetectsFamily5AndSetsItsClock() throws Exception {
        Family5Camera cam = new Family5Camera(media("A.mp4"));
        // Family 5 uses two ports: the device port returned by start and a separate file port.
        FileListCache.devicePort = cam.start();
        FileListCache.filePort = cam.filePort();
        stop = cam::stop;
        MediaUtils.putPreference(menu, "lastDeviceType", "5");

        click(R.id.btnCameraSettings);
        assertEquals(PlayerActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("5", pref("lastDeviceType"));
        assertEquals(cam.ssid, pref("curDeviceSSID"));
        assertEquals(cam.version, pref("curDeviceVersion"));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Only the yyyyMMdd day prefix of the camera's date is compared, so the seconds that
        // detection takes do not matter.
        assertNotNull(waitFor(() -> cam.get("DATE_TIME", "date").startsWith(today)));
    }

    @Test
    public void family5DetectionWaitsForTheAccessAnswerPastTheAnswerToAnotherRequest() throws Exception {
        Family5Camera cam = new Family5Camera(media("A.mp4"));
        // The camera holds back its answer to PUT APP_ACCESS until another answer has gone out.
        cam.accessAnswerLate = true;
        FileListCache.devicePort = cam.start();
        FileListCache.filePort = cam.filePort();
        stop = cam::stop;
        MediaUtils.putPreference(menu, "lastDeviceType", "5");

        click(R.id.btnReboot);
        assertNotNull(waitFor(() -> cam.requests.contains("PUT APP_ACCESS")));
        // Its answer reaches the app first; the held access answer follows it.
        FileListCache.getInstance().invalidate("BAT_STATUS");
        Intent next = started();
        assertNotNull("the detection took another answer for the access answer", next);
        assertEquals(DownLoadFileActivity.class.getName(), next.getComponent().getClassName());
        // Detection succeeded and then stopped recording before the file list opened.
        assertFalse(cam.isRecording());
    }

    @Test
    public void fileListOfAFamily5CameraWithoutCardShowsNoCardDialog() throws Exception {
        Family5Camera cam = new Family5Camera(media());
        // With no card, the file-list button must show the no-SD-card dialog, start nothing, set
        // sourceType back to 0 and leave the camera recording.
        cam.cardIn = false;
        FileListCache.devicePort = cam.start();
        stop = cam::stop;
        MediaUtils.putPreference(menu, "lastDeviceType", "5");

        click(R.id.btnReboot);
        AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(dialog);
        assertEquals(menu.getString(R.string.no_sd_card), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(0, MediaUtils.sourceType);
        assertTrue(cam.isRecording());
    }
}
