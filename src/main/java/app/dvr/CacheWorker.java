/*
 * Fetches a fixed set of camera topics and routes each answer into the shared cache. The same
 * object is both the thread that sends the requests and the handler of their answers.
 */
package app.dvr;

import com.jieli.lib.dv.control.SendResponse;
import com.jieli.lib.dv.control.json.bean.RequestCmd;

import java.util.Map;

/**
 * Kind 0 (a thread, started once the camera accepted this app): asks the family 5 camera for every
 * parameter the screens show. Every kind is also the SendResponse of such a request (kind 1 for
 * FileListCache.invalidate): the answer goes to the cache.
 */
public final class CacheWorker extends Thread implements SendResponse {
    /**
     * The order in which run sends its GET requests. FileListCache.update keys several of its own
     * fields on these names.
     */
    public static final String[] TOPICS = {"VIDEO_RES", "PULL_VIDEO_STATUS", "VIDEO_CTRL", "VIDEO_MIC", "GRA_SEN",
            "VIDEO_LOOP", "BAT_STATUS", "SD_STATUS"};

    public final int kind;
    public final FileListCache cache;

    public CacheWorker(int kind, FileListCache cache) {
        this.kind = kind;
        this.cache = cache;
    }

    @Override
    public void run() {
        for (String topic : TOPICS) {
            RequestCmd cmd = new RequestCmd();
            cmd.setTopic(topic);
            cmd.setOperation("GET");
            // All requests go out from this thread without waiting for answers. The answers come
            // back later, in any order, through onResponse on this same object.
            this.cache.client.tryToGet(cmd, this);
        }
    }

    @Override
    public void onResponse(int code, String topic, Map<String, String> params) {
        // Every answer goes to the cache, failures included; the cache ignores nonzero codes.
        this.cache.onResult(code, topic, params);
    }
}
