/*
 * Event object that carries a single map coordinate as a LatLng.
 */
package com.teldarex.event

import com.google.android.gms.maps.model.LatLng

data class LocationUpdatedEvent(val location: LatLng)
