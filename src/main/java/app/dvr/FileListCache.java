/*
 * Holds the single camera link and the latest parameters the camera reported. The DeviceClient
 * calls onConnection and onNotify, and request callbacks call onResult. onResult merges the values
 * into params and the typed fields under lock, then broadcasts them. A new link triggers the
 * access request, whose answer (DeviceCallback kind 1) sets connectState and wakes waiters; a lost
 * link resets state and wakes them too. getInstance refreshes context on every call.
 */
package app.dvr;

import android.content.Context;
import android.content.Intent;

import com.exception.CrashApplication;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.DeviceListener;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.player.VideoThumbnail;

import app.http.MediaUtils;
import collection.KeyValueMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The family 5 camera: one client link and what the camera last said about itself. Every answer
 * and every notice of the camera updates these fields and is sent on as a "g_jieliParamBroadcast"
 * broadcast (extra "topic" plus one extra per parameter). Only the answer to this app's access
 * (DeviceCallback kind 1) and a lost link wake the threads waiting on lock.
 */
public final class FileListCache implements DeviceListener {
    // The camera's address and its file server's port; runs and tests point them at a stand-in.
    public static String deviceHost = "192.168.1.1";
    public static int devicePort = 3333;
    /**
     * Port of the camera's file server. It is used by lookup and by the thumbnail server address
     * set in onConnection.
     */
    public static int filePort = 80;

    private static FileListCache instance;

    /**
     * Guards the parameter fields and connectState. Waiters on this lock are woken only by the
     * access answer and by a lost link.
     */
    public final Object lock = new Object();
    public Context context;
    public final DeviceClient client;

    public String version;
    public String ssid;
    // 0 no link, 1 connecting, 2 the camera accepted this app
    public int connectState = 0;
    /**
     * Stays -1 until the camera reports VIDEO_CTRL, and onConnection resets it to -1 when the link
     * is lost.
     */
    public int recordState = -1;
    public int videoState = -1;
    public int batteryLevel = -1;
    public boolean pullVideoEnabled = false;
    public boolean liveSupported = false;
    public KeyValueMap sdInfo;
    /**
     * Resolution strings from VIDEO_RES. The whole list is replaced each time a list arrives.
     */
    public final ArrayList resolutions = new ArrayList();
    /**
     * Maps each topic to the merged pairs of every successful answer or notice. Later values
     * overwrite earlier keys, and keys are never removed.
     */
    public final HashMap<String, Map<String, String>> params = new HashMap<>();

    private FileListCache() {
        // The client reports link changes and notices back to this object as its DeviceListener.
        this.client = new DeviceClient(this);
    }

    /**
     * Synchronized so two threads cannot build two instances. Once the application object exists,
     * its context is set on every call.
     */
    public static synchronized FileListCache getInstance() {
        if (instance == null) {
            instance = new FileListCache();
        }
        if (CrashApplication.instance != null) {
            instance.context = CrashApplication.instance;
        }
        return instance;
    }

    /** The camera's file server address of a path the camera named. */
    public static String lookup(String path) {
        // Adds a slash only when the path lacks one, so "DCIM/a.mp4" and "/DCIM/a.mp4" give the
        // same URL.
        return "http://" + deviceHost + ":" + filePort + (path.startsWith("/") ? "" : "/") + path;
    }

    /** Asks the camera for the topic again; the answer arrives as a broadcast. */
    public void invalidate(String topic) {
        RequestCmd cmd = new RequestCmd();
        cmd.setTopic(topic);
        cmd.setOperation("GET");
        // The new CacheWorker of kind 1 only handles the answer; it is never started as a thread.
        this.client.tryToGet(cmd, new CacheWorker(1, this));
    }

    /** Sets one parameter of a topic on the camera. */
    public void put(String topic, String key, String value) {
        RequestCmd cmd = new RequestCmd();
        cmd.setTopic(topic);
        cmd.setOperation("PUT");
        HashMap<String, String> p = new HashMap<>();
        p.put(key, value);
        cmd.setParams(p);
        // The ResultCallback is not kept, so this answer only reaches the cache and its broadcast.
        this.client.tryToPut(cmd, new ResultCallback(0));
    }

