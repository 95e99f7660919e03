/*
 * Stores its owner once, in the constructor, after the no-argument MapDelegateStub constructor
 * runs; all binder behaviour is inherited.
 */
package mapkit;

import maps.MapDelegateStub;

/**
 * The map-ready callback binder: a mode 1 MapDelegateStub that remembers the screen its map goes
 * to.
 */
public final class MapReadyBinder extends MapDelegateStub {
    public final Object owner;

    public MapReadyBinder(Object owner) {
        super();
        this.owner = owner;
    }
}
