/* Stand-in for Places compat's Place (the real library is not served here): one entry of the
 * stand-in GeoDataClient's own places table. */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String id;
    private final String fullText;
    private final LatLng latLng;

    Place(String id, String fullText, LatLng latLng) {
        this.id = id;
        this.fullText = fullText;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    String getFullText() {
        return fullText;
    }
}
