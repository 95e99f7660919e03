package pool;

/** Library remnant: a pool of reusable arrays. */
public interface ByteArrayPool {
    <T> T get(int size, Class<T> arrayClass);

    <T> void put(T array);
}
