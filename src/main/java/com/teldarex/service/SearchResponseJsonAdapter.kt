/*
 * Converts SearchResponse to and from a JSON object with the keys actualRadius and meetings. The
 * number goes through an Int adapter and the list through a RoomResponse array adapter, both
 * obtained from Moshi in the constructor. Reading holds each field in a nullable local until the
 * object closes, so keys may come in any order and a repeated key keeps its last value. Writing
 * always emits both keys in a fixed order.
 */
package com.teldarex.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SearchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResponse>() {
    /**
     * selectName returns the index in this list, so 0 means actualRadius, 1 means meetings and -1
     * means any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("actualRadius", "meetings")
    
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "actualRadius")
    
    private val arrayOfRoomResponseAdapter: JsonAdapter<Array<RoomResponse>> = moshi.adapter(Types.arrayOf(RoomResponse::class.java), emptySet(), "meetings")
    
    /**
     * The capacity of 36 equals the exact length of the label built here: 21 + 14 + 1 characters.
     */
    override fun toString(): String = StringBuilder(36).append("GeneratedJsonAdapter(").append("SearchResponse").append(')').toString()
    
    override fun fromJson(reader: JsonReader): SearchResponse {
        var actualRadius: Int? = null
        var meetings: Array<RoomResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once, while an absent key only fails after
                // endObject, in the constructor call below.
                0 -> actualRadius = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("actualRadius", "actualRadius", reader)
                1 -> meetings = arrayOfRoomResponseAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("meetings", "meetings", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SearchResponse(
            actualRadius = actualRadius ?: throw Util.missingProperty("actualRadius", "actualRadius", reader),
            meetings = meetings ?: throw Util.missingProperty("meetings", "meetings", reader)
        )
    }
    
    override fun toJson(writer: JsonWriter, value: SearchResponse?) {
        // Null is refused rather than written, so nullable output needs the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("actualRadius")
        intAdapter.toJson(writer, value.actualRadius)
        writer.name("meetings")
        arrayOfRoomResponseAdapter.toJson(writer, value.meetings)
        writer.endObject()
    }
}
