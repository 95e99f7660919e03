/*
 * Turns a camera's reply variables into display strings for card space plus a readiness flag, all
 * computed once in the constructor.
 */
package app.camera.net;

import java.util.TreeMap;

/**
 * The SD card state of a camera, built from the variables of its reply: "sdstatus" ("1" when a
 * usable card is in), "sdtotalspace" and "sdfreespace" in megabytes. totalSpace and freeSpace are
 * the total and free space as the settings screen shows them (e.g. "3072M"); cardReady is true
 * when a usable card is in.
 */
public final class TaskDispatcher {
    public final Object totalSpace;
    public final Object freeSpace;
    public final boolean cardReady;

    public TaskDispatcher(TreeMap values) {
        Object total = values.get("sdtotalspace");
        Object free = values.get("sdfreespace");
        // A missing value shows as "0M": an empty map gives "0M", "0M" and cardReady false.
        this.totalSpace = (total == null ? "0" : total) + "M";
        this.freeSpace = (free == null ? "0" : free) + "M";
        // Equals is called on the constant, so null or any value other than "1" means not ready.
        this.cardReady = "1".equals(values.get("sdstatus"));
    }
}
