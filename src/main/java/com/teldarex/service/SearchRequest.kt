/*
 * Builds the body of a search call: client id, coordinates, radius and a signature value. The
 * secondary constructor fills all of these, while the no-arg form leaves empty strings and a
 * radius of 0 for the adapter to overwrite.
 */
package com.teldarex.service

import com.teldarex.toSHA1
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SearchRequest() {

    @Json(name = "client_id")
    var clientId: String = ""

    @Json(name = "latitude")
    var latitude: String = ""

    @Json(name = "longitude")
    var longitude: String = ""

    /**
     * Transient members stay out of the JSON. The adapter writes only client_id, latitude,
     * longitude, radius and secret.
     */
    @Transient
    private val secret1 = 16534L
    @Transient
    private val secret2 = 13468L
    @Transient
    private val secret3 = 12111L
    @Transient
    private val secret4 = 4112L
    @Transient
    private val secret5 = 121L
    @Transient
    private val secret6 = 6L
    @Transient
    private val secret7 = 1514870145518498373L

    // Signing key from which each request's secret is derived
    @Transient
    private val base =
        ("<salt-prefix>" + secret7 + "<salt-suffix>").toSHA1()

    @Json(name = "radius")
    var radius = 0

    @Json(name = "secret")
    var secret: String = ""


    /**
     * Radius defaults to 20 here, but stays 0 when only the no-arg constructor runs.
     */
    constructor(clientId: String, latitude: String, longitude: String, radius: Int = 20) : this() {
        this.clientId = clientId
        this.latitude = latitude
        this.longitude = longitude
        this.radius = radius
        // The secret passes base, latitude, clientId and longitude, joined in that order, through
        // toSHA1. Any change to the order or to how the coordinates are formatted produces a
        // different value.
        this.secret = (base + latitude + clientId + longitude).toSHA1()
    }

}
