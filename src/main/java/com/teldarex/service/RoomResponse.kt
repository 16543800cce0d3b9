/*
 * Holds one meeting entry from a search reply, which Moshi builds from the JSON keys named in each
 * annotation. Callers get these entries through SearchResponse.meetings.
 */
package com.teldarex.service

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter from this annotation. Every property is non-null and has no default,
 * so a reply that lacks any listed key, or sends null for one, fails to parse instead of filling
 * in a value. Only rating and reviews are numbers. Coordinates, checkins and all the flags arrive
 * as strings, so callers must parse or compare those strings themselves.
 */
@JsonClass(generateAdapter = true)
class RoomResponse(

    @Json(name = "rating") val rating: Int,

    @Json(name = "closedFlag") val closedFlag: String,

    @Json(name = "youngPeopleFlag") val youngPeopleFlag: String,

    @Json(name = "transgenderFlag") val transgenderFlag: String,

    @Json(name = "city") val city: String,

    @Json(name = "gayFlag") val gayFlag: String,

    @Json(name = "zipcode") val zipcode: String,

    @Json(name = "latitude") val latitude: String,

    @Json(name = "speakerFlag") val speakerFlag: String,

    @Json(name = "timeOfDay") val timeOfDay: String,

    @Json(name = "bookStudyFlag") val bookStudyFlag: String,

    @Json(name = "dayOfWeek") val dayOfWeek: String,

    @Json(name = "meditationFlag") val meditationFlag: String,

    @Json(name = "address1") val address1: String,

    @Json(name = "spanishFlag") val spanishFlag: String,

    @Json(name = "address2") val address2: String,

    @Json(name = "femaleFlag") val femaleFlag: String,

    @Json(name = "maleFlag") val maleFlag: String,

    @Json(name = "stepStudyFlag") val stepStudyFlag: String,

    @Json(name = "wheelchairFlag") val wheelchairFlag: String,

    @Json(name = "lesbianFlag") val lesbianFlag: String,

    @Json(name = "checkins") val checkins: String,

    @Json(name = "chipFlag") val chipFlag: String,

    @Json(name = "country") val country: String,

    @Json(name = "longitude") val longitude: String,

    @Json(name = "roomName") val roomName: String,

    @Json(name = "reviews") val reviews: Int,

    @Json(name = "MEETING_HASH")
    val meetingHash: String,

    @Json(name = "state") val state: String,

    @Json(name = "organization") val organization: String,

    @Json(name = "suspended") val suspended: String

)
