/*
 * Pairs a weakly held screen with the request it was waiting on, so a pending permission flow does
 * not keep a gone screen alive; request itself is held strongly.
 */
package app.common;

import app.permission.PendingPermissionRequest;
import app.permission.RationaleRequest;

import java.lang.ref.WeakReference;

/**
 * Holds a screen weakly together with the request that was pending for it while permissions are
 * asked.
 */
public final class ChannelHolder implements PendingPermissionRequest, RationaleRequest {
    public final WeakReference<Object> targetRef;
    public final Object request;

    public ChannelHolder(Object target, Object request) {
        this.targetRef = new WeakReference<>(target);
        this.request = request;
    }
}
