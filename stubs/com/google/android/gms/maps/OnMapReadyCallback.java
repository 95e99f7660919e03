// Stand-in for Google Maps' OnMapReadyCallback (the Maps SDK needs Google Play services, which a
// build or a test host here does not have).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
