// Stand-in for a family 3 device (the radar detector that camera.link.CameraClient speaks to): a
// plain TCP server on 127.0.0.1 that answers CameraClient's binary frames from its own state.
//
//   Family3Camera cam = new Family3Camera(mediaDir);   // mediaDir: where finished uploads are kept
//   cam.start();                                       // free port on 127.0.0.1
//   CameraClient.deviceHost = "127.0.0.1"; CameraClient.devicePort = cam.port();
//   ... cam.stop();
//
// Frames both ways: "@@", total length (2), type (1), subtype (2), payload, XOR checksum, CR LF.
//   0x88/0x2001            -> 0x88/0x2001 with the device name (UTF-8)
//   0x99/0x3001            -> 0x99/0x3001 with the device info (its SSID, UTF-8)
//   0x02/0x100e            -> 0x02/0x100e with the 13 settings bytes, in MenuSetting order 4097..4109
//   0x01/0x100e, data 0xAA -> settings back to defaults, answered 0x01/0x100e {0}
//   any/0x5102 sub 0x1001..0x100d, value v -> that setting = v; answer 0x5102 {sub, 0}
//   any/0x5101 item n, data size(4) crc32(4) -> a firmware upload of n chunks starts; {n, 0}
//   any/0x5102 sub 0, data name              -> the upload's file name; {0, 0}
//   any/0x5102 sub 1, index i, data chunk    -> chunk i; out of order: {expected index, 1}; the
//                                               last chunk keeps the file in mediaDir when size
//                                               and CRC match, else {0, 1} and it starts over
//   any/0x5103 item b                        -> install: {0} when every upload arrived whole
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

public class Family3Camera {
    public static final byte[] DEFAULT_SETTINGS = {5, 8, 1, 6, 6, 5, 0, 1, 1, 1, 1, 1, 0};

    private final File mediaDir;
    private ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

    public volatile String name = "RD-3 Radar";
    public volatile String info = "RADAR_3_WIFI";
    public final byte[] settings = DEFAULT_SETTINGS.clone();
    public volatile int resets;
    /** Every frame received, as (type << 16 | subtype), in arrival order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
    /** Names of the firmware files received whole and kept in mediaDir. */
    public final List<String> installed = Collections.synchronizedList(new ArrayList<String>());

    private int chunks = -1, size, crc, next;
    private String uploadName;
    private ByteArrayOutputStream upload;

    public Family3Camera(File mediaDir) {
        this.mediaDir = mediaDir;
    }

    public synchronized int start() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "Family3Camera");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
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
                final Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "Family3Camera-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = readFully(in, 4);
                if (head == null) return;
                if (head[0] != '@' || head[1] != '@') return;
                int length = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
                if (length < 10) return;
                byte[] rest = readFully(in, length - 4);
                if (rest == null) return;
                byte[] frame = new byte[length];
                System.arraycopy(head, 0, frame, 0, 4);
                System.arraycopy(rest, 0, frame, 4, rest.length);
                byte[] reply = answer(frame);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
        }
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) return null;
            got += r;
        }
        return b;
    }

    /** Keeps a finished upload in mediaDir when its size and CRC match the announced ones. */
    private boolean keepUpload() throws IOException {
        byte[] content = upload.toByteArray();
        CRC32 c = new CRC32();
        c.update(content);
        if (content.length != size || (int) c.getValue() != crc) {
            next = 0;
            upload = new ByteArrayOutputStream();
            return false;
        }
        mediaDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(mediaDir, new File(uploadName).getName()))) {
            out.write(content);
        }
        installed.add(uploadName);
        upload = null;
        return true;
    }

    /** Builds a frame the way CameraClient.buildFrame does. */
    public static byte[] frame(int type, int subtype, byte[] payload) {
        byte[] p = new byte[payload.length + 10];
        p[0] = '@';
        p[1] = '@';
        p[2] = (byte) (p.length >> 8);
        p[3] = (byte) p.length;
        p[4] = (byte) type;
        p[5] = (byte) (subtype >> 8);
        p[6] = (byte) subtype;
        System.arraycopy(payload, 0, p, 7, payload.length);
        byte sum = 0;
        for (int i = 0; i < p.length - 3; i++) sum ^= p[i];
        p[p.length - 3] = sum;
        p[p.length - 2] = 0x0d;
        p[p.length - 1] = 0x0a;
        return p;
    }

    private synchronized byte[] answer(byte[] f) throws IOException {
        int type = f[4] & 0xff;
        int subtype = ((f[5] & 0xff) << 8) | (f[6] & 0xff);
        byte[] data = new byte[f.length - 10];
        System.arraycopy(f, 7, data, 0, data.length);
        byte sum = 0;
        for (int i = 0; i < f.length - 3; i++) sum ^= f[i];
        if (sum != f[f.length - 3]) return null; // a damaged frame gets no answer
        received.add((type << 16) | subtype);

        if (type == 0x88 && subtype == 0x2001) {
            return frame(type, subtype, name.getBytes(StandardCharsets.UTF_8));
        } else if (type == 0x99 && subtype == 0x3001) {
            return frame(type, subtype, info.getBytes(StandardCharsets.UTF_8));
        } else if (type == 0x02 && subtype == 0x100e) {
            return frame(0x02, 0x100e, settings.clone());
        } else if (type == 0x01 && subtype == 0x100e) {
            boolean ok = data.length > 0 && data[0] == (byte) 0xAA;
            if (ok) {
                System.arraycopy(DEFAULT_SETTINGS, 0, settings, 0, settings.length);
                resets++;
            }
            return frame(0x01, 0x100e, new byte[] {(byte) (ok ? 0 : 1)});
        } else if (subtype == 0x5101 && data.length >= 11) {
            chunks = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            size = ((data[2] & 0xff) << 24) | ((data[3] & 0xff) << 16) | ((data[4] & 0xff) << 8) | (data[5] & 0xff);
            crc = ((data[6] & 0xff) << 24) | ((data[7] & 0xff) << 16) | ((data[8] & 0xff) << 8) | (data[9] & 0xff);
            upload = new ByteArrayOutputStream();
            uploadName = "firmware.bin";
            next = 0;
            boolean ok = chunks > 0 || keepUpload();
            return frame(type, 0x5101, new byte[] {data[0], data[1], (byte) (ok ? 0 : 1)});
        } else if (subtype == 0x5102 && data.length >= 4) {
            int sub = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            int value = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
            boolean ok;
            int back = sub;
            if (sub >= 0x1001 && sub <= 0x100d) {
                settings[sub - 0x1001] = (byte) value;
                ok = true;
            } else if (sub == 0 && upload != null) {
                uploadName = new String(data, 4, data.length - 4, StandardCharsets.UTF_8);
                ok = true;
            } else if (sub == 1 && upload != null) {
                ok = value == next;
                if (ok) {
                    upload.write(data, 4, data.length - 4);
                    next++;
                    if (next == chunks) {
                        ok = keepUpload();
                        if (!ok) back = next;
                    }
                } else {
                    back = next;
                }
            } else {
                ok = false;
            }
            return frame(type, 0x5102, new byte[] {(byte) (back >> 8), (byte) back, (byte) (ok ? 0 : 1)});
        } else if (subtype == 0x5103) {
            // Installs what was uploaded: fine when every started upload arrived whole.
            boolean ok = upload == null && !installed.isEmpty();
            return frame(type, 0x5103, new byte[] {(byte) (ok ? 0 : 1)});
        }
        // Unknown frames are answered with an empty frame of the same kind.
        return frame(type, subtype, new byte[] {0});
    }
}
