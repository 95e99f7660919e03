// Stand-in for a camera's live video stream (the RTSP server of families 1, 2 and 4), for runs and
// tests on this machine only. Usage: new StreamServer(width, height, frames).start() listens on
// 127.0.0.1 on a free port; point mykj.ppcstool.com.LuRtspPlayer.streamPort at port().
//
// Plain format of its own, not RTSP: the client sends one line (the stream URL it opened); the
// server answers with `frames` frames, each a 4-byte big-endian length and then a payload built by
// frame(): the bytes 00 00 00 01 67, "YUV", width and height as 4-byte big-endian ints, then one
// raw I420 picture (width * height * 3 / 2 bytes). The leading bytes look like an H.264 start code
// and SPS header so that the app treats every frame as a key frame; LuMediaDecoder reads the rest.
package standin;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class StreamServer {
    public static final int HEADER = 16;

    public final int width;
    public final int height;
    public final int frames;
    /** The request line of every connection so far, oldest first. */
    public final List<String> requests = new ArrayList<>();
    private ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();

    public StreamServer(int width, int height, int frames) {
        this.width = width;
        this.height = height;
        this.frames = frames;
    }

    /** One frame payload in this server's format; the luma of picture seq is seq * 16 (mod 256). */
    public static byte[] frame(int width, int height, int seq) {
        int ySize = width * height;
        byte[] out = new byte[HEADER + ySize * 3 / 2];
        out[3] = 1;
        out[4] = 0x67;
        out[5] = 'Y';
        out[6] = 'U';
        out[7] = 'V';
        putInt(out, 8, width);
        putInt(out, 12, height);
        java.util.Arrays.fill(out, HEADER, HEADER + ySize, (byte) (seq * 16));
        java.util.Arrays.fill(out, HEADER + ySize, out.length, (byte) 128);
        return out;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    public synchronized int start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(this::acceptLoop, "StreamServer");
            accept.setDaemon(true);
            accept.start();
        }
        return server.getLocalPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (this) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> serve(s), "StreamServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            // Only this one line is read and recorded, and its URL is never checked, so every
            // connection gets the same pictures; a real RTSP server answers each request (OPTIONS,
            // DESCRIBE, SETUP, PLAY and so on) with its own status reply before any media flows.
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
            synchronized (this) {
                requests.add(line);
            }
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // Exactly `frames` pictures are sent and then no more, while a camera's live stream
            // keeps sending until the client ends the session.
            for (int i = 0; i < frames; i++) {
                byte[] f = frame(width, height, i);
                out.writeInt(f.length);
                out.write(f);
                out.flush();
                Thread.sleep(30);
            }
            // The connection stays open, as a camera's would, until the client or stop() closes it.
            while (s.getInputStream().read() >= 0) {
            }
        } catch (IOException | InterruptedException ignored) {
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
