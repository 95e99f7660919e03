package maps;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garretro.marubox.activity.PlayBackActivity;
import com.google.android.gms.maps.GoogleMap;

import mapkit.MapReadyBinder;

/**
 * Binder stub with two modes. Mode 0 forwards transactions to handleTransact. Mode 1 answers
 * transaction 1 by handing a map to the owning PlayBackActivity, which draws the recorded route.
 */
public abstract class MapDelegateStub extends Binder implements IInterface
{
    public final int mode;

    /**
     * Mode 1 attaches the map-ready callback's descriptor, which transaction 1 carries. onTransact
     * casts this to MapReadyBinder, so a subclass built this way must be one.
     */
    public MapDelegateStub() {
        mode = 1;
        this.attachInterface(this, "com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    /**
     * Attaching the descriptor lets queryLocalInterface return this object to in-process callers.
     */
    public MapDelegateStub(String str) {
        this.mode = 0;
        this.attachInterface(this, str);
    }

    /**
     * Default for mode 0: returning false reports the transaction code as unhandled.
     */
    public boolean handleTransact(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    // Mode 0 hands the call to handleTransact; otherwise transaction 1 delivers the map to its owner
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        try {
            if (this.mode != 0) {
                // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder
                // itself; ordinary codes must carry this interface's token.
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }

                MapReadyBinder mapReadyBinder = (MapReadyBinder) this;
                if (code == 1) {
                    // The map delegate binder is read and dropped: the map handed on is the
                    // in-process GoogleMap, and PlayBackActivity.onMapReady draws the route on it.
                    data.readStrongBinder();
                    // Unread bytes mean the caller sent more than transaction 1 expects, so the
                    // call is rejected before any work.
                    int unreadSize = data.dataAvail();
                    if (unreadSize > 0) {
                        throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unreadSize);
                    }

                    ((PlayBackActivity) mapReadyBinder.owner).onMapReady(new GoogleMap());

                    // The reply reports success even when the file was missing or only partly
                    // read.
                    reply.writeNoException();
                    return true;
                } else {
                    // Mode 1 handles only transaction 1, and every other code is reported as
                    // unhandled.
                    return false;
                }
            }

            if (code > IBinder.LAST_CALL_TRANSACTION) {
                if (super.onTransact(code, data, reply, flags)) {
                    return true;
                }
            } else {
                data.enforceInterface(this.getInterfaceDescriptor());
            }
            return handleTransact(code, data, reply);
        } catch (Throwable throwable) {
           // Every Throwable, checked ones included, is rethrown as-is without wrapping.
           throw sneakyThrow(throwable);
        }
    }

    /**
     * Erasure removes the cast to T, so a checked exception escapes through a method that does not
     * declare it. It never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

}
