/*
 * A one-shot thread that sends a single register or unregister request for the phone, chosen by
 * the command passed in.
 */
package app.task;

import app.camera.net.CameraApi;
import app.http.MediaUtils;

/**
 * Registers the phone with a family 2 camera as its event client (command 6, when live view
 * resumes) or unregisters it (3, 4 and 5: live view left, closed, or the screen went off). Other
 * families have no client registration, so the thread does nothing for them.
 */
public final class CommandThread extends Thread {
    public final int command;

    public CommandThread(int command) {
        this.command = command;
    }

    @Override
    public final void run() {
        // sourceType is read once at the start of run, so a family change after that point does
        // not affect this request.
        if (MediaUtils.sourceType != 2) {
            return;
        }
        if (command == 6) {
            // The URL uses cameraIp and clientIp as they are when run starts; any command other
            // than 6 goes to unregister instead.
            CameraApi.httpClient.execute("http://" + CameraApi.cameraIp
                    + "/cgi-bin/hisnet/client.cgi?&-operation=register&-ip=" + CameraApi.clientIp);
        } else {
            CameraApi.unregister();
        }
    }
}
