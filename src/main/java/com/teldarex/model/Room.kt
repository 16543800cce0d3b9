/*
 * Holds one meeting room as shown in the app. The from() factory converts a service RoomResponse,
 * parsing its start time and turning its "Yes"-style flags into booleans. Derived getters pick a
 * display organization and colour, read the remote, web and phone cases from reused address
 * fields, and build a localized attribute list. Rooms pass through a Parcel field by field, and
 * the Creator reads them back in the same order that writeToParcel writes them.
 */
package com.teldarex.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.teldarex.App
import com.teldarex.R
import com.teldarex.SIMPLE_TIME_FORMAT
import com.teldarex.YES
import com.teldarex.service.RoomResponse
import java.text.ParseException
import java.util.Date

class Room(val id: String, val roomName: String, val dayOfWeek: String, val location: LatLng, val isAA: Boolean,
           val isNA: Boolean, val isCMA: Boolean, val isAL: Boolean, val startTime: Date?, val address1: String,
           val address2: String, val zipcode: String, val city: String, val state: String, val isSpanishSpeaking: Boolean,
           val isMeditation: Boolean, val isSpeaker: Boolean, val isYoungPeople: Boolean, val isWheelchairAccessible: Boolean,
           val isChip: Boolean, val isBookStudy: Boolean, val isStepStudy: Boolean, val isWomenStag: Boolean,
           val isMenStag: Boolean, val isClosed: Boolean, val isLGTBQ: Boolean, val suspended: Boolean) : Parcelable {

    /**
     * Checks the flags in the order AA, NA, CMA, AL. A room flagged both NA and AL therefore shows
     * "NA", and a room with no flag gives an empty string.
     */
    val organization: String
        get() = if (isAA) "AA" else if (isNA) "NA" else if (isCMA) "CMA" else if (isAL) "AL" else ""

    /**
     * Uses the same precedence as organization, and falls back to the dark colour when no
     * organization flag is set.
     */
    val organizationColor: Int
        get() = App.instance.resources.getColor(if (isAA) R.color.aa else if (isNA) R.color.na else if (isCMA) R.color.cma
        else if(isAL) R.color.al else R.color.dark)

    /**
     * The zipcode value "VIRTUAL" marks a remote room. from() also tests it to keep such rooms'
     * address1 in place.
     */
    val isRemote: Boolean
        get() = zipcode == "VIRTUAL"

    val isWeb: Boolean
        get() = address1.startsWith("http", true)

    /**
     * from() empties address1 when a non-virtual room arrives with a blank name. Such a room also
     * counts as a phone room whenever address2 is non-empty.
     */
    val isPhone: Boolean
        get() = address1.isEmpty() && address2.isNotEmpty()

    /**
     * This getter, phoneNumber and notes only give other names to address1, address2 and city,
     * which carry the URL, the phone number and the notes for these rooms.
     */
    val webAddress: String
        get() = address1

    val phoneNumber: String
        get() = address2

    val notes: String
        get() = city

    /**
     * Joins the localized labels of the set flags with ", " in a fixed order, with closed last.
     * For example, a room that is a speaker meeting and closed yields "<speaker>, <closed>". A
     * room with no flags yields an empty string.
     */
    val attributes: String
        get() {
            var s = StringBuilder()
            appendIf(s,isSpanishSpeaking, R.string.filter_flag_spanish)
            appendIf(s,isMeditation, R.string.filter_flag_meditation)
            appendIf(s,isSpeaker, R.string.filter_flag_speaker)
            appendIf(s,isYoungPeople, R.string.filter_flag_young)
            appendIf(s,isWheelchairAccessible, R.string.filter_flag_wheelchair)
            appendIf(s,isChip, R.string.filter_flag_chips)
            appendIf(s,isBookStudy, R.string.filter_flag_bookstudy)
            appendIf(s,isStepStudy, R.string.filter_flag_stepstudy)
            appendIf(s,isWomenStag, R.string.filter_flag_womenstag)
            appendIf(s,isMenStag, R.string.filter_flag_menstag)
            appendIf(s,isLGTBQ, R.string.filter_flag_lgtbq)
            appendIf(s,isClosed, R.string.filter_flag_closed)
            return s.toString()
        }

    /**
     * Adds the separator only when something is already in the builder, so the result never starts
     * with a comma.
     */
    private fun appendIf(builder: StringBuilder, flag: Boolean, resId: Int) {
        if (flag) {
            if (builder.isNotEmpty()) {
                builder.append(", ")
            }
            builder.append(App.instance.getString(resId))
        }
    }

    /**
     * Rooms are equal when their ids match, whatever their other fields hold; the hash follows.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Room && id == other.id
    }

    override fun hashCode(): Int = id.hashCode()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as 1 or 0 in the constructor's parameter order, and startTime may be
     * written as null. createFromParcel reads in this exact sequence, so any added or moved field
     * must change both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(roomName)
        parcel.writeString(dayOfWeek)
        location.writeToParcel(parcel, 0)
        parcel.writeInt(if(isAA) 1 else 0)
        parcel.writeInt(if(isNA) 1 else 0)
        parcel.writeInt(if(isCMA) 1 else 0)
        parcel.writeInt(if(isAL) 1 else 0)
        parcel.writeSerializable(startTime)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(zipcode)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeInt(if(isSpanishSpeaking) 1 else 0)
        parcel.writeInt(if(isMeditation) 1 else 0)
        parcel.writeInt(if(isSpeaker) 1 else 0)
        parcel.writeInt(if(isYoungPeople) 1 else 0)
        parcel.writeInt(if(isWheelchairAccessible) 1 else 0)
        parcel.writeInt(if(isChip) 1 else 0)
        parcel.writeInt(if(isBookStudy) 1 else 0)
        parcel.writeInt(if(isStepStudy) 1 else 0)
        parcel.writeInt(if(isWomenStag) 1 else 0)
        parcel.writeInt(if(isMenStag) 1 else 0)
        parcel.writeInt(if(isClosed) 1 else 0)
        parcel.writeInt(if(isLGTBQ) 1 else 0)
        parcel.writeInt(if(suspended) 1 else 0)
    }

    class Creator : Parcelable.Creator<Room> {

        override fun createFromParcel(source: Parcel): Room {
            // Arguments are evaluated left to right, so each read matches the next written value.
            // Any nonzero int is read as true.
            return Room(source.readString(), source.readString(), source.readString(), LatLng.CREATOR.createFromParcel(source),
                source.readInt() != 0,
            source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readSerializable() as Date?, source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString(), source.readInt() != 0, source.readInt() != 0, source.readInt() != 0,
                source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0,
                source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Room?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Room> = Creator()

        fun from(room: RoomResponse) : Room {
            // Parse the start time, falling back to now when it is blank or unparseable
            val timeOfDay = room.timeOfDay
            // Stays at the current time when timeOfDay is null, blank or fails to parse.
            var startTime: Date = Date()

            if (!timeOfDay.isNullOrBlank()) {
                try {
                    // The time is trimmed before parsing, so surrounding spaces do not cause a
                    // ParseException.
                    val parsedTime: Date = SIMPLE_TIME_FORMAT.parse(timeOfDay.trim())

                    // Fix up times of zero so they sort nicer
                    if (parsedTime.hours == 0) {
                        // Uses the local-time hour of the parsed Date. A parsed 0:15 becomes
                        // 12:15, so it no longer sorts before every other time of day.
                        parsedTime.hours = 12
                    }

                    startTime = parsedTime
                } catch (e: ParseException) {
                    // Only a ParseException is caught. The room is still built, with the fallback
                    // time.
                    Log.e(Room::class.java.simpleName, "Could not parse room start time '$timeOfDay'")
                }
            }

            var address1 = ""
            var roomName = room.roomName
            // A room named "" with zipcode "12345" gets its address1 as the name and an empty
            // address1. A virtual room keeps its empty name so that its URL stays in address1 for
            // isWeb.
            if (roomName.isEmpty() && room.zipcode != "VIRTUAL") {
                // For rooms with blank names, swap in the address1 into roomName
                roomName = room.address1
            } else {
                address1 = room.address1
            }

            val id: String = room.meetingHash
            val dayOfWeek = room.dayOfWeek.trim()
            val location = LatLng(room.latitude.toDouble(), room.longitude.toDouble())
            // These are substring checks, so one organization string such as "NA/AL" can set
            // several flags at once.
            val isAA: Boolean = room.organization.contains("AA")
            val isNA: Boolean = room.organization.contains("NA")
            val isCMA: Boolean = room.organization.contains("CMA")
            val isAL: Boolean = room.organization.contains("AL")
            val address2: String = room.address2
            val zipcode = room.zipcode
            val city: String = room.city
            val state: String = room.state
            // A flag is true only when it equals YES exactly. Any other value, null included,
            // gives false.
            val isSpanishSpeaking = room.spanishFlag == YES
            val isMeditation = room.meditationFlag == YES
            val isSpeaker = room.speakerFlag == YES
            val isYoungPeople = room.youngPeopleFlag == YES
            val isWheelchair = room.wheelchairFlag == YES
            val isChip = room.chipFlag == YES
            val isBookStudy = room.bookStudyFlag == YES
            val isStepStudy = room.stepStudyFlag == YES
            val isWomenStag = room.femaleFlag == YES
            val isMenStag = room.maleFlag == YES
            val isClosed = room.closedFlag == YES
            // Any one of the three separate flags makes the room LGTBQ.
            val isLGTBQ = room.transgenderFlag == YES || room.lesbianFlag == YES || room.gayFlag == YES
            val suspended = room.suspended == YES

            return Room(id, roomName, dayOfWeek, location, isAA, isNA, isCMA, isAL,
                startTime, address1, address2, zipcode, city, state, isSpanishSpeaking, isMeditation,
                isSpeaker, isYoungPeople, isWheelchair, isChip, isBookStudy, isStepStudy, isWomenStag,
                isMenStag, isClosed, isLGTBQ, suspended)
        }
    }
}
