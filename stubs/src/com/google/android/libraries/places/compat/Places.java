/* Stand-in for Places compat's Places entry point (the real library is not served here):
 * hands out the stand-in GeoDataClient. */
package com.google.android.libraries.places.compat;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
