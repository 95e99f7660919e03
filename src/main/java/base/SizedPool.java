/*
 * A bounded store of reusable objects, handed back last in, first out.
 */
package base;

import java.util.ArrayDeque;

/** Library remnant: a pool that keeps at most size released objects. */
public final class SizedPool {
    public final int size;
    public final ArrayDeque<Object> items = new ArrayDeque<>();

    public SizedPool(int size) {
        this.size = size;
    }

    public Object acquire() {
        // Returns null when the pool is empty, so the caller must create a new object in that
        // case.
        return items.poll();
    }

    public boolean release(Object item) {
        // Once size items are held, further releases are refused and return false; a size of 0
        // keeps nothing.
        if (items.size() >= size) {
            return false;
        }
        items.push(item);
        return true;
    }
}
