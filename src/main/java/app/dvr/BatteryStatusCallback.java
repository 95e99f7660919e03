/*
 * Forwards a battery answer to the shared FileListCache, which stores the level and broadcasts it
 * to listening screens.
 */
package app.dvr;

import com.jieli.lib.dv.control.SendResponse;

import java.util.Map;

/**
 * The family 5 camera's answer to BAT_STATUS: the cache keeps the level and broadcasts it, which
 * live view shows.
 */
public final class BatteryStatusCallback implements SendResponse {
    public final int kind;

    public BatteryStatusCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(int code, String topic, Map<String, String> params) {
        // A null topic is replaced by BAT_STATUS because onResult drops answers that have no
        // topic. This way a successful answer still updates batteryLevel.
        FileListCache.getInstance().onResult(code, topic != null ? topic : "BAT_STATUS", params);
    }
}
