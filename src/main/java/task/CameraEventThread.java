/*
 * Runs a single listener loop. It binds the port, then serves connections one at a time, reading
 * each one until the camera closes it and broadcasting every non-blank line. The server and
 * current client sockets are kept on the service, and the loop ends once the service sets
 * isStopped or the server socket is closed.
 */
package task;

import android.content.Intent;

import com.garretro.marubox.service.LuHisiMessageService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * LuHisiMessageService's worker: accepts the family 2 camera's event connections on the
 * service's server socket and broadcasts each event line (JSON) as
 * com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION with the extra "data".
 */
public final class CameraEventThread extends Thread {
    /** The port the camera sends its events to (a setting). */
    public static int eventPort = 8899;

    public final LuHisiMessageService service;

    public CameraEventThread(LuHisiMessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // eventPort is read once per run, so a change only affects a listener started later.
            // If binding fails, the outer catch ends the thread silently.
            service.serverSocket = new ServerSocket(eventPort);
            // The flags are checked only between connections. A blocked accept returns only when a
            // connection arrives or when it throws because the socket was closed, and that
            // exception exits through the outer catch.
            while (!LuHisiMessageService.isStopped && !service.serverSocket.isClosed()) {
                // A second camera connection is not accepted until the current one has finished
                // reading.
                Socket socket = service.serverSocket.accept();
                service.clientSocket = socket;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines of only whitespace are skipped, so no broadcast carries an empty
                        // payload.
                        if (line.trim().length() == 0) {
                            continue;
                        }
                        Intent intent = new Intent("com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION");
                        intent.putExtra("data", line);
                        service.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // A connection the camera drops ends only that connection, not the listener.
                } finally {
                    // Closed whether reading ended at end of stream or through an exception.
                    socket.close();
                }
            }
        } catch (Exception e) {
        }
    }
}
