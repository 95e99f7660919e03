/*
 * Runs the app end to end under Robolectric without asserting anything. Five camera servers each
 * get their own media subfolder and port, and the app's static device fields are pointed at them.
 * The launcher intent then drives SplashScreen through its permission request into
 * MainMenuActivity. The menu's visible texts and a rendered bitmap of it are printed. A missing
 * permission request, intent or view makes the run throw instead.
 */
package com.garretro.marubox.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.dvr.FileListCache;
import app.http.HttpHelper;
import camera.link.CameraClient;

import com.garretro.marubox.activity.MainMenuActivity;
import com.garretro.marubox.activity.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Family1Camera;
import standin.Family2Camera;
import standin.Family3Camera;
import standin.Family4Camera;
import standin.Family5Camera;

/**
 * The README's start command: Robolectric hosts the app. It starts the five camera stand-ins on
 * 127.0.0.1 and points the app's device addresses at them, launches the splash screen through the
 * launcher intent, grants what it asks, follows it to the main menu and prints what the menu shows
 * (its texts, and target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Each family serves files from its own subfolder of one temp directory, so their media
        // never mix.
        File media = Files.createTempDirectory("cameras").toFile();
        Family1Camera family1 = new Family1Camera(new File(media, "1"));
        family1.start();
        HttpHelper.setDeviceAddress("127.0.0.1:" + family1.port());
        Family2Camera family2 = new Family2Camera(new File(media, "2"));
        family2.start();
        CameraApi.cameraIp = "127.0.0.1";
        CameraApi.cameraPort = family2.port();
        Family3Camera family3 = new Family3Camera(new File(media, "3"));
        family3.start();
        CameraClient.deviceHost = "127.0.0.1";
        CameraClient.devicePort = family3.port();
        Family4Camera family4 = new Family4Camera(new File(media, "4"));
        family4.start();
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + family4.port();
        Family5Camera family5 = new Family5Camera(new File(media, "5"));
        family5.start();
        FileListCache.deviceHost = "127.0.0.1";
        // Family 5 uses two ports: devicePort for its link and filePort, set just below, from the
        // server's filePort().
        FileListCache.devicePort = family5.port();
        FileListCache.filePort = family5.filePort();
        System.out.println("Camera stand-ins on 127.0.0.1: " + family1.port() + ", " + family2.port() + ", "
                + family3.port() + ", " + family4.port() + ", " + family5.port());

        Application app = RuntimeEnvironment.getApplication();
        // The intent the package manager resolves for launching is passed as the splash's starting
        // intent, so the splash sees the same intent as a launch from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // Relies on the splash having requested permissions during setup(); if it did not,
        // getLastRequestedPermission returns null and this line throws.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow application and then replaying the callback with every result
        // PERMISSION_GRANTED mirrors a user accepting the dialog. Later permission checks pass,
        // and the activity's own handler runs.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);
        // Runs the main-thread work queued by the permission handler, so an activity it starts is
        // recorded before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened: " + next.getComponent().getShortClassName());
        // Robolectric only records the started intent and does not launch it, so the menu activity
        // is built from that intent here.
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        View root = menu.getWindow().getDecorView();
        System.out.println("Main menu shows:");
        printTexts(root);
        // Drawing depends on native graphics, enabled by GraphicsMode NATIVE, and on a writable
        // target folder. Any Throwable from either is printed rather than thrown, so the text
        // output above still stands.
        try {
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            // EXACTLY specs of 480 by 800 force the decor view to the bitmap's size before layout
            // and draw, so the whole screen fits the image.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot here: " + e);
        }
        family1.stop();
        family2.stop();
        family3.stop();
        family4.stop();
        family5.stop();
    }

    /**
     * Depth-first walk that skips any subtree whose root is not VISIBLE (INVISIBLE or GONE) and
     * prints each non-empty TextView text in child order. Buttons are TextView subclasses, so
     * their labels print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
