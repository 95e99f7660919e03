/*
 * Callback whose create() supplies a new Object; ProgressFactory hands one to each FactoryPool.
 */
package app.pool;

public interface Creator {
    Object create();
}
