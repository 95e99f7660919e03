/*
 * Drives DeviceSettingActivity and its picker screens under Robolectric against cameras of
 * families 1, 2, 4 and 5 that listen on a local port, then checks both what the screen shows and
 * what the camera received. Each family helper starts one camera, points the matching static
 * client setting at its port, sets MediaUtils.sourceType and stores the camera's stop in stop. A
 * test then calls open to build the screen and wait for its first values, and acts on it through
 * picker, choose and confirm. Because these settings are static, tearDown stops the camera and
 * resets sourceType so no test inherits another's family.
 */
package com.garretro.marubox.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.marubox.R;
import com.garretro.marubox.TestDevices;
import com.garretro.marubox.activity.DeviceHighSettingGsensor;
import com.garretro.marubox.activity.DevicePhotoResolution;
import com.garretro.marubox.activity.DeviceRecordCycle;
import com.garretro.marubox.activity.DeviceRecordResolution;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.MainMenuActivity;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.dvr.FileListCache;
import app.http.HttpHelper;
import app.http.MediaUtils;

import java.io.File;
import java.io.RandomAccessFile;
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
import org.robolectric.shadows.ShadowToast;

import standin.Family1Camera;
import standin.Family2Camera;
import standin.Family4Camera;
import standin.Family5Camera;

