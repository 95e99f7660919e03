/*
 * Keeps the code of a command's answer for a caller that polls it, and passes the answer to the
 * shared cache.
 */
package app.dvr;

import com.jieli.lib.dv.control.SendResponse;

import java.util.Map;

/**
 * The answer to a command sent to the family 5 camera (kind 0 a parameter, 1 the clock, 4 factory
 * reset, 7 recording stop): keeps the code and hands the answer to the cache.
 */
public final class ResultCallback implements SendResponse {
    public final int kind;
    /**
     * Stays null until the answer arrives. It is volatile so that the polling thread sees the
     * value set on the callback thread.
     */
    public volatile Integer code;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(int code, String topic, Map<String, String> params) {
        this.code = code;
        FileListCache.getInstance().onResult(code, topic, params);
    }
}
