// Stand-in for a family 2 camera (the CGI camera that app.camera.net.CameraApi and
// app.http.HttpClient speak to), for runs and tests on this machine only. It keeps its own state
// and answers from it.
//
//   Family2Camera cam = new Family2Camera(mediaDir);   // mediaDir/Normal, mediaDir/Event: videos
//   cam.start();                                       // HTTP on 127.0.0.1, free port
//   CameraApi.cameraIp = "127.0.0.1"; CameraApi.cameraPort = cam.port();
//   ... cam.stop();
//
// Requests: GET /cgi-bin/hisnet/<name>.cgi?&-key=value..., answered with lines var key="value";\r\n
// (HTTP 503 for a name in `refused`). Folders: front_norm = Normal, back_norm = Normal/rear,
// front_emr = Event, back_emr = Event/rear; a file's path is "sd/<folder>/<name>", served at
// /sd/<folder>/<name>, its thumbnail at the same path ending in .THM. reset.cgi restores the
// settings; sdcommand.cgi formats the card. A multipart POST is a firmware upload (HttpCamera).
//
// Events: after client.cgi registers the phone's ip, setting eventPort makes every recording
// change send one line {"eventid":"STATEMNG_START"|"STATEMNG_STOP","arg1":"0","arg2":"NORM_REC"}
// to that ip and port over TCP; sendEvent sends any event the same way.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Family2Camera extends HttpCamera {
    public static final String IDENTIFY = "myhdcdragon";

    public volatile String model = "HD-CAM2";
    public volatile String softVersion = "HI_V2.0.1";
    public volatile String ssid = "DVR-CAM2";
    public volatile String wifiKey = "12345678";
    public volatile int capacity = 80;
    public volatile boolean charging;
    public volatile boolean cardIn = true;
    public volatile long totalMb = 30000;
    public volatile int previewCamId;
    public volatile int formats;
    public volatile int resets;
    /** The phone's ip as client.cgi registered it, null when unregistered. */
    public volatile String registeredIp;
    /** The phone's event port; 0 sends no events. */
    public volatile int eventPort;
    /** Camera parameters (setcamparam/getcamparam) and common parameters (setcommparam/...). */
    public final Map<String, String> camParams = Collections.synchronizedMap(new TreeMap<String, String>());
    public final Map<String, String> commParams = Collections.synchronizedMap(new TreeMap<String, String>());
    public final Map<String, String> capabilities = Collections.synchronizedMap(new TreeMap<String, String>());

    private volatile boolean recording = true;

    public Family2Camera(File mediaDir) {
        super(mediaDir);
        resetSettings();
        capabilities.put("Rec_Split_Time", "1MIN,3MIN,5MIN");
        capabilities.put("GSR_SENSITIVITY", "OFF,LOW,MIDDLE,HIGH");
        capabilities.put("WDR", "0,1");
    }

    private void resetSettings() {
        camParams.clear();
        commParams.clear();
        camParams.put("Rec_Split_Time", "3MIN");
        camParams.put("WDR", "0");
        commParams.put("GSR_SENSITIVITY", "MIDDLE");
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean on) {
        if (recording == on) {
            return;
        }
        recording = on;
        if (registeredIp != null && eventPort > 0) {
            sendEvent(on ? "STATEMNG_START" : "STATEMNG_STOP", "0", "NORM_REC");
        }
    }

    /** Sends one event line to the registered phone; false when it can't be delivered. */
    public boolean sendEvent(String eventId, String arg1, String arg2) {
        String ip = registeredIp;
        if (ip == null || eventPort <= 0) {
            return false;
        }
        try (Socket socket = new Socket(ip, eventPort)) {
            OutputStream out = socket.getOutputStream();
            out.write(("{\"eventid\":\"" + eventId + "\",\"arg1\":\"" + arg1 + "\",\"arg2\":\"" + arg2 + "\"}\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String folderOf(String dir) {
        switch (dir == null ? "" : dir) {
            case "front_norm": return "Normal";
            case "back_norm": return "Normal/rear";
            case "front_emr": return "Event";
            case "back_emr": return "Event/rear";
            default: return null;
        }
    }

    /** The file of a path "sd/<folder>/<name>" (a leading '/' allowed). */
    public File fileOf(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (!p.startsWith("sd/") || p.contains("..")) {
            return null;
        }
        return new File(mediaDir, p.substring(3));
    }

    private static String vars(String... pairs) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text.append("var ").append(pairs[i]).append("=\"").append(pairs[i + 1]).append("\";\r\n");
        }
        return text.toString();
    }

    private String sdVars() {
        long freeMb = Math.max(0, totalMb - usedBytes() / (1024 * 1024));
        return cardIn ? vars("sdstatus", "1", "sdtotalspace", String.valueOf(totalMb), "sdfreespace", String.valueOf(freeMb))
                : vars("sdstatus", "0", "sdtotalspace", "0", "sdfreespace", "0");
    }

    @Override
    protected void handle(HttpExchange exchange, String rawPath, Map<String, String> q) throws IOException {
        String path = URLDecoder.decode(rawPath, "UTF-8");
        if (!path.startsWith("/cgi-bin/hisnet/")) {
            if (path.toUpperCase().endsWith(".THM")) {
                File thm = fileOf(path);
                if (thm != null && thm.isFile()) {
                    sendFile(exchange, thm);
                } else {
                    File video = null;
                    String base = path.substring(0, path.length() - 4);
                    for (String ext : new String[]{".MP4", ".mp4", ".MOV", ".TS", ".AVI"}) {
                        File f = fileOf(base + ext);
                        if (f != null && f.isFile()) {
                            video = f;
                        }
                    }
                    sendThumbnail(exchange, video);
                }
            } else {
                sendFile(exchange, fileOf(path));
            }
            return;
        }
        String name = path.substring("/cgi-bin/hisnet/".length());
        if (refused.contains(name)) {
            send(exchange, 503, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String reply = answer(name, q);
        if (reply == null) {
            notFound(exchange);
        } else {
            sendText(exchange, reply);
        }
    }

    private String answer(String name, Map<String, String> q) {
        switch (name) {
            case "getidentify.cgi":
                return vars("identify", IDENTIFY);
            case "getdeviceattr.cgi":
                return vars("model", model, "type", "DVR", "softversion", softVersion);
            case "getwifi.cgi":
                return vars("enablewifi", "1", "wifissid", ssid, "wifikey", wifiKey, "secretmode", "3", "wifichannel", "6", "links", "1");
            case "getbatterycapacity.cgi":
                return vars("capacity", String.valueOf(capacity), "charge", charging ? "1" : "0", "ac", charging ? "1" : "0");
            case "getsdstatus.cgi":
                return sdVars();
            case "sdcommand.cgi":
                formatCard();
                formats++;
                return sdVars();
            case "getworkstate.cgi":
                return vars("workmode", "NORM_REC", "running", recording ? "true" : "false");
            case "workmodecmd.cgi":
                if ("start".equals(q.get("cmd"))) {
                    setRecording(true);
                } else if ("stop".equals(q.get("cmd"))) {
                    setRecording(false);
                } else {
                    return null;
                }
                return vars("result", "0");
            case "setcamparam.cgi":
                camParams.put(q.get("type"), q.get("value"));
                return vars("result", "0");
            case "getcamparam.cgi":
                return camParams.containsKey(q.get("type")) ? vars("value", camParams.get(q.get("type"))) : null;
            case "setcommparam.cgi":
                commParams.put(q.get("type"), q.get("value"));
                return vars("result", "0");
            case "getcommparam.cgi":
                return commParams.containsKey(q.get("type")) ? vars("value", commParams.get(q.get("type"))) : null;
            case "getcamparamcapability.cgi":
            case "getcommparamcapability.cgi":
                return capabilities.containsKey(q.get("type")) ? vars("capability", capabilities.get(q.get("type"))) : null;
            case "getdirfilecount.cgi": {
                String folder = folderOf(q.get("dir"));
                return folder == null ? null : vars("count", String.valueOf(files(folder).size()));
            }
            case "getdirfilelist.cgi": {
                String folder = folderOf(q.get("dir"));
                if (folder == null) {
                    return null;
                }
                List<File> files = files(folder);
                int start = parse(q.get("start"), 0);
                int end = Math.min(files.size(), parse(q.get("end"), files.size()));
                StringBuilder list = new StringBuilder();
                for (int i = start; i < end; i++) {
                    list.append("sd/").append(folder).append('/').append(files.get(i).getName()).append(';');
                }
                return list.toString();
            }
            case "getfileinfo.cgi": {
                File f = q.get("name") == null ? null : fileOf(q.get("name"));
                if (f == null || !f.isFile()) {
                    return null;
                }
                return vars("path", q.get("name"), "size", String.valueOf(f.length()), "create", time(f));
            }
            case "deletefile.cgi": {
                File f = q.get("name") == null ? null : fileOf(q.get("name"));
                return f != null && f.isFile() && f.delete() ? vars("result", "0") : null;
            }
            case "getpreviewcamid.cgi":
                return vars("previewcamid", String.valueOf(previewCamId));
            case "getcamchnl.cgi":
                return vars("camchnl", String.valueOf(parse(q.get("camid"), 0)));
            case "voswitch.cgi":
                previewCamId = 1 - previewCamId;
                return vars("result", "0");
            case "client.cgi":
                if ("register".equals(q.get("operation"))) {
                    registeredIp = q.get("ip");
                } else {
                    registeredIp = null;
                }
                return vars("result", "0");
            case "reset.cgi":
                resetSettings();
                resets++;
                return vars("result", "0");
            default:
                return null;
        }
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }
}
