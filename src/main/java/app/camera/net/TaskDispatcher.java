package app.camera.net;

import java.util.TreeMap;

/**
 * The SD card state of a camera, built from the variables of its reply: "sdstatus" ("1" when a
 * usable card is in), "sdtotalspace" and "sdfreespace" in megabytes. items and pending are the
 * total and free space as the settings screen shows them (e.g. "3072M"); paused is true when a
 * usable card is in.
 */
public final class TaskDispatcher {
    public final Object items;
    public final Object pending;
    public final boolean paused;

    public TaskDispatcher(TreeMap values) {
        Object total = values.get("sdtotalspace");
        Object free = values.get("sdfreespace");
        this.items = (total == null ? "0" : total) + "M";
        this.pending = (free == null ? "0" : free) + "M";
        this.paused = "1".equals(values.get("sdstatus"));
    }
}
