/*
 * Immutable ListenerEntry that pairs an HttpRequestBuilder callback with the int values code and
 * slot, all fixed at construction.
 */
package app.listener;

import net.HttpRequestBuilder;

public final class UpdateListenerHolder implements ListenerEntry {
    public final HttpRequestBuilder callback;
    public final int code;
    public final int slot;

    public UpdateListenerHolder(HttpRequestBuilder callback, int code, int slot) {
        this.callback = callback;
        this.code = code;
        this.slot = slot;
    }
}
