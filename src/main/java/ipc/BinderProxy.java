/*
 * Holds the remote binder and its descriptor. newRequest starts a parcel with the token, and then
 * call or callForReply sends that parcel synchronously and uses it up.
 */
package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: requests carry the interface token, and every call reads the
 * reply's exception header.
 */
public class BinderProxy {
    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public final Parcel newRequest() {
        Parcel parcel = Parcel.obtain();
        // The token has to come first, because the receiving stub checks it before it reads any
        // arguments.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Sends the request and reads no reply; both parcels are recycled.
     */
    public final void call(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the transaction synchronous, so the reply is filled by the time
            // transact returns.
            remote.transact(code, request, reply, 0);
            // Rethrows on the caller's thread any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Sends the request and returns the reply, which the caller recycles.
     */
    public final Parcel callForReply(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled on every path, so a caller must not touch it after this
            // call.
            request.recycle();
        }
        return reply;
    }
}
