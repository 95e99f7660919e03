package app.task;

import java.util.Locale;

/** Runnable that renames the running thread to a formatted name while it runs, restoring the old name afterwards. */
public abstract class NamedTask implements Runnable {
    public final String threadName;

    public NamedTask(final String format, final Object... args) {
        threadName = String.format(Locale.US, format, args);
    }

    @Override
    public final void run() {
        final String previousName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            runTask();
        } finally {
            // Runs even if runTask throws, so a reused pool thread never keeps this task's name
            // into its next job.
            Thread.currentThread().setName(previousName);
        }
    }

    public abstract void runTask();
}
