// Stand-in for Google Maps' BitmapDescriptor (no Play services here): remembers the image resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /**
     * The real descriptor exposes no resource id.
     */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
