/* Stand-in for Google Maps' BitmapDescriptor (the real SDK is not served here): holds the
 * bitmap a marker is drawn with. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Used by the stand-in GoogleMap to draw the marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
