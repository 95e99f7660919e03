package app.pool;

/** Library remnant: the state a pooled item reports. */
public interface PoolState {
}
