/*
 * Interface for anything that hands out a PoolState through getItem().
 */
package app.pool;

public interface Source {
    PoolState getItem();
}
