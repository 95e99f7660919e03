/*
 * Fixes the interface descriptor, so every request built by newRequest carries the map fragment
 * delegate's token.
 */
package mapsupport;

import android.os.IBinder;

import ipc.BinderProxy;

/**
 * The map fragment delegate's binder.
 */
public final class MapBinder extends BinderProxy {
    public MapBinder(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }
}
