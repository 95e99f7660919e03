/*
 * Talks to the camera over HTTP. sendCommand builds the query and reads the plain-text reply into
 * a map. The typed getters and setters call it through get or ok and turn that map into values,
 * states or 0/-1 codes. The address and the three file lists are static state shared by the whole
 * process, so deviceAddress must be set before any call. Every call blocks on the network for up
 * to its timeout.
 */
package app.command;

import app.camera.net.TaskDispatcher;
import app.media.MediaFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Client of the Config.cgi cameras (source type 4): every command is a GET of
 * http://&lt;deviceAddress&gt;/cgi-bin/Config.cgi?action=..&amp;property=..[&amp;value=..]. The reply is
 * plain text: a first line "0" on success (any other number is the camera's error code), a
 * message line, then one property=value line per value read.
 */
public final class DeviceCommandClient {

    /** "host" or "host:port" of the camera. */
    public static String deviceAddress = "192.72.1.1";

    /** The camera's files as the file list last read them. */
    public static final ArrayList<MediaFile> normalList = new ArrayList<>();
    /**
     * Held here like normalList for other code; nothing in this class reads or writes these lists.
     */
    public static final ArrayList<MediaFile> eventList = new ArrayList<>();
    public static final ArrayList<MediaFile> parkList = new ArrayList<>();

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private DeviceCommandClient() {
    }

    /** The host part of deviceAddress, for addresses that use another port (RTSP). */
    public static String host() {
        int colon = deviceAddress.indexOf(':');
        return colon < 0 ? deviceAddress : deviceAddress.substring(0, colon);
    }

    /**
     * Sends one command and waits at most timeoutSeconds for the reply. Returns "result" ("ok" or
     * "fail") and each property=value of the reply, or null when no reply came.
     */
    public static HashMap<String, String> sendCommand(int timeoutSeconds, String action, String property, String value) {
        HttpURLConnection connection = null;
        try {
            // Each part is URL-encoded, so a card path with slashes or spaces in property reaches
            // the camera as one parameter.
            String url = "http://" + deviceAddress + "/cgi-bin/Config.cgi?action=" + encode(action)
                    + "&property=" + encode(property);
            if (value != null) {
                url += "&value=" + encode(value);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // One seconds value bounds both connecting and reading: 3 gives 3000 ms for each.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            // A status other than 200 is treated the same as no reply.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            HashMap<String, String> result = new HashMap<>();
            String first = reader.readLine();
            // Only the first line decides success, with surrounding spaces ignored; an empty body
            // counts as "fail".
            result.put("result", first != null && first.trim().equals("0") ? "ok" : "fail");
            String line;
            // The message line and any line without '=' or starting with '=' are skipped. Only the
            // first '=' splits, so a value may contain '='. A repeated key keeps its last value.
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    result.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            reader.close();
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            // disconnect runs on every path, the early return of a bad status included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String text) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * True only for a reply that exists and whose first line was "0".
     */
    private static boolean ok(HashMap<String, String> reply) {
        return reply != null && "ok".equals(reply.get("result"));
    }

    /**
     * A success reply that lacks the property also gives null, the same as no answer.
     */
    private static String get(String property) {
        HashMap<String, String> reply = sendCommand(3, "get", property, null);
        return ok(reply) ? reply.get(property) : null;
    }

    /** The firmware version, or null when the camera does not answer. */
    public static String getVersion() {
        return get("Camera.Menu.FWversion");
    }

    /** The SD card state; with no answer, a state with no card and no space. Never null. */
    public static TaskDispatcher getSdStatus() {
        TreeMap<String, String> values = new TreeMap<>();
        // Space is asked for only after the status answers, and any status text other than "OK"
        // marks the card unusable. With no status the map stays empty, so TaskDispatcher gives
        // "0M", "0M" and not ready.
        String status = get("Camera.SD0.Status");
        if (status != null) {
            values.put("sdstatus", status.equals("OK") ? "1" : "0");
            String total = get("Camera.SD0.Total");
            String free = get("Camera.SD0.Free");
            if (total != null) {
                values.put("sdtotalspace", total);
            }
            if (free != null) {
                values.put("sdfreespace", free);
            }
        }
        return new TaskDispatcher(values);
    }

    /** 1 while recording, 0 when stopped, -1 when the camera does not answer. */
    public static int getRecordState() {
        String state = get("Camera.Record.Status");
        if (state == null) {
            return -1;
        }
        // Any answer other than "Recording" counts as stopped.
        return state.equals("Recording") ? 1 : 0;
    }

    public static boolean isRecording() {
        // No answer (-1) counts as not recording.
        return getRecordState() > 0;
    }

    public static boolean isAudioEnabled() {
        // Only the exact text "ON" counts; no answer gives false.
        return "ON".equals(get("Camera.Menu.RecordWithAudio"));
    }

    /** Whether the preview shows the front camera (also when the camera does not answer). */
    public static boolean isMainCamera() {
        return !"rear".equals(get("Camera.Preview.Source.1.Camid"));
    }

    /** Turns recording with audio on or off: 0 on success, -1 otherwise. */
    public static int setAudio(boolean audioOn) {
        return ok(sendCommand(3, "set", "RecordWithAudio", audioOn ? "ON" : "OFF")) ? 0 : -1;
    }

    /** Starts or stops recording, whichever it is not doing: 0 on success, -1 otherwise. */
    public static int toggleRecording() {
        // The same command both starts and stops, so callers read the state first, as
        // stopRecording and resumeRecording do.
        return ok(sendCommand(3, "set", "Video", "record")) ? 0 : -1;
    }

    /** Stops recording if the camera is recording. */
    public static void stopRecording() {
        // Reading the state first keeps the toggle from starting a stopped camera; with no answer
        // (-1) nothing is sent.
        if (getRecordState() > 0) {
            toggleRecording();
        }
    }

    /** Ends the app's hold on the camera: recording starts again if it is stopped. */
    public static void resumeRecording() {
        // Only a definite stopped state (0) restarts recording; -1 leaves the camera as it is.
        if (getRecordState() == 0) {
            toggleRecording();
        }
    }

    /** Deletes a file given by its path on the card: 0 on success, -1 otherwise. */
    public static int deleteFile(String path) {
        // The card path travels in the property parameter, and no value parameter is sent.
        return ok(sendCommand(3, "del", path, null)) ? 0 : -1;
    }
}
