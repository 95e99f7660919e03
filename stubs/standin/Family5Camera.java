// Stand-in for a family 5 device (the Jieli DV camera that app.dvr.FileListCache speaks to through
// the Jieli SDK stand-in in stubs/com/jieli): on 127.0.0.1 it keeps real state and answers the
// SDK's plain wire format (one JSON object per line, see DeviceClient), serves its files over
// HTTP and pushes live frames to RealtimeStream.
//
//   Family5Camera cam = new Family5Camera(mediaDir);
//   cam.start();                          // control port() and file port filePort(), both free
//   FileListCache.deviceHost = "127.0.0.1"; FileListCache.devicePort = cam.port();
//   FileListCache.filePort = cam.filePort();
//   ... cam.stop();
//
// mediaDir: front camera videos at its top level (normal) and in event/ (event videos); the rear
// camera's in rear/ and rear/event/. A "NAME.jpg" next to a video is its thumbnail (else one is
// drawn). List entries: {"f": "/event/A.mp4", "t": yyyyMMddHHmmss, "s": bytes, "y": "1" event or
// "0" normal}. HTTP: GET /list/forward.json and /list/behind.json ({"file_list": [...]}), GET /<f>
// (the file), GET /<f>?thumb (a JPEG).
// Topics: APP_ACCESS (first announces SD_STATUS, VIDEO_CTRL and PULL_VIDEO_STATUS, then answers
// version and ssid), DATE_TIME, VIDEO_CTRL {status}, VIDEO_MIC {mic}, GRA_SEN {gra}, VIDEO_LOOP
// {cyc}, VIDEO_RES {list, index}, BAT_STATUS {level 0..5}, SD_STATUS {online, total, free (MB);
// 0 without a card},
// PULL_VIDEO_STATUS {status: a rear camera}, FORWARD_/BEHIND_MEDIA_FILES_LIST (answer {path} of
// the list), FILES_DELETE {paths} (refused whole when one is missing; else one FILES_DELETE
// notice {path, status} per file), FACTORY_RESET (defaults, then a notice of every setting),
// OPEN_RT_STREAM {type, w, h, port} / CLOSE_RT_STREAM.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Family5Camera {

    private final File mediaDir;
    private ServerSocket control;
    private ServerSocket files;
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());

    public volatile String version = "JL-DV5 V1.0.7";
    public volatile String ssid = "JL_DV5_0A1B";
    /** Settings and status by topic, as the camera would report them. */
    public final Map<String, Map<String, String>> state = new LinkedHashMap<>();
    /** Every request as "OP TOPIC", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> deleted = Collections.synchronizedList(new ArrayList<String>());
    public volatile int resets;
    public volatile boolean cardIn = true;
    public volatile long totalMb = 30436;
    /** Frames pushed per opened stream. */
    public volatile int streamFrames = 5;
    public volatile int framesSent;
    /** While this is not null, the rear camera's list is sent only once it opens (reply order). */
    public volatile CountDownLatch rearListGate;
    /** When set, the answer to APP_ACCESS is held until the next request has been answered. */
    public volatile boolean accessAnswerLate;
    private Socket stream;

    public Family5Camera(File mediaDir) {
        this.mediaDir = mediaDir;
        defaults();
    }

    private synchronized void defaults() {
        state.clear();
        put("VIDEO_CTRL", "status", "1");
        put("VIDEO_MIC", "mic", "1");
        put("GRA_SEN", "gra", "2");
        put("VIDEO_LOOP", "cyc", "3");
        put("VIDEO_RES", "list", "1920x1080,1280x720,640x480");
        put("VIDEO_RES", "index", "0");
        put("BAT_STATUS", "level", "4");
        put("PULL_VIDEO_STATUS", "status", "1");
        put("DATE_TIME", "date", "");
    }

    public synchronized void put(String topic, String key, String value) {
        Map<String, String> m = state.get(topic);
        if (m == null) {
            m = new LinkedHashMap<>();
            state.put(topic, m);
        }
        m.put(key, value);
    }

    public synchronized String get(String topic, String key) {
        Map<String, String> m = topic.equals("SD_STATUS") ? sdStatus() : state.get(topic);
        return m == null ? null : m.get(key);
    }

    public boolean isRecording() {
        return "1".equals(get("VIDEO_CTRL", "status"));
    }

    public synchronized int start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        control = new ServerSocket(0, 10, local);
        files = new ServerSocket(0, 10, local);
        daemon(() -> accept(control, true), "Family5Camera");
        daemon(() -> accept(files, false), "Family5Camera-files");
        return control.getLocalPort();
    }

    public int port() {
        return control.getLocalPort();
    }

    public int filePort() {
        return files.getLocalPort();
    }

    public void stop() {
        closeQuietly(control);
        closeQuietly(files);
        synchronized (sockets) {
            for (Socket s : sockets) closeQuietly(s);
            sockets.clear();
        }
        stopStream();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket server, boolean isControl) {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                sockets.add(s);
                daemon(() -> {
                    try {
                        if (isControl) serveControl(s);
                        else serveFile(s);
                    } catch (IOException ignored) {
                    } finally {
                        sockets.remove(s);
                        closeQuietly(s);
                    }
                }, "Family5Camera-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- control link ----

    private void serveControl(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        String line;
        List<JSONObject> held = null;
        while ((line = in.readLine()) != null) {
            try {
                JSONObject req = new JSONObject(line);
                List<JSONObject> msgs = answer(req);
                if (accessAnswerLate && held == null && req.optString("topic").equals("APP_ACCESS")) {
                    held = msgs;
                    continue;
                }
                send(out, msgs);
                if (held != null) send(out, held);
                held = null;
            } catch (JSONException ignored) {
            }
        }
    }

    private static void send(OutputStream out, List<JSONObject> msgs) throws IOException {
        for (JSONObject msg : msgs) {
            synchronized (out) {
                out.write((msg.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    private static JSONObject notice(String topic, Map<String, String> params) throws JSONException {
        return new JSONObject().put("topic", topic).put("params", new JSONObject(params));
    }

    private static JSONObject reply(int id, int code, String topic, Map<String, String> params) throws JSONException {
        return new JSONObject().put("id", id).put("code", code).put("topic", topic).put("params", new JSONObject(params));
    }

    private synchronized List<JSONObject> answer(JSONObject req) throws JSONException {
        int id = req.getInt("id");
        String op = req.optString("op", "GET");
        String topic = req.optString("topic", "");
        JSONObject p = req.optJSONObject("params");
        if (p == null) p = new JSONObject();
        requests.add(op + " " + topic);
        List<JSONObject> out = new ArrayList<>();
        Map<String, String> none = new HashMap<>();

        if (topic.equals("APP_ACCESS")) {
            out.add(notice("SD_STATUS", sdStatus()));
            out.add(notice("VIDEO_CTRL", state.get("VIDEO_CTRL")));
            out.add(notice("PULL_VIDEO_STATUS", state.get("PULL_VIDEO_STATUS")));
            Map<String, String> who = new LinkedHashMap<>();
            who.put("version", version);
            who.put("ssid", ssid);
            out.add(reply(id, 0, topic, who));
        } else if (op.equals("GET")) {
            Map<String, String> m = topic.equals("SD_STATUS") ? sdStatus() : state.get(topic);
            out.add(m == null ? reply(id, 1, topic, none) : reply(id, 0, topic, m));
        } else if (topic.equals("FORWARD_MEDIA_FILES_LIST") || topic.equals("BEHIND_MEDIA_FILES_LIST")) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("path", topic.startsWith("FORWARD") ? "/list/forward.json" : "/list/behind.json");
            out.add(reply(id, 0, topic, m));
        } else if (topic.equals("FILES_DELETE")) {
            JSONArray paths = p.optJSONArray("paths");
            List<File> targets = new ArrayList<>();
            boolean all = paths != null && paths.length() > 0;
            for (int i = 0; all && i < paths.length(); i++) {
                File f = mediaFile(paths.getString(i));
                all = f != null && f.isFile();
                targets.add(f);
            }
            out.add(reply(id, all ? 0 : 1, topic, none));
            for (int i = 0; all && i < targets.size(); i++) {
                boolean ok = targets.get(i).delete();
                if (ok) deleted.add(paths.getString(i));
                Map<String, String> m = new LinkedHashMap<>();
                m.put("path", paths.getString(i));
                m.put("status", ok ? "0" : "1");
                out.add(notice(topic, m));
            }
        } else if (topic.equals("FACTORY_RESET")) {
            defaults();
            resets++;
            out.add(reply(id, 0, topic, none));
            for (Map.Entry<String, Map<String, String>> e : state.entrySet()) {
                out.add(notice(e.getKey(), e.getValue()));
            }
        } else if (topic.equals("OPEN_RT_STREAM")) {
            boolean rearMissing = "1".equals(p.optString("type")) && !"1".equals(get("PULL_VIDEO_STATUS", "status"));
            int port = p.optInt("port", -1);
            out.add(reply(id, rearMissing || port <= 0 ? 1 : 0, topic, none));
            if (!rearMissing && port > 0) {
                startStream(port, p.optInt("type", 0), p.optInt("w", 1280), p.optInt("h", 720));
            }
        } else if (topic.equals("CLOSE_RT_STREAM")) {
            stopStream();
            out.add(reply(id, 0, topic, none));
        } else if (state.containsKey(topic)) {
            // DATE_TIME, VIDEO_CTRL and every setting: the camera takes the new values.
            for (Iterator<String> keys = p.keys(); keys.hasNext();) {
                String k = keys.next();
                put(topic, k, p.getString(k));
            }
            out.add(reply(id, 0, topic, state.get(topic)));
        } else {
            out.add(reply(id, 1, topic, none));
        }
        return out;
    }

    private Map<String, String> sdStatus() {
        long used = 0;
        for (File f : listAll()) used += f.length();
        Map<String, String> m = new LinkedHashMap<>();
        m.put("online", cardIn ? "1" : "0");
        m.put("total", String.valueOf(cardIn ? totalMb : 0));
        m.put("free", String.valueOf(cardIn ? totalMb - used / (1024 * 1024) : 0));
        return m;
    }

    // ---- live stream ----

    private void startStream(final int port, final int type, final int w, final int h) {
        stopStream();
        daemon(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                synchronized (this) {
                    stream = s;
                }
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                for (int i = 0; i < streamFrames; i++) {
                    byte[] f = StreamServer.frame(w, h, i);
                    out.writeInt(f.length + 10);
                    out.writeByte(3);
                    out.writeByte(type);
                    out.writeLong(System.currentTimeMillis());
                    out.write(f);
                    out.flush();
                    framesSent++;
                    Thread.sleep(33);
                }
                // The stream stays open, as a camera's would, until it is closed.
                while (s.getInputStream().read() >= 0) {
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, "Family5Camera-stream");
    }

    private synchronized void stopStream() {
        closeQuietly(stream);
        stream = null;
    }

    // ---- files ----

    private List<File> listAll() {
        List<File> all = new ArrayList<>();
        all.addAll(list("", "0"));
        all.addAll(list("event", "1"));
        all.addAll(list("rear", "0"));
        all.addAll(list("rear/event", "1"));
        return all;
    }

    private List<File> list(String dir, String type) {
        List<File> out = new ArrayList<>();
        File[] fs = new File(mediaDir, dir).listFiles();
        if (fs == null) return out;
        for (File f : fs) {
            if (f.isFile() && !f.getName().toLowerCase().endsWith(".jpg")) out.add(f);
        }
        return out;
    }

    private String listJson(boolean front) throws JSONException {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        JSONArray arr = new JSONArray();
        String[][] dirs = front ? new String[][] {{"", "0"}, {"event", "1"}} : new String[][] {{"rear", "0"}, {"rear/event", "1"}};
        for (String[] d : dirs) {
            for (File f : list(d[0], d[1])) {
                String path = "/" + (d[0].isEmpty() ? "" : d[0] + "/") + f.getName();
                arr.put(new JSONObject().put("f", path).put("t", fmt.format(new Date(f.lastModified())))
                        .put("s", String.valueOf(f.length())).put("y", d[1]));
            }
        }
        return new JSONObject().put("file_list", arr).toString();
    }

    private File mediaFile(String path) {
        File f = new File(mediaDir, path);
        try {
            if (!f.getCanonicalPath().startsWith(mediaDir.getCanonicalPath())) return null;
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    private void serveFile(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String request = readLine(in);
        if (request == null) return;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            // headers are not needed
        }
        String[] parts = request.split(" ");
        OutputStream out = s.getOutputStream();
        if (parts.length < 2 || !parts[0].equals("GET")) {
            respond(out, 405, "text/plain", new byte[0], null);
            return;
        }
        String target = parts[1];
        boolean thumb = target.endsWith("?thumb");
        if (thumb) target = target.substring(0, target.length() - 6);
        String path = URLDecoder.decode(target, "UTF-8");
        try {
            if (path.equals("/list/forward.json") || path.equals("/list/behind.json")) {
                CountDownLatch gate = rearListGate;
                if (gate != null && path.contains("behind")) gate.await();
                byte[] body = listJson(path.contains("forward")).getBytes(StandardCharsets.UTF_8);
                respond(out, 200, "application/json", body, null);
                return;
            }
        } catch (JSONException | InterruptedException e) {
            respond(out, 500, "text/plain", new byte[0], null);
            return;
        }
        File f = mediaFile(path);
        if (f == null || !f.isFile()) {
            respond(out, 404, "text/plain", new byte[0], null);
        } else if (thumb) {
            respond(out, 200, "image/jpeg", thumbnail(f), null);
        } else {
            respond(out, 200, "video/mp4", null, f);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c < 0 && b.size() == 0) return null;
        return b.toString("UTF-8");
    }

    private static void respond(OutputStream out, int code, String type, byte[] body, File file) throws IOException {
        long length = file != null ? file.length() : body.length;
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
        } else {
            out.write(body);
        }
        out.flush();
    }

    private static byte[] thumbnail(File video) throws IOException {
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        for (String ext : new String[] {".jpg", ".JPG"}) {
            File side = new File(video.getParentFile(), base + ext);
            if (side.isFile()) {
                try (InputStream in = new FileInputStream(side)) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
                    return b.toByteArray();
                }
            }
        }
        // A video with no picture beside it gets a flat one-colour 160x90 JPEG here, whereas a
        // real camera's thumbnail shows a frame of the video.
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", b);
        return b.toByteArray();
    }
}
