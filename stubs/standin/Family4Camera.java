// Stand-in for a family 4 camera (the Config.cgi camera that app.command.DeviceCommandClient
// speaks to), for runs and tests on this machine only. It keeps its own state and answers from it.
//
//   Family4Camera cam = new Family4Camera(mediaDir);   // mediaDir/Normal, Parking, Event: videos
//   cam.start();                                       // HTTP on 127.0.0.1, free port
//   DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
//   ... cam.stop();
//
// Commands: GET /cgi-bin/Config.cgi?action=A&property=P[&value=V], answered in plain text: "0",
// "OK", then property=value lines; a failure is "-1" (or "723" for an unknown property) and a
// message. get P reads a property (see props); set P V stores Camera.Menu.P, except Video record
// (toggles recording), Playback enter/exit, FactoryReset Camera and SD0 format; setcamid sets
// Camera.Preview.Source.1.Camid; del P deletes the file P. dir / reardir with property Normal,
// Parking or Event and count/from list the front (mediaDir/<P>) or rear (mediaDir/<P>/rear) videos
// as <DCIM><file><name>/SD/<P>[/rear]/<name></name><size/><time/><attr/></file>...</DCIM>.
// GET /SD/<path> serves a file, /thumb/<path> its thumbnail; a multipart POST (FWupload.cgi) is a
// firmware upload (HttpCamera). A command whose action or property is in `refused` fails.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Family4Camera extends HttpCamera {
    /** Property name to value, as get reads them. */
    public final Map<String, String> props = Collections.synchronizedMap(new TreeMap<String, String>());
    public volatile boolean cardIn = true;
    public volatile long totalMb = 60000;
    public volatile boolean playback;
    public volatile int formats;
    public volatile int resets;

    private volatile boolean recording = true;

    public Family4Camera(File mediaDir) {
        super(mediaDir);
        resetSettings();
        props.put("Camera.Menu.FWversion", "CFG_V4.0.2");
        props.put("Camera.WIFISSID", "DVR-CAM4");
        props.put("Camera.Battery.Level", "3");
        props.put("Camera.Preview.RTSP.av", "4");
        props.put("Camera.Preview.Source.1.Camid", "front");
    }

    private void resetSettings() {
        props.put("Camera.Menu.VideoClipTime", "3MIN");
        props.put("Camera.Menu.GSensor", "Middle");
        props.put("Camera.Menu.HDR", "OFF");
        props.put("Camera.Menu.MTD", "OFF");
        props.put("Camera.Menu.RecordWithAudio", "ON");
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean on) {
        recording = on;
    }

    private String read(String property) {
        switch (property) {
            case "Camera.Record.Status":
                return recording ? "Recording" : "Standby";
            case "Camera.SD0.Status":
                return cardIn ? "OK" : "NONE";
            case "Camera.SD0.Total":
                return cardIn ? String.valueOf(totalMb) : "0";
            case "Camera.SD0.Free":
                return cardIn ? String.valueOf(Math.max(0, totalMb - usedBytes() / (1024 * 1024))) : "0";
            default:
                return props.get(property);
        }
    }

    /** The file of a card path "/SD/<folder>/<name>" or a thumbnail path "<folder>/<name>". */
    public File fileOf(String path) {
        String p = path.startsWith("/SD/") ? path.substring(4) : path.startsWith("/") ? path.substring(1) : path;
        if (p.contains("..")) {
            return null;
        }
        return new File(mediaDir, p);
    }

    @Override
    protected void handle(HttpExchange exchange, String rawPath, Map<String, String> q) throws IOException {
        String path = URLDecoder.decode(rawPath, "UTF-8");
        if (path.startsWith("/SD/")) {
            sendFile(exchange, fileOf(path));
            return;
        }
        if (path.startsWith("/thumb/")) {
            sendThumbnail(exchange, fileOf(path.substring(7)));
            return;
        }
        if (!path.equals("/cgi-bin/Config.cgi")) {
            notFound(exchange);
            return;
        }
        String action = q.getOrDefault("action", "");
        String property = q.getOrDefault("property", "");
        if (refused.contains(action) || refused.contains(property)) {
            sendText(exchange, "-1\nRefused\n");
            return;
        }
        if (action.equals("dir") || action.equals("reardir")) {
            sendText(exchange, list(action.equals("reardir"), property, q.get("count"), q.get("from")));
            return;
        }
        sendText(exchange, answer(action, property, q.get("value")));
    }

    private String answer(String action, String property, String value) {
        switch (action) {
            case "get": {
                String v = read(property);
                return v == null ? "723\nUnknown property\n" : "0\nOK\n" + property + "=" + v + "\n";
            }
            case "set":
                if (value == null) {
                    return "-1\nNo value\n";
                }
                if (property.equals("Video") && value.equals("record")) {
                    recording = !recording;
                } else if (property.equals("Playback")) {
                    playback = value.equals("enter");
                } else if (property.equals("FactoryReset")) {
                    resetSettings();
                    resets++;
                } else if (property.equals("SD0") && value.equals("format")) {
                    formatCard();
                    formats++;
                } else {
                    props.put("Camera.Menu." + property, value);
                }
                return "0\nOK\n";
            case "setcamid":
                if (!"front".equals(value) && !"rear".equals(value)) {
                    return "-1\nBad camera\n";
                }
                props.put(property, value);
                return "0\nOK\n";
            case "del": {
                File f = fileOf(property);
                return f != null && f.isFile() && f.delete() ? "0\nOK\n" : "-1\nNo such file\n";
            }
            default:
                return "-1\nUnknown action\n";
        }
    }

    private String list(boolean rear, String property, String count, String from) {
        String folder = property + (rear ? "/rear" : "");
        List<File> files = files(folder);
        int start = parse(from, 0);
        int end = Math.min(files.size(), start + parse(count, files.size()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (int i = start; i < end; i++) {
            File f = files.get(i);
            xml.append("<file>\n<name>/SD/").append(folder).append('/').append(f.getName()).append("</name>\n<size>")
                    .append(f.length()).append("</size>\n<time>").append(time(f)).append("</time>\n<attr>")
                    .append(property.equals("Event") ? "RO" : "RW").append("</attr>\n</file>\n");
        }
        return xml.append("<amount>").append(Math.max(0, end - start)).append("</amount>\n</DCIM>\n").toString();
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }
}
