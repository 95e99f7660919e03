package maps.lifecycle;

import android.os.IInterface;

/**
 * An object passed across the map binder.
 */
public interface ObjectHandle extends IInterface {
}
