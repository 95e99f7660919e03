/*
 * Builds a FactoryPool over a new SizedPool of the given size with the caller's Creator; every
 * pool built here shares the one static Hook.
 */
package app.pool;

import base.SizedPool;
import common.Hook;
import display.FactoryPool;

public abstract class ProgressFactory {
    public static final Hook pool = new Hook(12);

    public static FactoryPool build(int size, Creator creator) {
        return new FactoryPool(new SizedPool(size), creator, pool, 19, false);
    }
}
