/*
 * Sends a lifecycle call without arguments to the remote map delegate, chosen by kind. Kind 0 uses
 * transaction code 15 and reports mode 4; any other kind uses code 5 and reports mode 5. A
 * RemoteException is rethrown as MapException.
 */
package maps.lifecycle;

import errors.MapException;

import android.os.RemoteException;

import delegates.DelegateHolder;
import mapstate.DelegateState;
import ipc.BinderProxy;
import mapsupport.MapBinder;

public final class LifecycleStateDelegate implements LifecycleDelegate
{
    public final int kind;
    public final DelegateHolder wrapper;
    
    public LifecycleStateDelegate(final DelegateHolder wrapper, int kind) {
        this.kind = kind;
        this.wrapper = wrapper;
    }
    
    @Override
    public final int getMode() {
    	// getMode and performAction must branch on kind the same way, so the reported mode always
    	// matches the call that is made.
    	switch (this.kind) {
		case 0: {
			return 4;
		}
		default: {
			return 5;
		}
		}
    }
    
    @Override
    public final void performAction() {
    	switch (this.kind) {
		case 0: {
			final DelegateState state1 = (DelegateState) this.wrapper.delegate;
			try {
				final BinderProxy binder = (MapBinder) state1.mapDelegate;
				binder.call(binder.newRequest(), 15);
				return;
			} catch (RemoteException e) {
				throw new MapException(e);
			}
		}
		default: {
			final DelegateState state0 = (DelegateState) this.wrapper.delegate;
			try {
				final BinderProxy binder = (MapBinder) state0.mapDelegate;
				binder.call(binder.newRequest(), 5);
				return;
			} catch (RemoteException e) {
				throw new MapException(e);
			}
		}
		}
    }
}
