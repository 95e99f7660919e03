/*
 * An implementation pairs an int mode with the action it runs when performAction is called.
 */
package maps.lifecycle;

/**
 * One deferred map lifecycle call: its mode and the call itself.
 */
public interface LifecycleDelegate {
    int getMode();

    void performAction();
}
