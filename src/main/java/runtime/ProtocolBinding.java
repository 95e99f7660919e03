/*
 * Immutable pair of a ProtocolSource and an untyped slot, both fixed when the binding is
 * constructed.
 */
package runtime;

/** Library remnant: a protocol bound to a slot. */
public final class ProtocolBinding {
    public final ProtocolSource source;
    public final Object slot;

    public ProtocolBinding(ProtocolSource source, Object slot) {
        this.source = source;
        this.slot = slot;
    }
}
