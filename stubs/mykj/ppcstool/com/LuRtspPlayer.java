// Stand-in for the native live-stream reader mykj.ppcstool.com.LuRtspPlayer (a JNI library that is
// not published anywhere). It opens a TCP connection to the stream URL's host and reads the frames
// of the plain format standin.StreamServer writes (a 4-byte big-endian length, then the frame),
// handing each frame to the caller as the native reader would.
package mykj.ppcstool.com;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;

public final class LuRtspPlayer {
    /**
     * The stream port: when above 0 it is used whatever the URL says (runs and tests point it at
     * the stand-in stream server); else the URL's port, else RTSP's 554.
     */
    public static volatile int streamPort = 0;
    /** The URL last opened, for logs and tests. */
    public static volatile String openedUrl;

    private static final Object READ_LOCK = new Object();
    private static volatile Socket socket;
    private static volatile DataInputStream input;
    private static long openedAt;

    private LuRtspPlayer() {
    }

    /** Returns 0 when connected, -1 when the URL or the connection fails. */
    public static synchronized int openRtspUrl(String url, int transport, int mode) {
        closeRtsp();
        doCloseRtsp();
        openedUrl = url;
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null) return -1;
            int port = streamPort > 0 ? streamPort : (uri.getPort() > 0 ? uri.getPort() : 554);
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 3000);
            s.setSoTimeout(200);
            OutputStream out = s.getOutputStream();
            out.write((url + "\n").getBytes("UTF-8"));
            out.flush();
            input = new DataInputStream(s.getInputStream());
            socket = s;
            openedAt = System.currentTimeMillis();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads one frame into buf and returns its length; 0 when none arrived in time, -1 when the
     * stream is closed or broken. width/height come from the frame, codec is 10 (a self-contained
     * frame), stamp is the milliseconds since the stream opened.
     */
    public static int getMediaData(int[] width, int[] height, int[] codec, int[] stamp, byte[] buf) {
        DataInputStream in = input;
        if (in == null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            return -1;
        }
        // One reader at a time, as in the native player, so frames are never read half each.
        synchronized (READ_LOCK) {
            return readFrame(in, width, height, codec, stamp, buf);
        }
    }

    private static int readFrame(DataInputStream in, int[] width, int[] height, int[] codec, int[] stamp, byte[] buf) {
        int length;
        try {
            length = in.readInt();
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            dropSession(in);
            return -1;
        }
        try {
            if (length < 16 || length > buf.length) {
                dropSession(in);
                return -1;
            }
            in.readFully(buf, 0, length);
        } catch (IOException e) {
            dropSession(in);
            return -1;
        }
        width[0] = readInt(buf, 8);
        height[0] = readInt(buf, 12);
        codec[0] = 10;
        stamp[0] = (int) (System.currentTimeMillis() - openedAt);
        return length;
    }

    /** A broken stream closes its own session only, not one opened since. */
    private static void dropSession(DataInputStream in) {
        if (in == input) {
            closeRtsp();
        }
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    /** Closes the connection, which also ends a read in progress. */
    public static void closeRtsp() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Drops the closed connection so the next read waits for a new one. */
    public static void doCloseRtsp() {
        input = null;
        socket = null;
    }
}
