/*
 * Wraps a SizedPool with a Creator. acquire takes a pooled object and asks the creator for a new
 * one only when the pool returns null. release hands the object back and returns whether the pool
 * accepted it.
 */
package display;

import app.pool.Creator;
import base.SizedPool;
import common.Hook;

/** Library remnant: a pool that creates an object when it has none to hand out. */
public final class FactoryPool {
    public final SizedPool pool;
    public final Creator creator;
    public final Hook hook;
    public final int kind;
    public final boolean logged;

    public FactoryPool(SizedPool pool, Creator creator, Hook hook, int kind, boolean logged) {
        this.pool = pool;
        this.creator = creator;
        this.hook = hook;
        this.kind = kind;
        this.logged = logged;
    }

    public Object acquire() {
        Object item = pool.acquire();
        return item != null ? item : creator.create();
    }

    public boolean release(Object item) {
        return pool.release(item);
    }
}
