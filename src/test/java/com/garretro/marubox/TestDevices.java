/*
 * Shared setup for the camera tests. closedPort finds a local port with no listener. closeAll aims
 * every static device address field the app reads at that one port, so any camera family a test
 * does not start refuses connections. waitFor polls a probe while draining the main looper, so UI
 * state updated by background replies becomes visible.
 */
package com.garretro.marubox;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.dvr.FileListCache;
import app.http.HttpHelper;
import camera.link.CameraClient;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Set-up the camera tests share: device addresses on 127.0.0.1 and a bounded wait. */
public final class TestDevices {
    private TestDevices() {
    }

    /** A port on this machine that nothing listens on. */
    public static int closedPort() throws IOException {
        // Port 0 lets the system choose a free port, and the try block closes the socket before
        // the number is returned, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Every family's address is a closed port on this machine until a test starts its camera. */
    public static int closeAll() throws IOException {
        // One closed port serves all five families; a test then overwrites only the fields of the
        // family whose camera it starts.
        int closed = closedPort();
        HttpHelper.setDeviceAddress("127.0.0.1:" + closed);
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + closed;
        CameraApi.cameraIp = "127.0.0.1";
        CameraApi.cameraPort = closed;
        CameraClient.deviceHost = "127.0.0.1";
        CameraClient.devicePort = closed;
        FileListCache.deviceHost = "127.0.0.1";
        FileListCache.devicePort = closed;
        // FileListCache has a second port, filePort, which must be closed as well as devicePort.
        FileListCache.filePort = closed;
        return closed;
    }

    /** Idles the main looper until probe gives a value other than null/false (or millis pass: null). */
    public static <T> T waitFor(long millis, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling first runs the main-thread callbacks posted so far, so the probe sees what
            // replies from other threads have already handed to the UI.
            shadowOf(getMainLooper()).idle();
            T value = probe.call();
            // A Boolean probe counts only once it is true. Any other non-null value also ends the
            // wait: a probe returning Boolean.FALSE keeps looping, while one returning 0 returns
            // 0.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        return null;
    }
}
