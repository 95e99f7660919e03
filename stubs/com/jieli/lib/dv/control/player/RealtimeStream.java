// Stand-in for the Jieli DV SDK's real-time stream receiver (not served by any registry), written
// from the app's callers. create() opens a TCP port on 127.0.0.1 (a free one) that the device
// pushes one stream to; DeviceClient.tryToOpenRTStream tells the device that port. Each frame on the
// wire: length (4, big-endian, of what follows), media type (1), channel (1), timestamp in ms (8),
// then the frame bytes (stubs/standin/Family5Camera sends standin.StreamServer.frame pictures).
package com.jieli.lib.dv.control.player;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class RealtimeStream {
    private static volatile int receivingPort = -1;

    public final int mode;
    public int width, height, frameRate, sampleRate;
    /** The port the caller asked for; the stream is received on localPort(). */
    public int requestedPort;
    /** Kept as given; this stand-in's TCP stream needs no RTP payload or SSRC numbers. */
    public int payloadType, ssrc;
    private int soTimeout;
    private boolean deviceTimestamp;
    private OnRealTimeListener listener;
    private ServerSocket server;
    private Socket peer;

    public RealtimeStream(int mode) {
        this.mode = mode;
    }

    /** The port of the stream created last and still open, -1 when none. */
    public static int receivingPort() {
        return receivingPort;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void registerStreamListener(OnRealTimeListener listener) {
        this.listener = listener;
    }

    public void setSoTimeout(int ms) {
        this.soTimeout = ms;
    }

    public void useDeviceTimestamp(boolean use) {
        this.deviceTimestamp = use;
    }

    public void configure(int payloadType, int ssrc) {
        this.payloadType = payloadType;
        this.ssrc = ssrc;
    }

    public synchronized boolean create(int port) {
        close();
        requestedPort = port;
        try {
            final ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            server = s;
            receivingPort = s.getLocalPort();
            Thread t = new Thread(() -> receive(s), "RealtimeStream");
            t.setDaemon(true);
            t.start();
            return true;
        } catch (IOException e) {
            if (listener != null) listener.onError(-1, e.toString());
            return false;
        }
    }

    public synchronized int localPort() {
        return server == null ? -1 : server.getLocalPort();
    }

    public synchronized void close() {
        if (server != null) {
            if (receivingPort == server.getLocalPort()) receivingPort = -1;
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
        if (peer != null) {
            try {
                peer.close();
            } catch (IOException ignored) {
            }
            peer = null;
        }
    }

    private void receive(ServerSocket s) {
        try {
            Socket p = s.accept();
            synchronized (this) {
                if (server != s) {
                    p.close();
                    return;
                }
                peer = p;
            }
            if (soTimeout > 0) p.setSoTimeout(soTimeout);
            if (listener != null) listener.onStateChanged(1);
            DataInputStream in = new DataInputStream(p.getInputStream());
            long seq = 0;
            while (true) {
                int length = in.readInt();
                int mediaType = in.readByte();
                int channel = in.readByte();
                long stamp = in.readLong();
                byte[] frame = new byte[length - 10];
                in.readFully(frame);
                if (listener != null) {
                    listener.onVideo(mediaType, channel, frame, seq++, deviceTimestamp ? stamp : System.currentTimeMillis());
                }
            }
        } catch (SocketTimeoutException e) {
            if (listener != null) listener.onError(-2, "no frame within " + soTimeout + " ms");
        } catch (IOException e) {
            // closed by close() or by the device
        }
        synchronized (this) {
            if (server == s) close();
        }
        if (listener != null) listener.onStateChanged(0);
    }
}
