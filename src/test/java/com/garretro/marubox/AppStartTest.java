/*
 * Robolectric tests that drive the real activities and inspect started intents through shadows.
 * They cover the splash screen reached through the launcher intent, the main menu's folder
 * creation and one-time legacy move, and the local files button.
 */
package com.garretro.marubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import app.http.MediaUtils;

import com.garretro.marubox.activity.LocalFileActivity;
import com.garretro.marubox.activity.MainMenuActivity;
import com.garretro.marubox.activity.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** The launcher start, the media folders with the legacy move, the local files button. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startSplash(boolean grant) {
        // A fake Wi-Fi connection with network id 42 lets the test check that the splash screen
        // copies that id into MediaUtils.wifiNetworkId.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(42);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);

        // assertNotNull only proves that a launcher entry exists; the activity built is
        // SplashScreen whatever the intent names, and setup runs create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        SplashScreen splash = controller.get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Every requested permission gets the same answer, so only the all-granted and all-denied
        // cases are covered.
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        // Granting also updates the app's permission state, so later permission checks agree with
        // the results passed to the callback.
        if (grant) {
            shadowOf(app).grantPermissions(asked);
        }
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        // Runs work the splash screen posted to the main looper before the assertions read its
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, MediaUtils.wifiNetworkId);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensMenuWhetherPermissionsAreGrantedOrDenied() {
        // The denied case runs first, and both answers must still lead to the main menu.
        assertEquals(MainMenuActivity.class.getName(), startSplash(false).getComponent().getClassName());
        assertEquals(MainMenuActivity.class.getName(), startSplash(true).getComponent().getClassName());
    }

    @Test
    public void menuCreatesFoldersAndMovesLegacyFilesOnce() throws Exception {
        File legacy = new File(Environment.getExternalStorageDirectory(), "MARUBOX/Videos");
        // mkdirs returning true proves the legacy folder did not exist beforehand.
        assertTrue(legacy.mkdirs());
        new FileOutputStream(new File(legacy, "old.mp4")).close();

        Robolectric.buildActivity(MainMenuActivity.class).setup();
        for (String dir : new String[] {MediaUtils.videoDir, MediaUtils.localDir, MediaUtils.remoteDir,
                MediaUtils.thumbDir, MediaUtils.textDir, MediaUtils.workDir}) {
            // Each media path must end with a slash and must exist as a directory once the menu
            // has started.
            assertTrue(dir.endsWith("/"));
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertTrue(new File(MediaUtils.localDir, "old.mp4").exists());
        assertFalse(new File(legacy, "old.mp4").exists());

        // This second mkdirs succeeds only if the first start removed the legacy folder itself,
        // not just its file.
        assertTrue(legacy.mkdirs());
        new FileOutputStream(new File(legacy, "later.mp4")).close();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // A second menu start must leave a newly placed legacy file where it is, because the move
        // runs only once.
        assertTrue(new File(legacy, "later.mp4").exists());
        assertFalse(new File(MediaUtils.localDir, "later.mp4").exists());
    }

    @Test
    public void localFilesButtonOpensLocalFiles() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // performClick runs the button's listener directly, and the next started intent must name
        // LocalFileActivity.
        menu.btnLocalFiles.performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LocalFileActivity.class.getName(), next.getComponent().getClassName());
    }
}
