/*
 * Carries a search reply: the radius the server reports as actually used and the matching meetings
 * as RoomResponse entries.
 */
package com.teldarex.service

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResponse(

    @Json(name = "actualRadius") val actualRadius: Int,

    @Json(name = "meetings") val meetings: Array<RoomResponse>

)
