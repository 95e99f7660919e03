/*
 * Static helpers; the private constructor prevents instances. copy merges entries, so a key
 * already present in to is overwritten by the value from from.
 */
package mapsupport;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Bundle copies for the map lifecycle calls.
 */
public final class BundleUtil {
    private BundleUtil() {
    }

    /**
     * Copies every entry of from into to; a null bundle on either side copies nothing.
     */
    public static void copy(Bundle from, Bundle to) {
        if (from != null && to != null) {
            to.putAll(from);
        }
    }

    /**
     * There is no null check here: unlike copy, a null bundle throws NullPointerException.
     */
    public static void putParcelable(Bundle bundle, String key, Parcelable value) {
        bundle.putParcelable(key, value);
    }
}