    @Override
    public void onConnection(boolean connected) {
        if (connected) {
            // Points VideoThumbnail at this host's file server before access is requested.
            VideoThumbnail.fileServer = "http://" + deviceHost + ":" + filePort;
            // The access request carries the app's version name. Its answer goes to DeviceCallback
            // kind 1, which sets connectState.
            this.client.tryToAccessDevice(String.valueOf(MediaUtils.getAppVersionName(this.context)), new DeviceCallback(1, this));
            return;
        }
        // On a lost link the state is cleared and every waiter is woken, so a thread blocked
        // waiting for the access answer sees connectState 0 instead of waiting on.
        synchronized (this.lock) {
            this.connectState = 0;
            this.recordState = -1;
            this.lock.notifyAll();
        }
    }

    @Override
    public void onNotify(String topic, Map<String, String> values) {
        // Notices are treated as successful answers, with code 0.
        onResult(0, topic, values);
    }

    /**
     * Takes in one answer or notice: a done one updates the fields and is broadcast. It wakes no
     * waiter: the detection waiting on lock for the access answer must not wake on the camera's
     * news or on the answer to another request.
     */
    public void onResult(int code, String topic, Map<String, String> values) {
        // Fields change under lock so that a reader holding it sees one topic's update as a whole.
        synchronized (this.lock) {
            if (code == 0 && topic != null) {
                update(topic, values);
            }
        }
        // The broadcast is sent outside the lock. A failed answer, a null topic or a missing
        // context sends nothing.
        if (code == 0 && topic != null && this.context != null) {
            Intent intent = new Intent("g_jieliParamBroadcast");
            intent.putExtra("topic", topic);
            // Each parameter becomes a string extra under its own key, alongside "topic".
            for (Map.Entry<String, String> e : values.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
            this.context.sendBroadcast(intent);
        }
    }

    private void update(String topic, Map<String, String> values) {
        // kept gathers every key ever seen for the topic. The typed fields below read only the new
        // values, except SD_STATUS, which copies all kept keys.
        Map<String, String> kept = this.params.get(topic);
        if (kept == null) {
            kept = new HashMap<>();
            this.params.put(topic, kept);
        }
        kept.putAll(values);
        if (topic.equals("APP_ACCESS")) {
            this.version = values.get("version");
            this.ssid = values.get("ssid");
        } else if (topic.equals("VIDEO_CTRL")) {
            // A missing or non-numeric status keeps the previous value, and videoState always
            // mirrors recordState.
            this.recordState = toInt(values.get("status"), this.recordState);
            this.videoState = this.recordState;
        } else if (topic.equals("SD_STATUS")) {
            KeyValueMap sd = new KeyValueMap();
            // A fresh map is built each time, so anyone holding the old sdInfo never sees it
            // change.
            sd.putAll(kept);
            this.sdInfo = sd;
        } else if (topic.equals("VIDEO_RES")) {
            String list = values.get("list");
            if (list != null) {
                this.resolutions.clear();
                // Empty entries are skipped, so "720,,1080," gives two resolutions. An answer
                // without a list key leaves the old list in place.
                for (String r : list.split(",")) {
                    if (r.length() > 0) this.resolutions.add(r);
                }
            }
        } else if (topic.equals("PULL_VIDEO_STATUS")) {
            // Only the exact string "1" enables; anything else, including a missing status, sets
            // both flags false.
            this.pullVideoEnabled = "1".equals(values.get("status"));
            this.liveSupported = this.pullVideoEnabled;
        } else if (topic.equals("BAT_STATUS")) {
            this.batteryLevel = toInt(values.get("level"), this.batteryLevel);
        }
    }

    /**
     * Integer.parseInt throws on null as well as on bad text, so both cases return the fallback.
     */
    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }
}
