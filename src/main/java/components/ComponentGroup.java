/*
 * An immutable record tying the data, resource and transcode classes to a list of component
 * entries and one extra object. The list is stored by reference, so it stays shared with whoever
 * passed it in.
 */
package components;

import java.util.List;

/** Library remnant: the components registered for one type triple. */
public final class ComponentGroup {
    public final Class dataType;
    public final Class resourceType;
    public final Class transcodeType;
    public final List infos;
    public final Object extra;

    public ComponentGroup(Class dataType, Class resourceType, Class transcodeType, List infos, Object extra) {
        this.dataType = dataType;
        this.resourceType = resourceType;
        this.transcodeType = transcodeType;
        this.infos = infos;
        this.extra = extra;
    }
}
