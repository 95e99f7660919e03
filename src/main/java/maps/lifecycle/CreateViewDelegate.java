/*
 * Asks the remote map delegate to build its view and places that view in a container. The inflater
 * and parent are wrapped as binders and sent with a copy of the saved state using transaction code
 * 4. The reply carries a binder handle, which is unwrapped into a View and added to the emptied
 * container, and the state copy is written back. Mode 2 sets it apart from the other
 * LifecycleDelegate steps.
 */
package maps.lifecycle;

import errors.MapException;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import delegates.DelegateHolder;
import mapstate.DelegateState;
import ipc.BinderProxy;
import parceling.ParcelWriter;
import mapsupport.BundleUtil;
import mapsupport.MapBinder;

public final class CreateViewDelegate implements LifecycleDelegate
{   
    public final DelegateHolder wrapper;
    public final FrameLayout container;
    public final LayoutInflater inflater;
    public final ViewGroup parent;
    public final Bundle state;
    
    public CreateViewDelegate(final DelegateHolder wrapper, final FrameLayout container, final LayoutInflater inflater, final ViewGroup parent, final Bundle state) {
        this.wrapper = wrapper;
        this.container = container;
        this.inflater = inflater;
        this.parent = parent;
        this.state = state;
    }

    @Override
    public final int getMode() {
    	return 2;
    }
    
    @Override
    public final void performAction() {
        // Clearing first leaves the container holding only the new view, even when an earlier view
        // was added.
        this.container.removeAllViews();
        final DelegateState delegateState = (DelegateState) this.wrapper.delegate;
        final ObjectHandle handle;
        try {
            final Bundle bundle = new Bundle();
            BundleUtil.copy(this.state, bundle);
            final BinderProxy binder = (MapBinder) delegateState.mapDelegate;
            final WrappedObject wrappedInflater = new WrappedObject(this.inflater);
            final WrappedObject wrappedParent = new WrappedObject(this.parent);
            final Parcel parcel = binder.newRequest();
            ParcelWriter.writeBinder(parcel, wrappedInflater);
            ParcelWriter.writeBinder(parcel, wrappedParent);
            ParcelWriter.writeParcelable(parcel, bundle);
            final Parcel reply = binder.callForReply(parcel, 4);
            // The handle is read before recycle, because the reply Parcel must not be used once it
            // is recycled.
            handle = WrappedObject.asHandle(reply.readStrongBinder());
            reply.recycle();
            // The state copy-back runs only when the call succeeded; a RemoteException skips it
            // and becomes MapException.
            BundleUtil.copy(bundle, this.state);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
        // Unwrapping and adding sit outside the try, so only the binder exchange is turned into
        // MapException.
        final View view = (View) WrappedObject.unwrap(handle);
        this.container.addView(view);
    }
}
