/*
 * Runs the activity-level create step on the remote map delegate. It sends the activity, the map
 * options and a copy of the saved state in one binder call with transaction code 2, then copies
 * the returned state back.
 */
package maps.lifecycle;

import errors.MapException;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import delegates.DelegateHolder;
import mapstate.DelegateState;
import ipc.BinderProxy;
import parceling.ParcelWriter;
import mapsupport.BundleUtil;
import mapsupport.MapBinder;

public final class ActivityCreateDelegate implements LifecycleDelegate
{
    public final DelegateHolder holder;
    public final Activity activity;
    public final Bundle args;
    public final Bundle state;
    
    public ActivityCreateDelegate(final DelegateHolder holder, final Activity activity, final Bundle args, final Bundle state) {
        this.holder = holder;
        this.activity = activity;
        this.args = args;
        this.state = state;
    }

    @Override
    public final int getMode() {
    	// Mode 0 sets this step apart from the other LifecycleDelegate steps, which use 1 for
    	// fragment create, 2 for view creation and 4 or 5 for the state calls.
    	return 0;
    }
    
    @Override
    public final void performAction() {
        final DelegateState delegateState = (DelegateState) this.holder.delegate;
        // getParcelable yields null when args has no "MapOptions" key, and that value is passed on
        // unchanged.
        final GoogleMapOptions options = (GoogleMapOptions) this.args.getParcelable("MapOptions");
        try {
            final Bundle bundle = new Bundle();
            // The call works on a fresh copy of state, and the copy-back comes only after the call
            // returns, so a RemoteException skips it.
            BundleUtil.copy(this.state, bundle);
            final BinderProxy binder = (MapBinder) delegateState.mapDelegate;
            final WrappedObject wrappedActivity = new WrappedObject(this.activity);
            final Parcel parcel = binder.newRequest();
            ParcelWriter.writeBinder(parcel, wrappedActivity);
            ParcelWriter.writeParcelable(parcel, options);
            ParcelWriter.writeParcelable(parcel, bundle);
            binder.call(parcel, 2);
            BundleUtil.copy(bundle, this.state);
        } catch (RemoteException e) {
            // Remote failures are rethrown unchecked as MapException.
            throw new MapException(e);
        }
    }
}
