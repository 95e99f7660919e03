/*
 * Lets a local object cross a binder call as an ObjectHandle. The constructor attaches the wrapper
 * under DESCRIPTOR, so asHandle can recover the same instance from its binder, and unwrap then
 * returns the held object.
 */
package maps.lifecycle;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Wraps a local object as a binder so it can go through a map call; unwrap gives it back.
 */
public final class WrappedObject extends Binder implements ObjectHandle {
    public static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
    public final Object wrapped;

    public WrappedObject(Object wrapped) {
        this.wrapped = wrapped;
        // attachInterface makes queryLocalInterface on this binder return this instance for
        // DESCRIPTOR; without it, asHandle would reject the wrapper.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * A binder from this process gives back its WrappedObject; a null binder gives null.
     */
    public static ObjectHandle asHandle(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ObjectHandle) {
            return (ObjectHandle) local;
        }
        // Reached for a binder from another process, or for a local binder attached under a
        // different descriptor.
        throw new IllegalArgumentException("The object is not from this process.");
    }

    /**
     * Works only with handles this class produced; any other ObjectHandle implementation fails the
     * cast with ClassCastException.
     */
    public static Object unwrap(ObjectHandle handle) {
        if (handle == null) {
            return null;
        }
        return ((WrappedObject) handle).wrapped;
    }
}
