package collection;

import java.util.ArrayList;

/** Library remnant: the list a registry caches its entries in. */
public final class ObserverList extends ArrayList<Object> {
}
