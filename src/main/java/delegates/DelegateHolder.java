/*
 * A mutable holder whose delegate field stays null until something assigns it.
 */
package delegates;

/**
 * Holds the map delegate state the lifecycle calls act on, once it exists.
 */
public final class DelegateHolder {
    public Object delegate;
}
