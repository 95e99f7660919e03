/*
 * Two untyped public fields that can be reassigned after construction. The constructor takes the
 * fragment first and the delegate second, the reverse of the field order.
 */
package mapstate;

/**
 * A created map delegate: the binder it is reached through and the fragment that owns it.
 */
public final class DelegateState {
    public Object mapDelegate;
    public Object fragment;

    public DelegateState(Object fragment, Object mapDelegate) {
        this.fragment = fragment;
        this.mapDelegate = mapDelegate;
    }
}
