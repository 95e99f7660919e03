/*
 * Runs the firmware screen's network and cleanup steps on a worker thread. It reads the screen's
 * model, version and activity, and reports back only through the screen's handler. The update
 * check fills the screen's packageUrl and packageSize before it sends the message carrying the new
 * version, so both are set by the time that message is handled.
 */
package com.garretro.marubox.activity;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.http.MediaUtils;
import camera.link.CameraClient;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Background work of the firmware screen. Mode 2 asks the update server whether a newer firmware
 * exists for the camera's model and version; mode 0 is the step after the last file was uploaded.
 */
public final class FirmwareUpdateWorker implements Runnable
{
    /**
     * Address of the update server ("http://host:port/"). The code names no server, so it is a
     * setting; left empty, the check reports that no network is available.
     */
    public static String updateServer = "";

    public final DeviceFWUpdate fw;
    public final int mode;

    public FirmwareUpdateWorker(DeviceFWUpdate fw, int mode)
    {
        this.fw = fw;
        this.mode = mode;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                finishUpload();
                break;
            case 2:
                checkForUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * The camera restarts to flash the new firmware, so the version saved for it is stale: it is
     * cleared and the menu reads it again at the next detection. Family 3 has been told to flash
     * (0x5103) and drops its connection.
     */
    private void finishUpload()
    {
        int lastDeviceType = Integer.valueOf(MediaUtils.getPreference(fw.activity, "lastDeviceType"));
        if (lastDeviceType == 3)
        {
            CameraClient.getInstance().disconnect();
        }
        MediaUtils.putPreference(fw.activity, "curDeviceVersion", "");
    }

    /**
     * GET {updateServer}firmware?model=..&version=.. answers "key=value" lines: version, notes,
     * url (of the zipped package) and size (in bytes). A 404 means the model is unknown (message 3
     * without a version); no answer at all is message 13, any other bad answer message 2.
     */
    private void checkForUpdate()
    {
        // Message 5 goes out before any network work, so the screen learns that a check has
        // started even when it fails at once.
        fw.handler.sendEmptyMessage(5);
        HttpUrl base = HttpUrl.parse(updateServer);
        if (base == null)
        {
            fw.handler.sendEmptyMessage(13);
            return;
        }
        String query = "firmware?model=" + DeviceFWUpdate.escapePlus(fw.modelName)
                + "&version=" + DeviceFWUpdate.escapePlus(fw.versionNumber);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        HashMap<String, String> info = new HashMap<>();
        int code;
        // try-with-resources closes the response on every path, including non-200 answers whose
        // body is never read.
        try (Response response = client.newCall(new Request.Builder().url(base.resolve(query)).build()).execute())
        {
            code = response.code();
            if (code == 200)
            {
                // Lines may end in LF or CRLF. Splitting at the first '=' keeps later '=' signs in
                // the value, so "url=a?b=1" gives key "url" and value "a?b=1". A repeated key
                // keeps its last value, and lines with no key before '=' are skipped.
                for (String line : response.body().string().split("\r?\n"))
                {
                    int eq = line.indexOf('=');
                    if (eq > 0)
                    {
                        info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            }
        }
        catch (IOException e)
        {
            fw.handler.sendEmptyMessage(13);
            return;
        }
        if (code == 404)
        {
            fw.handler.sendEmptyMessage(3);
            return;
        }
        HttpUrl packageUrl = info.containsKey("url") ? base.resolve(info.get("url")) : null;
        if (code != 200 || packageUrl == null || !MediaUtils.isNotEmpty(info.get("version")))
        {
            fw.handler.sendEmptyMessage(2);
            return;
        }
        fw.packageUrl = packageUrl.toString();
        try
        {
            // A missing size throws here just as a non-number does, and both leave the size at 0.
            fw.packageSize = Double.parseDouble(info.get("size"));
        }
        catch (RuntimeException e)
        {
            fw.packageSize = 0;
        }
        Message msg = Message.obtain();
        msg.what = 3;
        Bundle data = new Bundle();
        data.putString("newVersion", info.get("version"));
        // Missing notes are sent as an empty string, so the screen always finds the key.
        data.putString("newUpdate", info.containsKey("notes") ? info.get("notes") : "");
        msg.setData(data);
        fw.handler.sendMessage(msg);
    }
}
