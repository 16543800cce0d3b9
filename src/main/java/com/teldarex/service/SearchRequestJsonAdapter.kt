/*
 * Converts SearchRequest to and from JSON by hand. toJson writes the five keys in a fixed order.
 * fromJson collects values by key index and then copies them onto a fresh no-arg instance.
 */
package com.teldarex.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [SearchRequest].
 */
@Suppress("unused")
class SearchRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchRequest>() {
    /**
     * The position of each name is the index selectName returns and the when branches below match
     * on. Reordering this list without them would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("client_id",
        "latitude", "longitude", "radius", "secret")

    /**
     * One String adapter serves all four string fields. The last argument only names the property.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "clientId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
        emptySet(), "radius")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("SearchRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): SearchRequest {

        // Each local stays null until its key appears, so the end step can tell absent keys from
        // keys that were read.
        var clientId: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var radius: Int? = null
        var secret: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A present key with a JSON null throws unexpectedNull instead of being treated as
            // absent. Duplicate keys simply overwrite the earlier value.
            when (reader.selectName(options)) {
                0 -> clientId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "clientId", "client_id", reader)
                1 -> latitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "latitude", "latitude", reader)
                2 -> longitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "longitude", "longitude", reader)
                3 -> radius = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("radius",
                    "radius", reader)
                4 -> secret = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "secret", "secret", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys keep the no-arg defaults, and the secret is never recomputed from the parsed
        // fields. For example, {"radius":5} yields an empty clientId and secret with radius 5.
        return SearchRequest().apply {
            this.clientId = clientId ?: this.clientId
            this.latitude = latitude ?: this.latitude
            this.longitude = longitude ?: this.longitude
            this.radius = radius ?: this.radius
            this.secret = secret ?: this.secret
        }
    }

    /**
     * A null value throws instead of writing JSON null. Callers who need null must wrap the
     * adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: SearchRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are written every time, even when a string is empty.
        writer.beginObject()
        writer.name("client_id")
        stringAdapter.toJson(writer, value.clientId)
        writer.name("latitude")
        stringAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        stringAdapter.toJson(writer, value.longitude)
        writer.name("radius")
        intAdapter.toJson(writer, value.radius)
        writer.name("secret")
        stringAdapter.toJson(writer, value.secret)
        writer.endObject()
    }

}
