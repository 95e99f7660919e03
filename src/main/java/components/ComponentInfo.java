/*
 * An immutable record of one component's data, resource and transcode classes, its parts list, an
 * IntBox counter and one extra object. The list and counter are stored by reference, so changes
 * made through other holders show here too.
 */
package components;

import java.util.List;

import values.IntBox;

/** Library remnant: the types and parts of one registered component. */
public final class ComponentInfo {
    public final Class dataType;
    public final Class resourceType;
    public final Class transcodeType;
    public final List parts;
    public final IntBox count;
    public final Object extra;

    public ComponentInfo(Class dataType, Class resourceType, Class transcodeType, List parts, IntBox count, Object extra) {
        this.dataType = dataType;
        this.resourceType = resourceType;
        this.transcodeType = transcodeType;
        this.parts = parts;
        this.count = count;
        this.extra = extra;
    }
}
