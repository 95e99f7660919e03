/*
 * Sends GET requests to the CGI camera with a retry count and reads the whole reply. execute,
 * query, getValue and request all go through send, which retries only when no HTTP answer came at
 * all. query parses the body into a map through CameraApi.parseVariables. request stores code and
 * body in CameraApi's static fields instead of returning them.
 */
package app.http;

import app.camera.net.CameraApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * Client of the CGI cameras (source type 2). Replies are lines of the form var name="value";\r\n,
 * read through CameraApi.parseVariables. A URL on CameraApi.cameraIp without a port goes to
 * CameraApi.cameraPort.
 */
public final class HttpClient {
    /** How many times a request is tried before it counts as failed. */
    public final int attempts;

    public HttpClient(int attempts) {
        // At least one attempt is made, even when zero or a negative count is given.
        this.attempts = Math.max(1, attempts);
    }

    /**
     * 0 when the camera answers HTTP 200, -1 otherwise.
     */
    public int execute(String url) {
        // The body is read but discarded; only the status matters.
        return send(url, new String[1]) == 200 ? 0 : -1;
    }

    /**
     * Fills values with the reply's variables: 0 on HTTP 200, -1 otherwise.
     */
    public int query(String url, TreeMap values) {
        String[] body = new String[1];
        // A null body comes only from a failed attempt. In that case values is left untouched.
        if (send(url, body) != 200 || body[0] == null) {
            return -1;
        }
        CameraApi.parseVariables(body[0], values);
        return 0;
    }

    /**
     * The variable key of the reply, or null when the request fails or the reply lacks it.
     */
    public String getValue(String url, String key) {
        TreeMap values = new TreeMap();
        if (query(url, values) != 0) {
            return null;
        }
        // Keys are matched exactly against the TreeMap that parseVariables filled.
        return (String) values.get(key);
    }

    /**
     * Sends a GET and leaves the status in CameraApi.responseCode (-1 when no answer came) and the
     * body in CameraApi.responseBody (null when no answer came).
     */
    public void request(String url) {
        String[] body = new String[1];
        int code = send(url, body);
        CameraApi.responseCode = code;
        // Each call overwrites both static fields, so a reader must use them right after this call
        // returns.
        CameraApi.responseBody = body[0];
    }

    // The status of a GET (-1 when no answer came); the body goes to bodyOut[0].
    private int send(String url, String[] bodyOut) {
        int code = -1;
        String body = null;
        // Retries only while code is -1. An exception ends an attempt with -1, but any HTTP
        // status, even 500, stops the loop. With attempts 3, two timeouts followed by a 404 return
        // 404.
        for (int i = 0; i < attempts && code == -1; i++) {
            HttpURLConnection connection = null;
            try {
                // withPort adds CameraApi.cameraPort to URLs on the camera host that have no port.
                connection = (HttpURLConnection) new URL(CameraApi.withPort(url)).openConnection();
                connection.setConnectTimeout(HttpHelper.CONNECT_TIMEOUT);
                connection.setReadTimeout(HttpHelper.READ_TIMEOUT);
                code = connection.getResponseCode();
                // For statuses of 400 and up the body is in the error stream, which may be null;
                // the body is then empty.
                InputStream is = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (is != null) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    is.close();
                }
                body = out.toString("UTF-8");
            } catch (Exception e) {
                // A failure while reading discards any status already received, so the attempt
                // counts as failed and is retried.
                code = -1;
                body = null;
            } finally {
                if (connection != null) {
                    // Disconnected after every attempt, whether it succeeded or not.
                    connection.disconnect();
                }
            }
        }
        bodyOut[0] = body;
        return code;
    }
}
