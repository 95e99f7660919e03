// Stand-in for the Jieli DV SDK's device client (not served by any registry), written from the
// app's callers. It keeps one TCP link to the camera and speaks a plain format of its own, one JSON
// object per line (the device stand-in is stubs/standin/Family5Camera):
//   request  {"id":N,"op":"GET"|"PUT","topic":T,"params":{...}}
//   reply    {"id":N,"code":C,"topic":T,"params":{...}}      (code 0 = done)
//   notice   {"topic":T,"params":{...}}                      (no id: the device's own news)
// Replies go to the request's SendResponse, notices to the DeviceListener, both on the reader
// thread. Requests made while no link is up are answered with code -1 on a thread of their own.
package com.jieli.lib.dv.control;

import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.player.RealtimeStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceClient {
    private final DeviceListener listener;
    private final Map<Integer, SendResponse> pending = new HashMap<>();
    private Socket socket;
    private int nextId = 1;

    public DeviceClient(DeviceListener listener) {
        this.listener = listener;
    }

    /** Connects in the background and reports the result to the listener. */
    public synchronized void create(final String host, final int port) {
        close();
        final Socket s = new Socket();
        socket = s;
        Thread t = new Thread(() -> run(s, host, port), "DeviceClient");
        t.setDaemon(true);
        t.start();
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void close() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void tryToAccessDevice(String appVersion, SendResponse response) {
        send("PUT", "APP_ACCESS", params("ver", appVersion), response);
    }

    public void tryToSyncDevDate(String date, SendResponse response) {
        send("PUT", "DATE_TIME", params("date", date), response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        send("PUT", "VIDEO_CTRL", params("status", start ? "1" : "0"), response);
    }

    public void tryToDeleteFile(List<String> paths, SendResponse response) {
        JSONObject p = new JSONObject();
        try {
            p.put("paths", new JSONArray(new ArrayList<>(paths)));
        } catch (JSONException ignored) {
        }
        send("PUT", "FILES_DELETE", p, response);
    }

    public void tryToFactoryReset(SendResponse response) {
        send("PUT", "FACTORY_RESET", new JSONObject(), response);
    }

    public void tryToGet(RequestCmd cmd, SendResponse response) {
        send(cmd.getOperation(), cmd.getTopic(), new JSONObject(cmd.getParams()), response);
    }

    public void tryToPut(RequestCmd cmd, SendResponse response) {
        send("PUT", cmd.getTopic(), new JSONObject(cmd.getParams()), response);
    }

    /** Asks the device to push one stream to the RealtimeStream created last. */
    public void tryToOpenRTStream(int type, int format, int width, int height, int fps, SendResponse response) {
        JSONObject p = params("type", String.valueOf(type));
        try {
            p.put("format", String.valueOf(format));
            p.put("w", String.valueOf(width));
            p.put("h", String.valueOf(height));
            p.put("fps", String.valueOf(fps));
            p.put("port", String.valueOf(RealtimeStream.receivingPort()));
        } catch (JSONException ignored) {
        }
        send("PUT", "OPEN_RT_STREAM", p, response);
    }

    public void tryToCloseRTStream(int type, SendResponse response) {
        send("PUT", "CLOSE_RT_STREAM", params("type", String.valueOf(type)), response);
    }

    private static JSONObject params(String key, String value) {
        JSONObject p = new JSONObject();
        try {
            p.put(key, value);
        } catch (JSONException ignored) {
        }
        return p;
    }

    private void send(String op, String topic, JSONObject params, final SendResponse response) {
        boolean sent = false;
        int id;
        synchronized (this) {
            id = nextId++;
            if (isConnected()) {
                try {
                    JSONObject req = new JSONObject();
                    req.put("id", id);
                    req.put("op", op);
                    req.put("topic", topic);
                    req.put("params", params);
                    if (response != null) pending.put(id, response);
                    OutputStream out = socket.getOutputStream();
                    out.write((req.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    sent = true;
                } catch (IOException | JSONException e) {
                    pending.remove(id);
                }
            }
        }
        if (!sent && response != null) {
            final String t = topic;
            new Thread(() -> response.onResponse(-1, t, new HashMap<String, String>()), "DeviceClient-fail").start();
        }
    }

    private void run(Socket s, String host, int port) {
        try {
            s.connect(new InetSocketAddress(host, port), 3000);
        } catch (IOException e) {
            boolean current;
            synchronized (this) {
                current = socket == s;
                if (current) socket = null;
            }
            if (current) listener.onConnection(false);
            return;
        }
        listener.onConnection(true);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException ignored) {
        }
        List<SendResponse> lost;
        boolean current;
        synchronized (this) {
            lost = new ArrayList<>(pending.values());
            pending.clear();
            current = socket == s;
            if (current) socket = null;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        for (SendResponse r : lost) {
            r.onResponse(-1, null, new HashMap<String, String>());
        }
        // A link closed by close() or replaced by create() is not reported as lost.
        if (current) listener.onConnection(false);
    }

    private void dispatch(String line) {
        try {
            JSONObject msg = new JSONObject(line);
            String topic = msg.optString("topic", null);
            Map<String, String> params = new HashMap<>();
            JSONObject p = msg.optJSONObject("params");
            if (p != null) {
                for (Iterator<String> keys = p.keys(); keys.hasNext();) {
                    String k = keys.next();
                    params.put(k, p.getString(k));
                }
            }
            if (msg.has("id")) {
                SendResponse r;
                synchronized (this) {
                    r = pending.remove(msg.getInt("id"));
                }
                if (r != null) r.onResponse(msg.optInt("code", -1), topic, params);
            } else {
                listener.onNotify(topic, params);
            }
        } catch (JSONException ignored) {
        }
    }
}
