/* Stand-in for Google Maps' CameraUpdate (the real SDK is not served here): a camera move,
 * either to a point and zoom or to fit bounds with padding, in the map's size or a given one;
 * applied by GoogleMap. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;             // used when bounds == null
    final LatLngBounds bounds;    // when set, the zoom is fitted to the size below
    final int padding;
    final int width;              // the size to fit the bounds in; 0 for the map's own
    final int height;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.width = width;
        this.height = height;
    }
}
