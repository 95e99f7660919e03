package app.config;

/**
 * Live-view settings shared between the player's tasks.
 */
public abstract class BundleUtil {
    /**
     * The family 1 camera's movie live-view link, as its live-view-links reply gives it. It stays
     * empty until that reply (or the fallback address) has been read.
     */
    public static String rtspUrl = "";
}
