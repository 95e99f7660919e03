/*
 * All seven fields are untyped, public and null until set; they follow CompositeComponent's
 * constructor parameters in order.
 */
package widget;

/** Library remnant: the parts a composite component is created from. */
public final class ArgumentBundle {
    public Object firstSource;
    public Object secondSource;
    public Object thirdSource;
    public Object fourthSource;
    public Object store;
    public Object scheduler;
    public Object slot;
}
