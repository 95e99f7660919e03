/*
 * Runs the fragment-level create step on the remote map delegate. A copy of the saved state is
 * sent with transaction code 3, with the fragment's "MapOptions" argument added when present, and
 * the result is copied back into state. Its mode is 1.
 */
package maps.lifecycle;

import errors.MapException;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import delegates.DelegateHolder;
import mapstate.DelegateState;
import ipc.BinderProxy;
import parceling.ParcelWriter;
import mapsupport.BundleUtil;
import mapsupport.MapBinder;

public final class FragmentCreateDelegate implements LifecycleDelegate
{
	public final DelegateHolder wrapper;
    public final Bundle state;
    
    public FragmentCreateDelegate(final DelegateHolder wrapper, final Bundle state) {
        this.wrapper = wrapper;
        this.state = state;
    }
    
    @Override
    public final int getMode() {
    	return 1;
    }
    
    @Override
    public final void performAction() {
        final DelegateState delegateState = (DelegateState) this.wrapper.delegate;
        try {
            final Bundle bundle = new Bundle();
            BundleUtil.copy(this.state, bundle);
            final Bundle arguments = ((Fragment) delegateState.fragment).getArguments();
            // A fragment made without arguments returns null here, so both a null bundle and a
            // missing key leave the copy without options.
            if (arguments != null && arguments.containsKey("MapOptions")) {
                BundleUtil.putParcelable(bundle, "MapOptions", arguments.getParcelable("MapOptions"));
            }
            final BinderProxy binder = (MapBinder) delegateState.mapDelegate;
            final Parcel parcel = binder.newRequest();
            ParcelWriter.writeParcelable(parcel, bundle);
            // The possibly updated copy is written back only after the call succeeds; a
            // RemoteException becomes MapException and skips it.
            binder.call(parcel, 3);
            BundleUtil.copy(bundle, this.state);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }
}
