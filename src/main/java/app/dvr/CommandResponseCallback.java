/*
 * Records the code of a live stream command's answer and passes the answer on to the cache.
 */
package app.dvr;

import com.jieli.lib.dv.control.SendResponse;

import java.util.Map;

/**
 * The answer to a live stream command of the family 5 camera (kind 9 open, 8 close).
 */
public final class CommandResponseCallback implements SendResponse {
    public final int kind;
    /**
     * Null until the answer arrives. It is volatile so that a thread polling it sees the write
     * made on the callback thread.
     */
    public volatile Integer code;

    public CommandResponseCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(int code, String topic, Map<String, String> params) {
        this.code = code;
        FileListCache.getInstance().onResult(code, topic, params);
    }
}
