// Stand-in for Google Maps' GoogleMap (the real one draws through Google Play services, which is
// not present here). It keeps every polyline, marker and camera move the app makes, in order.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Marker> markers = new ArrayList<>();
    public final List<CameraUpdate> cameraMoves = new ArrayList<>();
    public CameraUpdate camera;

    public GoogleMap() {
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraMoves.add(update);
        camera = update;
    }

    /**
     * Applies and records the move at once, while the real map animates it over time.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
