package collection;

import java.util.HashMap;

/** Library remnant: the map of pending font callbacks by key. */
public final class KeyValueMap extends HashMap<Object, Object> {
}
