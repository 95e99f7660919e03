/*
 * Runs a font loading Callable, normally on a worker thread, and stores its return value in the
 * shared AtomicReference. Then, while holding the shared lock, it sets the loading flag to false
 * and signals the condition. A thread waiting on that condition can then see the flag cleared and
 * read the result.
 */
package font.loading;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class FontLoadRunnable implements Runnable{

    public final AtomicReference result;
    public final Callable task;
    public final ReentrantLock lock;
    public final AtomicBoolean loading;
    public final Condition done;

    public FontLoadRunnable(AtomicReference result, FontLoadTask task, ReentrantLock lock, AtomicBoolean loading, Condition condition) {
        this.result = result;
        this.task = task;
        this.lock = lock;
        this.loading = loading;
        this.done = condition;
    }

    @Override
    public final void run() {
        try {
            this.result.set(this.task.call());
        } catch (Exception ignored) {
        }

        this.lock.lock();
        try {
            this.loading.set(false);
            this.done.signal();
        } finally {
            this.lock.unlock();
        }
    }
}
