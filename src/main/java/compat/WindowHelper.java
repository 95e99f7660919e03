/*
 * A static weak map: an entry disappears once its key object is no longer strongly reachable.
 */
package compat;

import java.util.WeakHashMap;

/** Library remnant: per-view state kept weakly. */
public final class WindowHelper {
    public static final WeakHashMap<Object, Object> viewMap = new WeakHashMap<>();

    private WindowHelper() {
    }
}
