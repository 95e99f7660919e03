/*
 * Delayed idle timeout task: mode 0 does nothing, and any other mode sleeps and then calls
 * IdleTimer.onTimeout.
 */
package com.garretro.marubox.activity;

import app.timer.IdleTimer;

public final class SleepRunnable implements Runnable {
    public final int mode;

    public SleepRunnable(int mode) {
        this.mode = mode;
    }

    private void doNothing() {
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                return;
            default:
                try {
                    // 2000000 ms is 2000 seconds, about 33 minutes 20 seconds.
                    Thread.sleep(2000000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Reached after the full sleep or after an interruption, so an interrupted sleep
                // still triggers the timeout early.
                IdleTimer.onTimeout();
                return;
        }
    }
}
