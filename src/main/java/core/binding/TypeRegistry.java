/*
 * Each instance owns a fresh ObserverList and an AtomicReference that starts empty, while
 * EMPTY_VALUE is shared by all instances and built once when the class loads.
 */
package core.binding;

import components.ComponentGroup;
import components.ComponentInfo;
import collection.ObserverList;
import values.IntBox;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class TypeRegistry
{
    public static final ComponentGroup EMPTY_VALUE;
    public final ObserverList cache;
    public final AtomicReference reference;
    
    public TypeRegistry() {
        this.cache = new ObserverList();
        this.reference = new AtomicReference();
    }
    
    static {
        // EMPTY_VALUE is typed on Object throughout and holds exactly one ComponentInfo, which has
        // an empty list and an IntBox of zero.
        final List emptyList = Collections.emptyList();
        final ComponentInfo info = new ComponentInfo(Object.class, Object.class, Object.class, emptyList, new IntBox(0), null);
        final List infoList = Collections.singletonList(info);
        EMPTY_VALUE = new ComponentGroup(Object.class, Object.class, Object.class, infoList, null);
    }
}
