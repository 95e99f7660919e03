// Stand-in for the Jieli DV SDK's thumbnail reader (not served by any registry), written from the
// app's callers. The camera's file server answers "<file>?thumb" with a JPEG of the video's first
// picture (stubs/standin/Family5Camera); the app names that server in fileServer once its link to
// the camera is up.
package com.jieli.lib.dv.control.player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoThumbnail {
    /** "http://host:port" of the camera's file server. */
    public static volatile String fileServer;

    public int timeoutMs = 5000;

    /** The JPEG bytes of the first picture of the camera's video at path, or null when there are none. */
    public byte[] getThumbnail(String path) {
        String server = fileServer;
        if (server == null || path == null) return null;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(server + (path.startsWith("/") ? "" : "/") + path + "?thumb").openConnection();
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