/**
 * The camera settings screen and its pickers against the family stand-ins. The camera
 * counts as detected (MediaUtils.sourceType) for families 1, 2 and 4; family 5 is detected from the
 * menu, since its screen needs the link detection opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * Each camera is built on a fresh folder from this rule, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts as a no-op so tearDown can run it even in a test that starts no camera; each family
     * helper replaces it with its own camera's stop.
     */
    private Runnable stop = () -> { };
    /**
     * Set by the last open call; text, picker and confirm all read it, so they need open to have
     * run first.
     */
    private DeviceSettingActivity screen;

    @Before
    public void setUp() throws Exception {
        // Called before this test creates any camera, so it cannot touch the devices this test
        // uses.
        TestDevices.closeAll();
    }

    @After
    public void tearDown() {
        stop.run();
        // Closed after every test, since the family 5 test points FileListCache at its camera's
        // ports through static fields.
        FileListCache.getInstance().client.close();
        // sourceType is static; putting it back to 0 keeps one test's family from reaching the
        // next.
        MediaUtils.sourceType = 0;
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        // Every wait in this class goes through here, so all of them share the one limit passed to
        // TestDevices.waitFor.
        return TestDevices.waitFor(15000, probe);
    }

    private Family1Camera family1() throws Exception {
        Family1Camera cam = new Family1Camera(tmp.newFolder());
        cam.start();
        stop = cam::stop;
        // Family 1 is reached through HttpHelper, which takes host and port as one string.
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
        MediaUtils.sourceType = 1;
        return cam;
    }

    private Family2Camera family2() throws Exception {
        Family2Camera cam = new Family2Camera(tmp.newFolder());
        cam.start();
        stop = cam::stop;
        // Family 2 is reached through CameraApi, and only its port is set here.
        CameraApi.cameraPort = cam.port();
        MediaUtils.sourceType = 2;
        return cam;
    }

    private Family4Camera family4() throws Exception {
        return family4(tmp.newFolder());
    }

    /**
     * Takes the media folder so a test can put files on the card before the camera starts, as the
     * format test does.
     */
    private Family4Camera family4(File media) throws Exception {
        Family4Camera cam = new Family4Camera(media);
        cam.start();
        stop = cam::stop;
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
        MediaUtils.sourceType = 4;
        return cam;
    }

    /** Opens the settings screen as the menu does and waits until the camera's values show. */
    private DeviceSettingActivity open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        // The sum of the two lengths is above 0 once either the G-sensor or the loop text has
        // arrived, so the wait ends when the version and one of those show; other fields may still
        // be loading, which is why the family 5 test also waits for storage.
        assertNotNull(waitFor(() -> screen.versionText.getText().length() > 0
                && screen.gsensorText.getText().length() + screen.recordCycleText.getText().length() > 0));
        return screen;
    }

    private DeviceSettingActivity open() throws Exception {
        return open(new Intent());
    }

    private String text(int id) {
        // Resolves a string resource, so assertions follow the app's own text rather than fixed
        // words.
        return screen.getString(id);
    }

    /** Clicks a row of the settings screen and opens the picker it starts. */
    private <T extends Activity> T picker(int row, Class<T> type) {
        screen.findViewById(row).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the picker is built from it, carrying any extras the screen put in.
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Checking the class first makes a click on the wrong row fail here rather than at the
        // build.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void choose(Activity picker, int listId, int position) {
        ListView list = picker.findViewById(listId);
        // Passes no row view and uses the position as the id, so the list's listener receives a
        // null view.
        list.performItemClick(null, position, position);
    }

    private AlertDialog confirm(int button) {
        screen.findViewById(button).performClick();
        // Takes the newest dialog Robolectric has seen; assertNotNull fails if the button showed
        // none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void family1ShowsItsSettings() throws Exception {
        Family1Camera cam = family1();
        open();
        assertEquals(cam.version, screen.versionText.getText().toString());
        assertEquals(text(R.string.level_middle), screen.gsensorText.getText().toString());
        assertEquals(text(R.string.cycle_3min), screen.recordCycleText.getText().toString());
        assertEquals("32768M", screen.storageText.getText().toString());
        assertTrue(screen.hdrButton.isSelected());
        assertTrue(screen.audioButton.isSelected());
        assertFalse(screen.motionDetectionButton.isSelected());
        // The app version row comes from the installed app, not from the camera.
        assertEquals(MediaUtils.getAppVersionName(screen), ((TextView) screen.findViewById(R.id.apk_version_id)).getText().toString());
    }

    @Test
    public void family2ShowsItsSettings() throws Exception {
        Family2Camera cam = family2();
        // WDR is set before open so the screen's first read sees it; a value of 1 is what turns
        // the HDR switch on here.
        cam.camParams.put("WDR", "1");
        open();
        assertEquals(cam.softVersion, screen.versionText.getText().toString());
        assertEquals(text(R.string.level_middle), screen.gsensorText.getText().toString());
        // Family 2 shows the loop length as a number plus a unit, not the cycle_3min text that
        // families 1 and 4 use.
        assertEquals("3 " + text(R.string.unit_minutes), screen.recordCycleText.getText().toString());
        assertEquals("30000M", screen.storageText.getText().toString());
        assertTrue(screen.hdrButton.isSelected());
    }

    @Test
    public void family4ShowsItsSettings() throws Exception {
        Family4Camera cam = family4();
        // MTD and the recording state are set before open so the first read sees them.
        cam.props.put("Camera.Menu.MTD", "ON");
        cam.setRecording(false);
        open();
        assertEquals("CFG_V4.0.2", screen.versionText.getText().toString());
        assertEquals(text(R.string.level_middle), screen.gsensorText.getText().toString());
        assertEquals(text(R.string.cycle_3min), screen.recordCycleText.getText().toString());
        assertTrue(screen.motionDetectionButton.isSelected());
        // The audio switch shows recording with audio, not whether the camera records.
        assertTrue(screen.audioButton.isSelected());
        assertFalse(screen.hdrButton.isSelected());
        assertEquals("60000M", screen.storageText.getText().toString());
    }

    @Test
    public void family5ShowsItsSettingsFromTheMenu() throws Exception {
        Family5Camera cam = new Family5Camera(tmp.newFolder());
        // start returns the device port, and the file port is read after it; FileListCache takes
        // both through static fields.
        FileListCache.devicePort = cam.start();
        FileListCache.filePort = cam.filePort();
        stop = cam::stop;
        // mic 0 is expected to show as audio off, and cyc 5 as the 5-minute cycle below.
        cam.put("VIDEO_MIC", "mic", "0");
        cam.put("VIDEO_LOOP", "cyc", "5");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        MediaUtils.putPreference(menu, "lastDeviceType", "5");
        menu.findViewById(R.id.btnSyncTime).performClick();
        // The settings screen may not be started by the time the click returns, so the intent is
        // polled with waitFor rather than read once.
        Intent next = waitFor(() -> shadowOf(menu).getNextStartedActivity());
        assertEquals(DeviceSettingActivity.class.getName(), next.getComponent().getClassName());

        open(next);
        // open waits only for the version and one of the loop or G-sensor texts, so storage, shown
        // as totalMb followed by M, is awaited separately.
        assertNotNull(waitFor(() -> screen.storageText.getText().toString().equals(cam.totalMb + "M")));
        assertEquals(cam.version, screen.versionText.getText().toString());
        assertEquals(text(R.string.level_middle), screen.gsensorText.getText().toString());
        assertEquals(text(R.string.cycle_5min), screen.recordCycleText.getText().toString());
        assertFalse(screen.audioButton.isSelected());
    }

    @Test
    public void gsensorPickerSetsTheLevel() throws Exception {
        Family4Camera cam = family4();
        open();
        DeviceHighSettingGsensor picker = picker(R.id.gsenor_layout, DeviceHighSettingGsensor.class);
        // In this picker, position 3 is the level the camera stores as High.
        choose(picker, R.id.listView, 3);
        assertNotNull(waitFor(() -> "High".equals(cam.props.get("Camera.Menu.GSensor"))));
        // The picker closes itself after the setting is sent; waiting for isFinishing proves that
        // it did.
        assertNotNull(waitFor(picker::isFinishing));
    }

    @Test
    public void loopPickerSendsTheCamerasOwnValue() throws Exception {
        Family2Camera cam = family2();
        open();
        DeviceRecordCycle picker = picker(R.id.record_cycle, DeviceRecordCycle.class);
        // Position 2 makes the camera receive its own 5MIN string for Rec_Split_Time, not a number
        // of minutes.
        choose(picker, R.id.listView, 2);
        assertNotNull(waitFor(() -> "5MIN".equals(cam.camParams.get("Rec_Split_Time"))));
        assertNotNull(waitFor(picker::isFinishing));
    }

    @Test
    public void photoPickerSetsTheSize() throws Exception {
        Family1Camera cam = family1();
        open();
        DevicePhotoResolution picker = picker(R.id.photo_resolution, DevicePhotoResolution.class);
        choose(picker, R.id.listView, 3);
        // Integer.valueOf(3).equals avoids a null pointer while setting 1002 is still unset.
        assertNotNull(waitFor(() -> Integer.valueOf(3).equals(cam.settings.get(1002))));
        assertNotNull(waitFor(picker::isFinishing));
    }

    @Test
    public void resolutionPickerShowsTheResult() throws Exception {
        Family1Camera cam = family1();
        open();
        DeviceRecordResolution picker = picker(R.id.record_resolution, DeviceRecordResolution.class);
        // This picker's list has the id record_list, not listView.
        choose(picker, R.id.record_list, 1);
        // Checked right after the click with no wait, so the progress dialog must already show
        // when the click returns.
        assertTrue(picker.progressDialog.isShowing());
        assertNotNull(waitFor(picker::isFinishing));
        // Once the picker has finished, setting 2002 must hold 1, a success toast must have shown
        // and the progress dialog must be gone.
        assertEquals(Integer.valueOf(1), cam.settings.get(2002));
        assertEquals(text(R.string.setting_succeeded), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.progressDialog.isShowing());
    }

    @Test
    public void audioSwitchTurnsAudioOff() throws Exception {
        Family4Camera cam = family4();
        open();
        screen.audioButton.performClick();
        // One probe covers both the camera value and the switch state, so it passes only when the
        // camera holds OFF and the screen has deselected the switch.
        assertNotNull(waitFor(() -> "OFF".equals(cam.props.get("Camera.Menu.RecordWithAudio"))
                && !screen.audioButton.isSelected()));
        assertEquals(text(R.string.setting_succeeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSwitchShowsTheFailureAndKeepsItsState() throws Exception {
        Family4Camera cam = family4();
        // Makes the camera refuse MTD, so the switch's request fails.
        cam.refused.add("MTD");
        open();
        screen.motionDetectionButton.performClick();
        assertNotNull(waitFor(() -> text(R.string.setting_failed).equals(ShadowToast.getTextOfLatestToast())));
        // The switch stays off and the camera keeps OFF, its value when MTD was never set.
        assertFalse(screen.motionDetectionButton.isSelected());
        assertEquals("OFF", cam.props.get("Camera.Menu.MTD"));
    }

    @Test
    public void formatAsksFirstThenShowsTheFreeSpace() throws Exception {
        File media = tmp.newFolder();
        new File(media, "Normal").mkdirs();
        try (RandomAccessFile video = new RandomAccessFile(new File(media, "Normal/A.MP4"), "rw")) {
            // setLength makes a file of 3 * 1024 * 1024 = 3145728 bytes; try-with-resources closes
            // it before the camera starts.
            video.setLength(3 * 1024 * 1024);
        }
        Family4Camera cam = family4(media);
        open();
        // 60000M minus the 3M file gives the 59997M shown before formatting; after formatting it
        // goes back to 60000M.
        assertEquals("59997M", screen.sizeText.getText().toString());
        // Cancel leaves the card alone; the confirming button formats it.
        confirm(R.id.reset_btn).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs anything the cancel queued on the main thread, so it has run before formats is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, cam.formats);
        confirm(R.id.reset_btn).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(waitFor(() -> text(R.string.setting_succeeded).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, cam.formats);
        assertEquals("60000M", screen.sizeText.getText().toString());
    }

    @Test
    public void factoryResetBringsTheDefaultsBack() throws Exception {
        Family2Camera cam = family2();
        // 5MIN is set before open so the reset has a value to bring back to 3MIN.
        cam.camParams.put("Rec_Split_Time", "5MIN");
        open();
        confirm(R.id.restore_btn).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits on the reset count first, then checks the camera, and waits again for the screen
        // to show the new loop text.
        assertNotNull(waitFor(() -> cam.resets == 1));
        assertEquals("3MIN", cam.camParams.get("Rec_Split_Time"));
        assertNotNull(waitFor(() -> ("3 " + text(R.string.unit_minutes)).equals(screen.recordCycleText.getText().toString())));
        assertEquals(text(R.string.setting_succeeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingRestartsARecordingStoppedOnEntry() throws Exception {
        Family4Camera cam = family4();
        // The camera is not recording, but the isRecord extra says it was recording when the
        // screen opened, so leaving should start it again.
        cam.setRecording(false);
        open(new Intent().putExtra("isRecord", true));
        screen.titleBar.leftButton.performClick();
        assertTrue(screen.isFinishing());
        // The left title button finishes the screen at once, while the camera starts recording
        // later, hence the wait.
        assertNotNull(waitFor(cam::isRecording));
    }
}
