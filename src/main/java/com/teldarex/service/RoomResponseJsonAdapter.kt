/*
 * Converts between JSON objects and RoomResponse values through Moshi, for 31 required properties:
 * two Int properties, rating and reviews, and 29 String properties. Reading walks the object once
 * and matches each key by its position in a fixed name table. It keeps each value in a nullable
 * local, then checks that every property was seen before it builds the result. Writing emits all
 * 31 keys in the same order as the name table and uses the JSON key MEETING_HASH for the
 * meetingHash property, so fromJson can read back what toJson writes. The adapter holds only the
 * name table and two delegate adapters taken from Moshi at construction, and it has no per-call
 * state, so one instance can serve repeated calls.
 */
package com.teldarex.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Needs a Moshi instance only to look up the Int and String delegates. Every property of
 * RoomResponse is read and written through one of those two delegates.
 */
class RoomResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RoomResponse>() {
    /**
     * The position of each name here is the index that selectName returns, and fromJson switches
     * on those indices, so reordering, inserting or removing a name shifts every later case. For
     * example, "city" sits at index 4 and "MEETING_HASH" at index 27. The table holds 31 names,
     * indices 0 to 30. Adding a property means adding its name here, a matching case, a required
     * check, a constructor argument and a write in toJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rating", "closedFlag", "youngPeopleFlag",
            "transgenderFlag", "city", "gayFlag", "zipcode", "latitude", "speakerFlag", "timeOfDay", "bookStudyFlag",
            "dayOfWeek", "meditationFlag", "address1", "spanishFlag", "address2", "femaleFlag", "maleFlag",
            "stepStudyFlag", "wheelchairFlag", "lesbianFlag", "checkins", "chipFlag", "country", "longitude",
            "roomName", "reviews", "MEETING_HASH", "state", "organization", "suspended")

    /**
     * A single Int delegate serves both rating and reviews. The "rating" label is just the name
     * passed to the lookup, and the same instance also decodes reviews.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rating")

    /**
     * A single String delegate serves all 29 String properties, even though the lookup is labelled
     * with "closedFlag".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "closedFlag")

    /**
     * The initial capacity of 34 matches the built text exactly: "GeneratedJsonAdapter(" is 21
     * characters, "RoomResponse" is 12 and ")" is 1, so the builder never has to grow.
     */
    public override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("RoomResponse").append(')')
        }

    /**
     * Reads one JSON object and returns a fully populated RoomResponse, or throws. Keys may arrive
     * in any order. Unknown keys are ignored. If a key appears twice, the later value overwrites
     * the earlier one, because each case simply reassigns its local. A missing key or a null value
     * for a known key aborts the whole read.
     */
    public override fun fromJson(reader: JsonReader): RoomResponse {
        // Each local starts as null, which means "not seen yet". The delegates' null results are
        // rejected in the loop, so after the loop a null local can only mean that its key never
        // appeared.
        var rating: Int? = null
        var closedFlag: String? = null
        var youngPeopleFlag: String? = null
        var transgenderFlag: String? = null
        var city: String? = null
        var gayFlag: String? = null
        var zipcode: String? = null
        var latitude: String? = null
        var speakerFlag: String? = null
        var timeOfDay: String? = null
        var bookStudyFlag: String? = null
        var dayOfWeek: String? = null
        var meditationFlag: String? = null
        var address1: String? = null
        var spanishFlag: String? = null
        var address2: String? = null
        var femaleFlag: String? = null
        var maleFlag: String? = null
        var stepStudyFlag: String? = null
        var wheelchairFlag: String? = null
        var lesbianFlag: String? = null
        var checkins: String? = null
        var chipFlag: String? = null
        var country: String? = null
        var longitude: String? = null
        var roomName: String? = null
        // Like rating, reviews is the only other property decoded as an Int. A JSON value such as
        // 3.5, or a number outside the Int range, fails inside the delegate rather than being
        // truncated.
        var reviews: Int? = null
        // The local is named meetingHash, but its JSON key is MEETING_HASH. Both names appear in
        // the error messages for this property.
        var meetingHash: String? = null
        var state: String? = null
        var organization: String? = null
        var suspended: String? = null

        // Throws if the next token is not the start of an object. For example, a top-level array
        // or a JSON null fails here before any property is examined.
        reader.beginObject()

        // Runs once per name/value pair in the object. An empty object {} skips the loop entirely
        // and then fails at the first required check, which is rating.
        while (reader.hasNext()) {
            // selectName compares the next key against the precomputed table and consumes it when
            // it matches. For example, a key "zipcode" yields 6 and the value is read in case 6. A
            // key that is not in the table yields -1 and is left unconsumed.
            when (reader.selectName(options)) {
                // A null from the delegate, such as a JSON null for "rating", is turned into an
                // exception that names both the property and the JSON key and includes the
                // reader's current path. The property is not simply left unset.
                0 -> {
                    val _value = intAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("rating", "rating", reader)
                    } else {
                        rating = _value
                    }
                }
                // String properties go through the String delegate, which reads the value with
                // nextString. That call also accepts a JSON number and returns its text, so
                // "closedFlag": 0 is stored as "0".
                1 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("closedFlag", "closedFlag", reader)
                    } else {
                        closedFlag = _value
                    }
                }
                2 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("youngPeopleFlag", "youngPeopleFlag", reader)
                    } else {
                        youngPeopleFlag = _value
                    }
                }
                3 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("transgenderFlag", "transgenderFlag", reader)
                    } else {
                        transgenderFlag = _value
                    }
                }
                4 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("city", "city", reader)
                    } else {
                        city = _value
                    }
                }
                5 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("gayFlag", "gayFlag", reader)
                    } else {
                        gayFlag = _value
                    }
                }
                6 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("zipcode", "zipcode", reader)
                    } else {
                        zipcode = _value
                    }
                }
                // latitude is kept as text rather than a number. An input of 40.7 is read as
                // "40.7", and toJson later writes it back as a JSON string.
                7 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("latitude", "latitude", reader)
                    } else {
                        latitude = _value
                    }
                }
                8 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("speakerFlag", "speakerFlag", reader)
                    } else {
                        speakerFlag = _value
                    }
                }
                9 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("timeOfDay", "timeOfDay", reader)
                    } else {
                        timeOfDay = _value
                    }
                }
                10 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("bookStudyFlag", "bookStudyFlag", reader)
                    } else {
                        bookStudyFlag = _value
                    }
                }
                11 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("dayOfWeek", "dayOfWeek", reader)
                    } else {
                        dayOfWeek = _value
                    }
                }
                12 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("meditationFlag", "meditationFlag", reader)
                    } else {
                        meditationFlag = _value
                    }
                }
                13 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("address1", "address1", reader)
                    } else {
                        address1 = _value
                    }
                }
                14 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("spanishFlag", "spanishFlag", reader)
                    } else {
                        spanishFlag = _value
                    }
                }
                15 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("address2", "address2", reader)
                    } else {
                        address2 = _value
                    }
                }
                16 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("femaleFlag", "femaleFlag", reader)
                    } else {
                        femaleFlag = _value
                    }
                }
                17 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("maleFlag", "maleFlag", reader)
                    } else {
                        maleFlag = _value
                    }
                }
                18 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("stepStudyFlag", "stepStudyFlag", reader)
                    } else {
                        stepStudyFlag = _value
                    }
                }
                19 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("wheelchairFlag", "wheelchairFlag", reader)
                    } else {
                        wheelchairFlag = _value
                    }
                }
                20 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("lesbianFlag", "lesbianFlag", reader)
                    } else {
                        lesbianFlag = _value
                    }
                }
                // checkins is decoded as a String, not an Int, so a count such as 12 arrives as
                // "12". It is written back as the quoted string "12".
                21 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("checkins", "checkins", reader)
                    } else {
                        checkins = _value
                    }
                }
                22 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("chipFlag", "chipFlag", reader)
                    } else {
                        chipFlag = _value
                    }
                }
                23 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("country", "country", reader)
                    } else {
                        country = _value
                    }
                }
                24 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("longitude", "longitude", reader)
                    } else {
                        longitude = _value
                    }
                }
                25 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("roomName", "roomName", reader)
                    } else {
                        roomName = _value
                    }
                }
                // reviews uses the Int delegate. A string such as "7" is also accepted, because
                // the reader's nextInt parses numeric strings, and a value such as 7.5 throws.
                26 -> {
                    val _value = intAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("reviews", "reviews", reader)
                    } else {
                        reviews = _value
                    }
                }
                // This is the only case whose property name and JSON key differ. The exception
                // therefore reports meetingHash as the property and MEETING_HASH as the key.
                27 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("meetingHash", "MEETING_HASH", reader)
                    } else {
                        meetingHash = _value
                    }
                }
                28 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("state", "state", reader)
                    } else {
                        state = _value
                    }
                }
                29 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("organization", "organization", reader)
                    } else {
                        organization = _value
                    }
                }
                // Index 30 is the last entry in the name table. A new name appended to the table
                // would need a case 31 here, or selectName would return an index that no branch
                // handles, and its value would be left unread.
                30 -> {
                    val _value = stringAdapter.fromJson(reader)
                    if (_value == null) {
                        throw Util.unexpectedNull("suspended", "suspended", reader)
                    } else {
                        suspended = _value
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName is needed first because selectName did not consume an unmatched
                    // key. skipValue then discards the whole value, including any nested object or
                    // array, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. The required checks below run only after the whole object
        // has been read, so a missing key is reported only once the object is complete.
        reader.endObject()

        // The checks run in the same order as the name table, so when several keys are missing,
        // only the first one in that order is reported. For example, if both rating and city are
        // absent, the error names rating.
        if (rating == null) {
            throw Util.missingProperty("rating", "rating", reader)
        } else {
            rating
        }

        // Like the rating check, this raises a missing-property error naming closedFlag when the
        // key never appeared, no matter where it would have been in the input.
        if (closedFlag == null) {
            throw Util.missingProperty("closedFlag", "closedFlag", reader)
        } else {
            closedFlag
        }

        if (youngPeopleFlag == null) {
            throw Util.missingProperty("youngPeopleFlag", "youngPeopleFlag", reader)
        } else {
            youngPeopleFlag
        }

        if (transgenderFlag == null) {
            throw Util.missingProperty("transgenderFlag", "transgenderFlag", reader)
        } else {
            transgenderFlag
        }

        if (city == null) {
            throw Util.missingProperty("city", "city", reader)
        } else {
            city
        }

        if (gayFlag == null) {
            throw Util.missingProperty("gayFlag", "gayFlag", reader)
        } else {
            gayFlag
        }

        if (zipcode == null) {
            throw Util.missingProperty("zipcode", "zipcode", reader)
        } else {
            zipcode
        }

        if (latitude == null) {
            throw Util.missingProperty("latitude", "latitude", reader)
        } else {
            latitude
        }

        if (speakerFlag == null) {
            throw Util.missingProperty("speakerFlag", "speakerFlag", reader)
        } else {
            speakerFlag
        }

        if (timeOfDay == null) {
            throw Util.missingProperty("timeOfDay", "timeOfDay", reader)
        } else {
            timeOfDay
        }

        if (bookStudyFlag == null) {
            throw Util.missingProperty("bookStudyFlag", "bookStudyFlag", reader)
        } else {
            bookStudyFlag
        }

        if (dayOfWeek == null) {
            throw Util.missingProperty("dayOfWeek", "dayOfWeek", reader)
        } else {
            dayOfWeek
        }

        if (meditationFlag == null) {
            throw Util.missingProperty("meditationFlag", "meditationFlag", reader)
        } else {
            meditationFlag
        }

        if (address1 == null) {
            throw Util.missingProperty("address1", "address1", reader)
        } else {
            address1
        }

        if (spanishFlag == null) {
            throw Util.missingProperty("spanishFlag", "spanishFlag", reader)
        } else {
            spanishFlag
        }

        if (address2 == null) {
            throw Util.missingProperty("address2", "address2", reader)
        } else {
            address2
        }

        if (femaleFlag == null) {
            throw Util.missingProperty("femaleFlag", "femaleFlag", reader)
        } else {
            femaleFlag
        }

        if (maleFlag == null) {
            throw Util.missingProperty("maleFlag", "maleFlag", reader)
        } else {
            maleFlag
        }

        if (stepStudyFlag == null) {
            throw Util.missingProperty("stepStudyFlag", "stepStudyFlag", reader)
        } else {
            stepStudyFlag
        }

        if (wheelchairFlag == null) {
            throw Util.missingProperty("wheelchairFlag", "wheelchairFlag", reader)
        } else {
            wheelchairFlag
        }

        if (lesbianFlag == null) {
            throw Util.missingProperty("lesbianFlag", "lesbianFlag", reader)
        } else {
            lesbianFlag
        }

        if (checkins == null) {
            throw Util.missingProperty("checkins", "checkins", reader)
        } else {
            checkins
        }

        if (chipFlag == null) {
            throw Util.missingProperty("chipFlag", "chipFlag", reader)
        } else {
            chipFlag
        }

        if (country == null) {
            throw Util.missingProperty("country", "country", reader)
        } else {
            country
        }

        if (longitude == null) {
            throw Util.missingProperty("longitude", "longitude", reader)
        } else {
            longitude
        }

        if (roomName == null) {
            throw Util.missingProperty("roomName", "roomName", reader)
        } else {
            roomName
        }

        if (reviews == null) {
            throw Util.missingProperty("reviews", "reviews", reader)
        } else {
            reviews
        }

        // The missing-property error for this field uses meetingHash as the property name and
        // MEETING_HASH as the JSON key, matching the key that toJson writes.
        if (meetingHash == null) {
            throw Util.missingProperty("meetingHash", "MEETING_HASH", reader)
        } else {
            meetingHash
        }

        if (state == null) {
            throw Util.missingProperty("state", "state", reader)
        } else {
            state
        }

        if (organization == null) {
            throw Util.missingProperty("organization", "organization", reader)
        } else {
            organization
        }

        // This is the last of the 31 required checks. Once it passes, every local is non-null.
        if (suspended == null) {
            throw Util.missingProperty("suspended", "suspended", reader)
        } else {
            suspended
        }

        // Each !! here follows a check above that already threw if its local was null. By this
        // point all 31 values are present, and each !! only converts a nullable local to the
        // non-null parameter type.
        return RoomResponse(
            rating = rating!!,
            closedFlag = closedFlag!!,
            youngPeopleFlag = youngPeopleFlag!!,
            transgenderFlag = transgenderFlag!!,
            city = city!!,
            gayFlag = gayFlag!!,
            zipcode = zipcode!!,
            latitude = latitude!!,
            speakerFlag = speakerFlag!!,
            timeOfDay = timeOfDay!!,
            bookStudyFlag = bookStudyFlag!!,
            dayOfWeek = dayOfWeek!!,
            meditationFlag = meditationFlag!!,
            address1 = address1!!,
            spanishFlag = spanishFlag!!,
            address2 = address2!!,
            femaleFlag = femaleFlag!!,
            maleFlag = maleFlag!!,
            stepStudyFlag = stepStudyFlag!!,
            wheelchairFlag = wheelchairFlag!!,
            lesbianFlag = lesbianFlag!!,
            checkins = checkins!!,
            chipFlag = chipFlag!!,
            country = country!!,
            longitude = longitude!!,
            roomName = roomName!!,
            reviews = reviews!!,
            meetingHash = meetingHash!!,
            state = state!!,
            organization = organization!!,
            suspended = suspended!!,
        )
    }

    /**
     * Writes every property of value as one JSON object, with keys in the same order as the name
     * table. The Int and String delegates encode each value.
     */
    public override fun toJson(writer: JsonWriter, value: RoomResponse?) {
        // A null RoomResponse is rejected outright rather than written as a JSON null. Callers
        // that need to write nulls must use the nullSafe() wrapper, as the message says.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Opens the object. Each following name/value pair must be completed before endObject, and
        // there are no conditional branches, so all 31 keys are always written.
        writer.beginObject()
        writer.name("rating")
        // rating goes through the Int delegate, so it is written as a JSON number. This is the
        // form that fromJson's case 0 reads back.
        intAdapter.toJson(writer, value.rating)
        writer.name("closedFlag")
        // Every String property is written as a quoted JSON string. This includes the flags,
        // latitude, longitude and checkins, even when their text looks numeric.
        stringAdapter.toJson(writer, value.closedFlag)
        writer.name("youngPeopleFlag")
        stringAdapter.toJson(writer, value.youngPeopleFlag)
        writer.name("transgenderFlag")
        stringAdapter.toJson(writer, value.transgenderFlag)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("gayFlag")
        stringAdapter.toJson(writer, value.gayFlag)
        writer.name("zipcode")
        stringAdapter.toJson(writer, value.zipcode)
        writer.name("latitude")
        stringAdapter.toJson(writer, value.latitude)
        writer.name("speakerFlag")
        stringAdapter.toJson(writer, value.speakerFlag)
        writer.name("timeOfDay")
        stringAdapter.toJson(writer, value.timeOfDay)
        writer.name("bookStudyFlag")
        stringAdapter.toJson(writer, value.bookStudyFlag)
        writer.name("dayOfWeek")
        stringAdapter.toJson(writer, value.dayOfWeek)
        writer.name("meditationFlag")
        stringAdapter.toJson(writer, value.meditationFlag)
        writer.name("address1")
        stringAdapter.toJson(writer, value.address1)
        writer.name("spanishFlag")
        stringAdapter.toJson(writer, value.spanishFlag)
        writer.name("address2")
        stringAdapter.toJson(writer, value.address2)
        writer.name("femaleFlag")
        stringAdapter.toJson(writer, value.femaleFlag)
        writer.name("maleFlag")
        stringAdapter.toJson(writer, value.maleFlag)
        writer.name("stepStudyFlag")
        stringAdapter.toJson(writer, value.stepStudyFlag)
        writer.name("wheelchairFlag")
        stringAdapter.toJson(writer, value.wheelchairFlag)
        writer.name("lesbianFlag")
        stringAdapter.toJson(writer, value.lesbianFlag)
        writer.name("checkins")
        stringAdapter.toJson(writer, value.checkins)
        writer.name("chipFlag")
        stringAdapter.toJson(writer, value.chipFlag)
        writer.name("country")
        stringAdapter.toJson(writer, value.country)
        writer.name("longitude")
        stringAdapter.toJson(writer, value.longitude)
        writer.name("roomName")
        stringAdapter.toJson(writer, value.roomName)
        writer.name("reviews")
        // reviews is written through the Int delegate, the same one used for rating.
        intAdapter.toJson(writer, value.reviews)
        // The key written for meetingHash must stay MEETING_HASH to match entry 27 of the name
        // table. With any other key, fromJson would skip the value and then fail with a missing
        // property.
        writer.name("MEETING_HASH")
        stringAdapter.toJson(writer, value.meetingHash)
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.name("organization")
        stringAdapter.toJson(writer, value.organization)
        writer.name("suspended")
        stringAdapter.toJson(writer, value.suspended)
        // Closes the object. Any nesting or ordering error left by the writes above would surface
        // from the writer here.
        writer.endObject()
    }
}
