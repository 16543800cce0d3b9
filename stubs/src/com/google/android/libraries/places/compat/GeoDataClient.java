/* Stand-in for Places compat's GeoDataClient (the real one asks Google's servers; the real
 * library is not served here): answers from its own small table of places around Los Angeles. */
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class GeoDataClient {
    private static final int NOT_FOUND = 9013; // status code of an unknown place id
    private static final List<Place> PLACES = Arrays.asList(
            place("place-los-angeles", "Los Angeles, CA, USA", 34.0522, -118.2437),
            place("place-pasadena", "Pasadena, CA, USA", 34.1478, -118.1445),
            place("place-santa-monica", "Santa Monica, CA, USA", 34.0195, -118.4912),
            place("place-long-beach", "Long Beach, CA, USA", 33.7701, -118.1937),
            place("place-glendale", "Glendale, CA, USA", 34.1425, -118.2551),
            place("place-burbank", "Burbank, CA, USA", 34.1808, -118.3090),
            place("place-hollywood", "Hollywood, Los Angeles, CA, USA", 34.0928, -118.3287),
            place("place-torrance", "Torrance, CA, USA", 33.8358, -118.3406),
            place("place-whittier", "Whittier, CA, USA", 33.9792, -118.0328),
            place("place-west-covina", "West Covina, CA, USA", 34.0686, -117.9390),
            place("place-anaheim", "Anaheim, CA, USA", 33.8366, -117.9143));

    GeoDataClient() {
    }

    private static Place place(String id, String fullText, double lat, double lng) {
        return new Place(id, fullText, new LatLng(lat, lng));
    }

    /** Places whose full text contains the query, ignoring case; bounds and filter are ignored. */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String q = query == null ? "" : query.trim();
        String needle = q.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> found = new ArrayList<>();
        if (!needle.isEmpty()) {
            for (Place p : PLACES) {
                if (p.getFullText().toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(new AutocompletePrediction(p, q));
                }
            }
        }
        return Task.forResult(new AutocompletePredictionBufferResponse(found));
    }

    /** The known places among the ids; unknown ids are left out, and with none known it fails. */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            for (Place p : PLACES) {
                if (p.getId().equals(id)) {
                    found.add(p);
                }
            }
        }
        if (found.isEmpty()) {
            return Task.forException(new ApiException(NOT_FOUND, "no place with the given id"));
        }
        return Task.forResult(new PlaceBufferResponse(found));
    }
}
