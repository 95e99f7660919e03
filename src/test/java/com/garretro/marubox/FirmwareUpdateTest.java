/*
 * Drives the firmware screen end to end under Robolectric. setUp writes a release tree on disk and
 * serves it through UpdateServer, points FirmwareUpdateWorker at it, and saves a current device
 * SSID, version and type in preferences. Each test then opens DeviceFWUpdate through the menu and
 * watches its views and dialogs. The helpers share the menu, the screen, the server and the
 * stopCamera hook, and open must run before checked or dialog because both read fw. Checks,
 * downloads and uploads finish off the main thread, so tests poll with waitFor and join updateTask
 * before reading files.
 */
package com.garretro.marubox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.garretro.marubox.activity.DeviceFWUpdate;
import com.garretro.marubox.activity.FirmwareUpdateWorker;
import com.garretro.marubox.activity.MainMenuActivity;

import app.http.HttpHelper;
import app.http.MediaUtils;
import camera.link.CameraClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Family1Camera;
import standin.Family3Camera;
import standin.UpdateServer;

/**
 * The menu's device-info button opens the firmware screen, which checks the update
 * server stand-in, downloads the package into workDir and uploads it to a camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Gives each test a fresh directory for the release tree and the camera upload folders,
     * removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainMenuActivity menu;
    private DeviceFWUpdate fw;
    private UpdateServer server;
    /**
     * Starts as a no-op so tearDown can always run it; camera tests replace it with that camera's
     * stop.
     */
    private Runnable stopCamera = () -> { };
    /**
     * Random bytes for the newest RS06 package, so a byte-for-byte compare against it cannot pass
     * by chance.
     */
    private final byte[] firmware = new byte[30000];

    @Before
    public void setUp() throws Exception {
        TestDevices.closeAll();
        // The fixed seed 7 makes the firmware identical on every run.
        new Random(7).nextBytes(firmware);
        File releases = tmp.newFolder();
        // Releases are laid out as model/version/file. RS06 has 1.0 and 1.1, so a device at
        // RS06_1.0 sees 1.1 as newer. RS07 has only 2.0, so an RS07_2.0 device is already at the
        // latest.
        write(new File(releases, "RS06/1.0/FW96.bin"), new byte[10]);
        write(new File(releases, "RS06/1.1/FW96.bin"), firmware);
        // This text is what progressView shows after a check, and it must not end up unpacked into
        // workDir.
        write(new File(releases, "RS06/1.1/notes.txt"), "Faster start".getBytes("UTF-8"));
        write(new File(releases, "RS07/2.0/FW97.bin"), new byte[10]);
        server = new UpdateServer(releases);
        server.start();
        // A static field that the screen reads, so it is set before any screen opens.
        FirmwareUpdateWorker.updateServer = server.url();
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        MediaUtils.putPreference(menu, "curDeviceSSID", "CAM-1");
        // The saved RS06_1.0 is shown split at the underscore, as model RS06 and version 1.0.
        MediaUtils.putPreference(menu, "curDeviceVersion", "RS06_1.0");
        // Type "1" selects the upload path that Family1Camera answers; the Family3 test overrides
        // it with "3".
        MediaUtils.putPreference(menu, "lastDeviceType", "1");
    }

    @After
    public void tearDown() {
        server.stop();
        stopCamera.run();
        CameraClient.getInstance().disconnect();
        // CameraClient is one instance shared by all tests, so its connection and listener are
        // cleared to keep this screen from getting later callbacks.
        CameraClient.getInstance().listener = null;
    }

    private static void write(File f, byte[] bytes) throws Exception {
        // Creates the model/version folders, so callers can pass nested paths.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        // Polls for up to 30 s. A null or false result means the probe never held, which the
        // callers' assertions then reject.
        return TestDevices.waitFor(30000, probe);
    }

    /** Taps the menu's device-info button and opens the screen it starts. */
    private void open() throws Exception {
        menu.findViewById(R.id.btnDeviceInfo).performClick();
        // In Robolectric the click only records the intent. The screen is built from that intent
        // so it gets the same extras the menu sends.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(DeviceFWUpdate.class.getName(), next.getComponent().getClassName());
        // setup runs create through resume, which is what starts the version check.
        fw = Robolectric.buildActivity(DeviceFWUpdate.class, next).setup().get();
    }

    private String text(TextView view) {
        return view.getText().toString();
    }

    /** Waits until the version check answered (the wait dialog is gone). */
    private void checked() throws Exception {
        // Both conditions are needed. The wait dialog is not yet showing before the check begins,
        // so !isShowing alone could pass before any request reached the server.
        assertTrue(waitFor(() -> server.checks > 0 && !fw.progressDialog.isShowing()));
    }

    private AlertDialog dialog(int message) throws Exception {
        String wanted = fw.getString(message);
        return waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs stay in the shown list after they close, so isShowing skips an earlier
                // one with the same message.
                if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                        && wanted.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                    return (AlertDialog) d;
                }
            }
            // Returning null makes waitFor keep polling.
            return null;
        });
    }

    /** The package a download leaves: unzipped into workDir under the package's name. */
    private File[] downloaded() throws Exception {
        // Writes what a finished download leaves, so install tests skip the network download.
        // FW96.bin equals the served firmware, and FW96B.bin is 5000 zero bytes.
        File a = new File(MediaUtils.workDir, "RS06_1.1/FW96.bin");
        File b = new File(MediaUtils.workDir, "RS06_1.1/FW96B.bin");
        write(a, firmware);
        write(b, new byte[5000]);
        return new File[] {a, b};
    }

    @Test
    public void showsSavedSsidModelAndVersion() throws Exception {
        // No server is set, so no check can replace the shown version before it is read.
        FirmwareUpdateWorker.updateServer = "";
        open();
        assertEquals("CAM-1", text(fw.findViewById(R.id.ssidView)));
        assertEquals("RS06", text(fw.modelView));
        assertEquals("1.0", text(fw.versionView));
    }

    @Test
    public void checkShowsTheNewerVersionAndItsSize() throws Exception {
        open();
        checked();
        assertEquals("RS06", server.lastModel);
        assertEquals("1.0", server.lastVersion);
        // After the check, versionView shows the offered version instead of the saved one.
        assertEquals("1.1", text(fw.versionView));
        assertEquals("Faster start", text(fw.progressView));
        assertTrue(fw.packageSize > firmware.length);
        // Uses the same pattern and divisor as the label, so the check does not depend on the
        // exact package size.
        assertEquals(new DecimalFormat("######0.00").format(fw.packageSize / 1048576) + "Mb", text(fw.infoView));
        assertEquals(fw.getString(R.string.fw_new_version), text(fw.tipView));
        assertEquals(fw.getString(R.string.fw_download), text(fw.progressButton));
    }

    @Test
    public void checkOutcomesForLatestUnknownModelAndUnreachableServer() throws Exception {
        // Nothing listens on closedPort, so the check fails with the network-error dialog.
        FirmwareUpdateWorker.updateServer = "http://127.0.0.1:" + TestDevices.closedPort() + "/";
        open();
        assertNotNull(dialog(R.string.fw_network_error));
        // The button asks again, now of a server that answers.
        FirmwareUpdateWorker.updateServer = server.url();
        // The same button retries the check, and it picks up the updateServer value in force at
        // click time.
        fw.progressButton.performClick();
        assertTrue(waitFor(() -> "1.1".equals(text(fw.versionView))));

        // Each open builds a new screen from the current preferences, so changing the saved
        // version first tests another outcome.
        MediaUtils.putPreference(menu, "curDeviceVersion", "RS07_2.0");
        open();
        checked();
        assertEquals(fw.getString(R.string.fw_latest), text(fw.tipView));

        // The server has no XX01 folder, so the tip says there is no information and versionView
        // keeps the saved 1.0.
        MediaUtils.putPreference(menu, "curDeviceVersion", "XX01_1.0");
        open();
        assertTrue(waitFor(() -> fw.getString(R.string.fw_no_information).equals(text(fw.tipView))));
        assertEquals("1.0", text(fw.versionView));
    }

    @Test
    public void downloadFillsTheButtonAndUnzipsIntoWorkDir() throws Exception {
        open();
        checked();
        fw.progressButton.performClick();
        // Progress 100 marks the download done, but unpacking and the ready dialog come after it.
        // The test joins updateTask and idles the main looper before it reads files.
        assertTrue(waitFor(() -> fw.progressButton.getProgress() == 100));
        fw.updateTask.join(10000);
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(firmware, Files.readAllBytes(new File(MediaUtils.workDir, "RS06_1.1/FW96.bin").toPath()));
        // Only the .bin files are unpacked; notes.txt stays out of workDir.
        assertFalse(new File(MediaUtils.workDir, "RS06_1.1/notes.txt").exists());
        assertNotNull(dialog(R.string.fw_package_ready));
        assertEquals(fw.getString(R.string.fw_install), text(fw.progressButton));
        // Once the download ends, leaving the screen no longer asks first.
        assertFalse(fw.confirmExit);
    }

    @Test
    public void updateUploadsTheFilesToAFamily1Camera() throws Exception {
        // The files exist before open, so the screen offers install instead of download.
        File[] files = downloaded();
        Family1Camera cam = new Family1Camera(tmp.newFolder());
        cam.start();
        stopCamera = cam::stop;
        // Set before open, because the screen takes the upload address when it opens.
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
        open();
        checked();
        assertEquals(fw.getString(R.string.fw_install), text(fw.progressButton));
        fw.progressButton.performClick();
        assertTrue(waitFor(() -> fw.getString(R.string.fw_installing).equals(text(fw.tipView))));
        assertTrue(waitFor(() -> fw.progressButton.getProgress() == 100));
        // One upload per file in the package folder: FW96.bin and FW96B.bin.
        assertEquals(2, cam.uploads.size());
        for (File f : files) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(cam.uploadDir, f.getName()).toPath()));
        }
        // UPLOADVersion records the version just sent.
        assertEquals("1.1", MediaUtils.getPreference(menu, "UPLOADVersion"));
        // The finish step forgets the old version, so the menu asks the camera again.
        assertTrue(waitFor(() -> "".equals(MediaUtils.getPreference(menu, "curDeviceVersion"))));
    }

    @Test
    public void updateSendsTheFilesToAFamily3DetectorInFrames() throws Exception {
        File[] files = downloaded();
        File kept = tmp.newFolder();
        Family3Camera cam = new Family3Camera(kept);
        // This camera is reached through CameraClient on the port that cam.start returns, not
        // through HttpHelper.
        CameraClient.devicePort = cam.start();
        stopCamera = cam::stop;
        MediaUtils.putPreference(menu, "lastDeviceType", "3");
        open();
        checked();
        fw.progressButton.performClick();
        assertTrue(waitFor(() -> fw.getString(R.string.fw_installing).equals(text(fw.tipView))));
        // By the time the installing tip shows, all the files have been sent, so progress already
        // reads 100.
        assertEquals(100, fw.progressButton.getProgress());
        assertEquals(2, cam.installed.size());
        for (File f : files) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(kept, f.getName()).toPath()));
        }
        // cam.received holds values that pack one part into the high 16 bits; the test requires
        // the one built from 0x66 and 0x5103.
        assertTrue(cam.received.contains((0x66 << 16) | 0x5103));
    }

    @Test
    public void unreachableCameraShowsHelpAndAFailedUploadSaysSo() throws Exception {
        downloaded();
        open();
        checked();
        // No camera answers at the address, so installing shows the camera-not-found help.
        fw.progressButton.performClick();
        assertNotNull(dialog(R.string.camera_not_found));

        // The camera answers now, but the upload address taken when the screen opened does not.
        Family1Camera cam = new Family1Camera(tmp.newFolder());
        cam.start();
        stopCamera = cam::stop;
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
        // The retry still uses the address taken at open. The upload fails, nothing reaches cam,
        // and progress falls back to 0.
        fw.progressButton.performClick();
        assertNotNull(dialog(R.string.fw_upload_failed));
        assertTrue(cam.uploads.isEmpty());
        assertEquals(0, fw.progressButton.getProgress());
    }

    @Test
    public void helpLinkAndLeavingDuringADownloadAsksFirst() throws Exception {
        open();
        checked();
        // The help link opens the same help dialog that an unreachable camera does.
        fw.helpLinkView.performClick();
        assertNotNull(dialog(R.string.camera_not_found));

        // The latch holds the server's reply until countDown, so the download is still running
        // while the back press is tested.
        server.hold = new CountDownLatch(1);
        fw.progressButton.performClick();
        // confirmExit turns true once the download starts, and that is what makes back ask first.
        assertTrue(waitFor(() -> fw.confirmExit));
        fw.onBackPressed();
        AlertDialog ask = dialog(R.string.fw_exit_confirm);
        assertFalse(fw.isFinishing());
        // The negative button is the one that leaves: it finishes the screen and marks the
        // download cancelled.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(fw.isFinishing());
        assertTrue(fw.downloadCancelled);
        // Releases the held reply so the cancelled task can end; join and isAlive prove its thread
        // stopped.
        server.hold.countDown();
        fw.updateTask.join(10000);
        assertFalse(fw.updateTask.isAlive());
    }
}
