// Common part of the HTTP stand-in cameras (Family1Camera, Family2Camera, Family4Camera), for runs
// and tests on this machine only: an HTTP server on 127.0.0.1 (free port) over a media folder.
//   mediaDir/Normal/*  normal videos,  mediaDir/Event/*  event (locked) videos,
//   mediaDir/<Normal|Event>/rear/*  the rear camera's; a file "<base>.JPG" next to a video is its
//   thumbnail, otherwise a small JPEG is drawn. Firmware uploads (multipart POST) are written to
//   mediaDir/upload/ and their names kept in uploads.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public abstract class HttpCamera {
    public final File mediaDir;
    public final File uploadDir;
    /** Names of the files uploaded so far, oldest first. */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    /** Every request target (path and query) received, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Commands named here are refused (what a name is depends on the family). */
    public final Set<String> refused = ConcurrentHashMap.newKeySet();

    private HttpServer server;
    private ExecutorService executor;

    protected HttpCamera(File mediaDir) {
        this.mediaDir = mediaDir;
        this.uploadDir = new File(mediaDir, "upload");
    }

    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 20);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                requests.add(exchange.getRequestURI().toString());
                if ("POST".equals(exchange.getRequestMethod())) {
                    receiveUpload(exchange);
                } else {
                    handle(exchange, exchange.getRequestURI().getRawPath(), query(exchange.getRequestURI().getRawQuery()));
                }
            } catch (Exception e) {
                try {
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Answers one GET. */
    protected abstract void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException;

    /** Called after an upload was stored. */
    protected void uploaded(String name) {
    }

    /** Decoded query parameters in order; a leading '-' of a name (CGI style) is dropped. */
    public static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (name.startsWith("-")) {
                name = name.substring(1);
            }
            values.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    protected static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    protected static void sendText(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    protected static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a file of the media folder, or 404. */
    protected static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            notFound(exchange);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        if (file.length() > 0) {
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    /** Sends the thumbnail of a video: its "<base>.JPG" if there is one, else a drawn JPEG. */
    protected static void sendThumbnail(HttpExchange exchange, File video) throws IOException {
        if (video == null) {
            notFound(exchange);
            return;
        }
        String name = video.getName();
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        for (String ext : new String[]{".JPG", ".jpg"}) {
            File picture = new File(video.getParentFile(), base + ext);
            if (picture.isFile() && !picture.equals(video)) {
                sendFile(exchange, picture);
                return;
            }
        }
        if (!video.isFile()) {
            notFound(exchange);
            return;
        }
        // A video with no picture beside it gets a flat one-colour 64x36 JPEG here, whereas a real
        // camera's thumbnail shows a frame of the video.
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Math.abs(name.hashCode()) % 0xffffff));
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    /** The videos of one folder of the media folder ("Normal", "Event", "Normal/rear"...). */
    public List<File> files(String folder) {
        File[] list = new File(mediaDir, folder).listFiles();
        List<File> files = new ArrayList<>();
        if (list != null) {
            Arrays.sort(list);
            for (File f : list) {
                String upper = f.getName().toUpperCase();
                if (f.isFile() && !upper.endsWith(".JPG") && !upper.endsWith(".THM")) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    /** A file's time as the cameras report it. */
    public static String time(File file) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
    }

    /** Deletes the videos of every folder (a card format). */
    protected void formatCard() {
        for (String folder : new String[]{"Normal", "Event", "Parking", "Normal/rear", "Event/rear", "Parking/rear"}) {
            File[] list = new File(mediaDir, folder).listFiles();
            if (list != null) {
                for (File f : list) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /** Bytes used by the media folder's videos. */
    protected long usedBytes() {
        long used = 0;
        for (String folder : new String[]{"Normal", "Event", "Parking", "Normal/rear", "Event/rear", "Parking/rear"}) {
            for (File f : files(folder)) {
                used += f.length();
            }
        }
        return used;
    }

    // Stores every file part of a multipart POST in uploadDir and answers with uploadReply().
    private void receiveUpload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            send(exchange, 400, "text/plain", "no multipart body".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundaryText = type.substring(at + 9).replace("\"", "");
        if (boundaryText.contains(";")) {
            boundaryText = boundaryText.substring(0, boundaryText.indexOf(';'));
        }
        byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        int stored = 0;
        while (pos >= 0) {
            int headerStart = pos + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, boundary, headerEnd);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                String name = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                name = new File(name).getName();
                uploadDir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(uploadDir, name))) {
                    out.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
                }
                uploads.add(name);
                uploaded(name);
                stored++;
            }
            pos = next;
        }
        if (stored == 0) {
            send(exchange, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
        } else {
            sendText(exchange, uploadReply());
        }
    }

    /** The body answering a stored upload. */
    protected String uploadReply() {
        return "OK";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
