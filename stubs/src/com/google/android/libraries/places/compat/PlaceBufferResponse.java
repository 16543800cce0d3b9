/* Stand-in for Places compat's PlaceBufferResponse (the real library is not served here):
 * the places found by GeoDataClient.getPlaceById. */
package com.google.android.libraries.places.compat;

import java.util.ArrayList;
import java.util.List;

public final class PlaceBufferResponse {
    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }

    /** Nothing to free here; kept because callers release the buffer. */
    public void release() {
    }
}
