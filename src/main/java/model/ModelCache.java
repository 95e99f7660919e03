/*
 * LruCache counts each entry as one by default, so size caps how many entries are kept.
 */
package model;

import android.util.LruCache;

/** Library remnant: a bounded cache of loaded models. */
public final class ModelCache extends LruCache<Object, Object> {
    public ModelCache(long size) {
        super((int) size);
    }
}
