package app.view.core;

import java.util.WeakHashMap;

/** Library remnant: per-view tags kept weakly. */
public final class WindowHelper {
    public static final WeakHashMap<Object, Object> tags = new WeakHashMap<>();

    private WindowHelper() {
    }
}
