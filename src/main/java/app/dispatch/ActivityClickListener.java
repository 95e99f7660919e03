/*
 * Callback taking one untyped result when a task succeeds.
 */
package app.dispatch;

/** Library remnant: a listener on the outcome of a task. */
public interface ActivityClickListener {
    void onSuccess(Object result);
}
