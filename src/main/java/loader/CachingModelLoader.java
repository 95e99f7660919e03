/*
 * A ModelLoader that holds one untyped cache object, fixed at construction, and adds no loading
 * code of its own.
 */
package loader;

import model.ModelLoader;

/** Library remnant: a loader that caches through the callback it wraps. */
public final class CachingModelLoader extends ModelLoader {
    public final Object cache;

    public CachingModelLoader(Object cache) {
        this.cache = cache;
    }
}
