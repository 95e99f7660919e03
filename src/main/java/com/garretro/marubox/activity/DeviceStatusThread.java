/*
 * Runs one device request off the main thread, picked by which constructor built it. The boolean
 * constructor (mode 0) first sends a playback-exit command when playback mode is on, then, if the
 * flag is set, the source-specific command for sources 1, 2 or 4. The no-argument constructor
 * (mode 1) sends a client registration request to the camera over HTTP.
 */
package com.garretro.marubox.activity;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.http.HttpHelper;
import app.http.MediaUtils;

public final class DeviceStatusThread extends Thread {
    public final boolean registerFlag;
    public final int mode;
    /**
     * Mode 0: register controls whether the second step of run sends its command.
     */
    public DeviceStatusThread(boolean register) {
        this.mode = 0;
        this.registerFlag = register;
    }
    /**
     * Mode 1 with registerFlag true, so run sends the registration request.
     */
    public DeviceStatusThread() {
        this.mode = 1;
        this.registerFlag = true;
    }
    @Override
    public void run() {
        switch (this.mode) {
        case 0:
            // Sources 1 and 4 get an exit request only while MediaUtils.usesPlaybackMode is set. This step
            // always runs before the registerFlag step below.
            if (MediaUtils.usesPlaybackMode == true) {
                if (MediaUtils.sourceType == 1) {
                    HttpHelper.fetchText(HttpHelper.urlCmd3001Par1);
                }
                else if(MediaUtils.sourceType == 4) {
                    DeviceCommandClient.sendCommand(3, "set", "Playback", "exit");
                }
            }
            if (this.registerFlag == true) {
                if (MediaUtils.sourceType == 1) {
                    HttpHelper.fetchText(HttpHelper.urlCmd2001On);
                }
                else if (MediaUtils.sourceType == 2) {
                    CameraApi.setWorkMode(true);
                }
                else if(MediaUtils.sourceType == 4) {
                    DeviceCommandClient.resumeRecording();
                }
            }
            break;
        case 1:
            if (this.registerFlag == true) {
                // Both addresses are read from CameraApi when the thread runs, not when it is
                // built.
                String url = "http://" + CameraApi.cameraIp + "/cgi-bin/hisnet/client.cgi?&-operation=register&-ip=" + CameraApi.clientIp;
                CameraApi.httpClient.execute(url);
            }
            else {
                CameraApi.unregister();
            }
            break;
        default:
            break;
        }
    }
}
