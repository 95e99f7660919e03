/*
 * Wraps a RemoteException as its cause, so callers need not declare or catch a checked exception.
 */
package errors;

import android.os.RemoteException;

/**
 * A failed call to the map delegate, rethrown unchecked.
 */
public final class MapException extends RuntimeException {
    public MapException(RemoteException cause) {
        super(cause);
    }
}
