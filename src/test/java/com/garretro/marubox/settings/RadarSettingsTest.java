/*
 * Drives LuRootSettingActivity and LuOptionSetActivity under Robolectric against a Family3Camera
 * listening on the loopback address. setUp starts the camera, points the static CameraClient host
 * and port at it, builds the client's state and connects before any screen is built, so each
 * screen finds a live link. shown reads a row's value straight from the list adapter, and tests
 * poll it with waitFor until the device's values arrive. tearDown disconnects the client, stops
 * the camera and puts MediaUtils.sourceType back to 0.
 */
package com.garretro.marubox.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garretro.marubox.R;
import com.garretro.marubox.TestDevices;
import com.garretro.marubox.activity.LuOptionSetActivity;
import com.garretro.marubox.activity.LuRootSettingActivity;

import app.http.MediaUtils;
import camera.link.CameraClient;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Family3Camera;

/**
 * The family 3 settings list against its stand-in, the client connected as
 * detection leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Family3Camera cam;
    private ActivityController<LuRootSettingActivity> controller;
    private LuRootSettingActivity root;

    @Before
    public void setUp() throws Exception {
        cam = new Family3Camera(tmp.newFolder());
        CameraClient.deviceHost = "127.0.0.1";
        // start returns the port the camera listens on.
        CameraClient.devicePort = cam.start();
        CameraClient client = CameraClient.getInstance();
        client.createState();
        // State is created before connecting, and assertTrue fails the test here if the link
        // cannot be made, rather than later inside a screen.
        assertTrue(client.connect());
        MediaUtils.sourceType = 3;
    }

    @After
    public void tearDown() {
        // The client from getInstance is disconnected so the next setUp connects afresh.
        CameraClient.getInstance().disconnect();
        cam.stop();
        MediaUtils.sourceType = 0;
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        return TestDevices.waitFor(15000, probe);
    }

    /** The value a row of the list shows. */
    private String shown(int position) {
        // Asks the adapter for a new row view instead of reading a drawn child, so the value can
        // be read whether or not the list has been laid out.
        View row = root.adapter.getView(position, null, root.listView);
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    private void openList() throws Exception {
        // The controller is kept so a test can pause and resume the screen later.
        controller = Robolectric.buildActivity(LuRootSettingActivity.class).setup();
        root = controller.get();
        // Row 1 is the alert level, which the stand-in holds at 5.
        assertNotNull(waitFor(() -> "5".equals(shown(1))));
    }

    @Test
    public void aChosenOptionReachesTheDevice() throws Exception {
        openList();
        // Row 1's title is looked up in titles by the key of item 1.
        assertEquals(root.getString(R.string.title_icon_level), root.titles.get(root.items.get(1).key));
        root.listView.performItemClick(null, 1, 1);
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(LuOptionSetActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 opens the option screen with index 4 and nine choices.
        assertEquals(4, next.getIntExtra("index", -1));
        assertEquals(9, next.getStringArrayListExtra("dataArr").size());

        LuOptionSetActivity options = Robolectric.buildActivity(LuOptionSetActivity.class, next).setup().get();
        options.listView.performItemClick(null, 7, 7);
        // Choosing position 7 stores 8 in settings[0], checked without a wait, so the write is
        // done by the time the click returns.
        assertEquals(8, cam.settings[0]);
        assertTrue(options.isFinishing());
        // After pausing and resuming, the list shows the new value, and row 1 reads 8.
        controller.pause().resume();
        assertEquals("8", shown(1));
    }

    @Test
    public void resetRestoresTheDefaults() throws Exception {
        // Set before the screen is built so the list opens showing 9 instead of 5.
        cam.settings[0] = 9;
        root = Robolectric.buildActivity(LuRootSettingActivity.class).setup().get();
        assertNotNull(waitFor(() -> "9".equals(shown(1))));
        // Row 15 asks for a reset, which first shows a confirm dialog.
        root.listView.performItemClick(null, 15, 15);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued on the main thread, so the reset count and
        // toast can be checked at once.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, cam.resets);
        assertEquals(root.getString(R.string.reboot_succeeded), ShadowToast.getTextOfLatestToast());
        // After the reset, the level reads back as 5.
        assertNotNull(waitFor(() -> "5".equals(shown(1))));
    }
}
