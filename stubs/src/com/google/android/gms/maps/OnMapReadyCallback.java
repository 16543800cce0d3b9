/* Stand-in for Google Maps' OnMapReadyCallback (the real SDK is not served here): receives the
 * GoogleMap from SupportMapFragment.getMapAsync. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
