/*
 * Runs forever on its own thread. Each second it checks the connected family; for family 1 it
 * opens a socket and turns each non-blank line the camera sends into a broadcast. When the read
 * ends or fails, the socket is closed and the loop tries again after the pause. Only an interrupt
 * during the pause ends the thread.
 */
package callback;

import android.content.Intent;

import app.http.HttpHelper;
import app.http.MediaUtils;

import com.garretro.marubox.service.SocketService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The family 1 notification socket: while a family 1 camera is connected it keeps a TCP
 * connection to the camera's notification port, sets SocketService.connected once it connects
 * (the heartbeat clears it when the camera stops answering), and broadcasts every status line the
 * camera pushes as "RcvStr".
 */
public final class NotificationSocketTask implements Runnable {
    /** The camera's notification port (a setting; the camera's host is HttpHelper's). */
    public static int notifyPort = 3333;

    public static final ArrayList callbacks = new ArrayList();

    public final SocketService service;

    public NotificationSocketTask(SocketService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // An interrupt during the one-second sleep is the only way out of this loop.
        while (true) {
            // With another family connected, nothing is opened; the loop only rechecks sourceType
            // each second.
            if (MediaUtils.sourceType == 1) {
                // try-with-resources closes the socket however the read loop ends, including on a
                // connect or read exception.
                try (Socket socket = new Socket()) {
                    // connect gives up after CONNECT_TIMEOUT milliseconds, and the exception lands
                    // in the empty catch.
                    socket.connect(new InetSocketAddress(HttpHelper.host(), notifyPort), HttpHelper.CONNECT_TIMEOUT);
                    SocketService.connected = true;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    // readLine blocks until a line or end of stream arrives, so a family change is
                    // noticed only after the next line.
                    while ((line = reader.readLine()) != null && MediaUtils.sourceType == 1) {
                        // Lines that are empty or only whitespace are skipped rather than
                        // broadcast.
                        if (line.trim().length() == 0) {
                            continue;
                        }
                        Intent intent = new Intent("com.jia.Socket.ReceiveStr");
                        intent.putExtra("action", "RcvStr");
                        intent.putExtra("content", line);
                        service.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                }
            }
            // The pause also spaces out reconnect attempts after a failed connect or a closed
            // stream.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
