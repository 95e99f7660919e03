// Stand-in for a family 1 camera (the numbered-command camera that app.http.HttpHelper speaks to),
// for runs and tests on this machine only. It keeps its own state and answers from it.
//
//   Family1Camera cam = new Family1Camera(mediaDir);   // mediaDir/Normal, mediaDir/Event: videos
//   cam.start();                                       // HTTP on 127.0.0.1, free port
//   HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
//   ... cam.stop();
//
// Commands: GET /?custom=1&cmd=N[&par=P|&str=S], answered with
//   <Function><Cmd>N</Cmd><Status>0</Status>[<Value>..</Value>|<String>..</String>]</Function>
// (Status -1 for a command in `refused` or a bad argument, -256 for an unknown one). The settings
// 1002, 2002, 2003, 2004, 2006, 2007, 2008, 2011 take par and 3014 lists them as Cmd/Status pairs;
// 2001 records (par 1/0), 2015 live view, 2016 seconds recorded, 2019 the live view links, 3001 the
// mode (par 2 playback stops recording), 3010 formats, 3011 resets the settings, 3012 version, 3015
// file list, 3017 free bytes, 3019 battery level, 3028 switches front/rear, 3029 SSID/passphrase,
// 4003 deletes str (A:\CARDV\<folder>\<name>), 8104 preset count, 8105 record state (2 recording,
// 1 not), 8106 card bytes, 8113 heartbeat. GET /CARDV/<folder>/<name> serves a file, with
// ?custom=1&cmd=4001 its thumbnail; a multipart POST is a firmware upload (HttpCamera).
//
// Notification socket: notifyPort() (127.0.0.1) accepts connections and pushes each status as one
// line <?xml ..?><Function><Cmd>3020</Cmd><Status>code</Status></Function>\n: 1 when recording
// starts, 2 when it stops, and whatever push(code) is given.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Family1Camera extends HttpCamera {
    public static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

    public volatile String version = "DVR_V1.0.0";
    public volatile String ssid = "DVR-CAM1";
    public volatile String passphrase = "12345678";
    public volatile String liveViewLink = "rtsp://127.0.0.1/xxx.mov";
    public volatile int mode = 1;
    public volatile boolean liveView = true;
    public volatile boolean rearCamera;
    /** 0 full ... 4 low, 5 charging (the scale live view shows). */
    public volatile int battery = 0;
    public volatile int presets = 3;
    public volatile long totalBytes = 32L * 1024 * 1024 * 1024;
    public volatile int formats;
    public volatile int resets;
    /** Setting command number to its value; see DEFAULTS. */
    public final Map<Integer, Integer> settings = Collections.synchronizedMap(new TreeMap<Integer, Integer>());
    public static final int[][] DEFAULTS = {{1002, 0}, {2002, 0}, {2003, 1}, {2004, 1}, {2006, 0}, {2007, 1}, {2008, 1}, {2011, 2}};

    private volatile boolean recording = true;
    private volatile long recordStart = System.currentTimeMillis();
    private ServerSocket notifyServer;
    private final List<Socket> listeners = Collections.synchronizedList(new ArrayList<Socket>());

    public Family1Camera(File mediaDir) {
        super(mediaDir);
        resetSettings();
    }

    private void resetSettings() {
        for (int[] pair : DEFAULTS) {
            settings.put(pair[0], pair[1]);
        }
    }

    @Override
    public synchronized int start() throws IOException {
        int port = super.start();
        notifyServer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!notifyServer.isClosed()) {
                try {
                    listeners.add(notifyServer.accept());
                } catch (IOException e) {
                    return;
                }
            }
        }, "Family1Camera-notify");
        t.setDaemon(true);
        t.start();
        return port;
    }

    public int notifyPort() {
        return notifyServer.getLocalPort();
    }

    /** How many notification connections are open. */
    public int listenerCount() {
        return listeners.size();
    }

    @Override
    public synchronized void stop() {
        super.stop();
        try {
            if (notifyServer != null) {
                notifyServer.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (listeners) {
            for (Socket s : listeners) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            listeners.clear();
        }
    }

    /** Sends a status code to every notification connection. */
    public void push(int status) {
        byte[] message = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function><Cmd>3020</Cmd><Status>" + status
                + "</Status></Function>\n")
                .getBytes(StandardCharsets.UTF_8);
        synchronized (listeners) {
            for (Socket s : new ArrayList<>(listeners)) {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(message);
                    out.flush();
                } catch (IOException e) {
                    listeners.remove(s);
                }
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts or stops recording as the camera's own button would, notifying listeners. */
    public void setRecording(boolean on) {
        if (recording == on) {
            return;
        }
        recording = on;
        recordStart = System.currentTimeMillis();
        push(on ? 1 : 2);
    }

    private static String reply(String cmd, int status, String extra) {
        return HEADER + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + extra + "</Function>\n";
    }

    private static String value(String cmd, long value) {
        return reply(cmd, 0, "<Value>" + value + "</Value>\n");
    }

    /** The file of a card path "A:\CARDV\Normal\x.MP4" or a URL path "/CARDV/Normal/x.MP4". */
    public File fileOf(String cardPath) {
        String p = cardPath.replace('\\', '/');
        int at = p.indexOf("CARDV/");
        if (at < 0 || p.contains("..")) {
            return null;
        }
        return new File(mediaDir, p.substring(at + 6));
    }

    @Override
    protected void handle(HttpExchange exchange, String rawPath, Map<String, String> query) throws IOException {
        String path = URLDecoder.decode(rawPath, "UTF-8");
        String cmd = query.get("cmd");
        if (!"/".equals(path)) {
            if ("4001".equals(cmd)) {
                sendThumbnail(exchange, fileOf(path));
            } else {
                sendFile(exchange, fileOf(path));
            }
            return;
        }
        if (cmd == null) {
            notFound(exchange);
            return;
        }
        if (refused.contains(cmd)) {
            sendText(exchange, reply(cmd, -1, ""));
            return;
        }
        sendText(exchange, answer(cmd, query.get("par"), query.get("str")));
    }

    private String answer(String cmd, String par, String str) {
        int n;
        try {
            n = Integer.parseInt(cmd);
        } catch (NumberFormatException e) {
            return reply(cmd, -256, "");
        }
        Integer p = null;
        try {
            p = par == null ? null : Integer.valueOf(par);
        } catch (NumberFormatException ignored) {
        }
        switch (n) {
            case 1002: case 2002: case 2003: case 2004: case 2006: case 2007: case 2008: case 2011:
                if (p == null) {
                    return reply(cmd, -1, "");
                }
                settings.put(n, p);
                return reply(cmd, 0, "");
            case 2001:
                if (p == null) {
                    return reply(cmd, -1, "");
                }
                setRecording(p == 1);
                return reply(cmd, 0, "");
            case 2015:
                liveView = p != null && p == 1;
                return reply(cmd, 0, "");
            case 2016:
                return value(cmd, recording ? Math.max(1, (System.currentTimeMillis() - recordStart) / 1000) : 0);
            case 2019:
                return HEADER + "<LIST>\n<MovieLiveViewLink>" + liveViewLink + "</MovieLiveViewLink>\n<PhotoLiveViewLink>"
                        + liveViewLink + "</PhotoLiveViewLink>\n</LIST>\n";
            case 3001:
                if (p == null) {
                    return reply(cmd, -1, "");
                }
                mode = p;
                if (p == 2) {
                    setRecording(false);
                }
                return reply(cmd, 0, "");
            case 3010:
                formatCard();
                formats++;
                return reply(cmd, 0, "");
            case 3011:
                resetSettings();
                resets++;
                return reply(cmd, 0, "");
            case 3012:
                return reply(cmd, 0, "<String>" + version + "</String>\n");
            case 3014: {
                StringBuilder pairs = new StringBuilder();
                synchronized (settings) {
                    for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                        pairs.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
                    }
                }
                return HEADER + "<Function>\n" + pairs + "</Function>\n";
            }
            case 3015:
                return fileList();
            case 3017:
                return value(cmd, Math.max(0, totalBytes - usedBytes()));
            case 3019:
                return value(cmd, battery);
            case 3028:
                rearCamera = !rearCamera;
                return reply(cmd, 0, "");
            case 3029:
                return HEADER + "<LIST>\n<SSID>" + ssid + "</SSID>\n<PASSPHRASE>" + passphrase + "</PASSPHRASE>\n</LIST>\n";
            case 4003: {
                File file = str == null ? null : fileOf(str);
                return reply(cmd, file != null && file.isFile() && file.delete() ? 0 : -1, "");
            }
            case 8104:
                return value(cmd, presets);
            case 8105:
                return value(cmd, recording ? 2 : 1);
            case 8106:
                return value(cmd, totalBytes);
            case 8113:
                return reply(cmd, 0, "");
            default:
                return reply(cmd, -256, "");
        }
    }

    private String fileList() {
        StringBuilder xml = new StringBuilder(HEADER + "<LIST>\n");
        String[][] folders = {{"Normal", "32"}, {"Normal/rear", "32"}, {"Event", "33"}, {"Event/rear", "33"}};
        for (String[] folder : folders) {
            for (File f : files(folder[0])) {
                xml.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:\\CARDV\\")
                        .append(folder[0].replace('/', '\\')).append('\\').append(f.getName()).append("</FPATH>\n<SIZE>")
                        .append(f.length()).append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000)
                        .append("</TIMECODE>\n<TIME>").append(time(f)).append("</TIME>\n<ATTR>").append(folder[1])
                        .append("</ATTR>\n</File></ALLFile>\n");
            }
        }
        return xml.append("</LIST>\n").toString();
    }

    @Override
    protected String uploadReply() {
        return reply("0", 0, "");
    }
}
