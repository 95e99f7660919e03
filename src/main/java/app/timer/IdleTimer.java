/*
 * A one-way flag: onTimeout sets it and nothing here clears it.
 */
package app.timer;

/** Records that the long idle wait of SleepRunnable ran out. */
public final class IdleTimer {
    /**
     * Marked volatile so a write from the timer thread is seen by threads that poll it.
     */
    public static volatile boolean timedOut;

    private IdleTimer() {
    }

    public static void onTimeout() {
        timedOut = true;
    }
}
