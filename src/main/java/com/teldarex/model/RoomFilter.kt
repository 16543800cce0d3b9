/*
 * Holds the meeting search filter in a private SharedPreferences file named "FILTER" and tests
 * rooms against it. Each property reads or writes its own key on every access, so nothing is
 * cached in the object, and instances built on the same context see the same values. Unset keys
 * fall back to the DEFAULT_ constants, to false for the attribute flags, or to today's day for
 * dayOfWeek. filterCount and isDefault measure how far the stored settings are from those
 * defaults, reset restores them while keeping the day, and accept combines every setting into a
 * yes or no for one Room.
 */
package com.teldarex.model

import android.content.Context
import android.content.SharedPreferences
import com.teldarex.AFTERNOON
import com.teldarex.App
import com.teldarex.EVENING
import com.teldarex.distanceTo
import com.teldarex.dayOfWeek
import com.teldarex.getDayOfWeek
import java.util.Calendar

class RoomFilter(val context: Context) {
    /**
     * Stored as the enum name so it can be compared with timeOfDay.name and handed back to
     * TimeOfDayType.valueOf.
     */
    private val DEFAULT_TIME_OF_DAY = TimeOfDayType.ALL.name
    /**
     * Compared with the distance in whatever unit the user's distanceType selects, without any
     * conversion.
     */
    private val DEFAULT_MAX_DISTANCE = 5
    private val DEFAULT_INCLUDE_AA = true
    private val DEFAULT_INCLUDE_NA = true
    private val DEFAULT_INCLUDE_CMA = true
    private val DEFAULT_INCLUDE_AL = true
    private val DEFAULT_INCLUDE_INPERSON = true
    private val DEFAULT_INCLUDE_REMOTE = true

    /**
     * Lazy, so the Context is not touched until a property is first read or written.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("FILTER", Context.MODE_PRIVATE)
    }

    /**
     * When no day was saved, the current Calendar day number is converted with getDayOfWeek;
     * accept compares this string for equality with room.dayOfWeek, so both must use the same
     * form.
     */
    var dayOfWeek: String
        get() = prefs.getString("DAY_OF_WEEK", Calendar.getInstance().get(Calendar.DAY_OF_WEEK).getDayOfWeek())!!
        set(value) { prefs.edit().putString("DAY_OF_WEEK", value).apply() }

    /**
     * Saved by enum name; valueOf throws if the stored text is not a constant name, so renaming a
     * constant breaks settings already saved.
     */
    var timeOfDay: TimeOfDayType
        get() = TimeOfDayType.valueOf(prefs.getString("TIME_OF_DAY", DEFAULT_TIME_OF_DAY)!!)
        set(value) { prefs.edit().putString("TIME_OF_DAY", value.name).apply() }

    /**
     * The four type toggles default to true; accept needs the room to match at least one enabled
     * type, so turning all four off hides every room.
     */
    var includeAA: Boolean
        get() = prefs.getBoolean("INCLUDE_AA", DEFAULT_INCLUDE_AA)
        set(value) { prefs.edit().putBoolean("INCLUDE_AA", value).apply() }

    var includeNA: Boolean
        get() = prefs.getBoolean("INCLUDE_NA", DEFAULT_INCLUDE_NA)
        set(value) { prefs.edit().putBoolean("INCLUDE_NA", value).apply() }

    var includeCMA: Boolean
        get() = prefs.getBoolean("INCLUDE_CMA", DEFAULT_INCLUDE_CMA)
        set(value) { prefs.edit().putBoolean("INCLUDE_CMA", value).apply() }

    var includeInPerson: Boolean
        get() = prefs.getBoolean("INCLUDE_INPERSON", DEFAULT_INCLUDE_INPERSON)
        set(value) { prefs.edit().putBoolean("INCLUDE_INPERSON", value).apply() }

    var includeRemote: Boolean
        get() = prefs.getBoolean("INCLUDE_REMOTE", DEFAULT_INCLUDE_REMOTE)
        set(value) { prefs.edit().putBoolean("INCLUDE_REMOTE", value).apply() }

    var includeAL: Boolean
        get() = prefs.getBoolean("INCLUDE_AL", DEFAULT_INCLUDE_AL)
        set(value) { prefs.edit().putBoolean("INCLUDE_AL", value).apply() }

    var maxDistance: Int
        get() = prefs.getInt("MAX_DISTANCE", DEFAULT_MAX_DISTANCE)
        set(value) { prefs.edit().putInt("MAX_DISTANCE", value).apply() }

    /**
     * The attribute flags default to false and act as requirements only when true.
     */
    var womensStag: Boolean
        get() = prefs.getBoolean("WOMENS_STAG", false)
        set(value) { prefs.edit().putBoolean("WOMENS_STAG", value).apply() }

    var mensStag: Boolean
        get() = prefs.getBoolean("MENS_STAG", false)
        set(value) { prefs.edit().putBoolean("MENS_STAG", value).apply() }

    var bookStudy: Boolean
        get() = prefs.getBoolean("BOOK_STUDY", false)
        set(value) { prefs.edit().putBoolean("BOOK_STUDY", value).apply() }

    var stepStudy: Boolean
        get() = prefs.getBoolean("STEP_STUDY", false)
        set(value) { prefs.edit().putBoolean("STEP_STUDY", value).apply() }

    var speaker: Boolean
        get() = prefs.getBoolean("SPEAKER", false)
        set(value) { prefs.edit().putBoolean("SPEAKER", value).apply() }

    var closed: Boolean
        get() = prefs.getBoolean("CLOSED", false)
        set(value) { prefs.edit().putBoolean("CLOSED", value).apply() }

    var lgtbq: Boolean
        get() = prefs.getBoolean("LGTBQ", false)
        set(value) { prefs.edit().putBoolean("LGTBQ", value).apply() }

    var chips: Boolean
        get() = prefs.getBoolean("CHIPS", false)
        set(value) { prefs.edit().putBoolean("CHIPS", value).apply() }

    var youngPeople: Boolean
        get() = prefs.getBoolean("YOUNG_PEOPLE", false)
        set(value) { prefs.edit().putBoolean("YOUNG_PEOPLE", value).apply() }

    var meditation: Boolean
        get() = prefs.getBoolean("MEDITATION", false)
        set(value) { prefs.edit().putBoolean("MEDITATION", value).apply() }

    var spanish: Boolean
        get() = prefs.getBoolean("SPANISH", false)
        set(value) { prefs.edit().putBoolean("SPANISH", value).apply() }

    var wheelchair: Boolean
        get() = prefs.getBoolean("WHEELCHAIR", false)
        set(value) { prefs.edit().putBoolean("WHEELCHAIR", value).apply() }

    /**
     * Counts each setting that differs from its default; for example, includeNA false plus speaker
     * true gives 2. dayOfWeek is never counted.
     */
    fun filterCount(): Int {
        var out = 0
        if (includeAA != DEFAULT_INCLUDE_AA) out++
        if (includeNA != DEFAULT_INCLUDE_NA) out++
        if (includeCMA != DEFAULT_INCLUDE_CMA) out++
        if (includeAL != DEFAULT_INCLUDE_AL) out++
        if (includeRemote != DEFAULT_INCLUDE_REMOTE) out++
        if (includeInPerson != DEFAULT_INCLUDE_INPERSON) out++
        if (timeOfDay.name != DEFAULT_TIME_OF_DAY) out++
        if (maxDistance != DEFAULT_MAX_DISTANCE) out++
        if (womensStag) out++
        if (mensStag) out++
        if (bookStudy) out++
        if (stepStudy) out++
        if (speaker) out++
        if (closed) out++
        if (lgtbq) out++
        if (chips) out++
        if (youngPeople) out++
        if (meditation) out++
        if (spanish) out++
        if (wheelchair) out++
        return out
    }

    /**
     * Checks the same twenty settings as filterCount, so it is true exactly when filterCount
     * returns 0; a new setting must be added to both.
     */
    fun isDefault(): Boolean {
        return   includeAA == DEFAULT_INCLUDE_AA
            && includeNA == DEFAULT_INCLUDE_NA
            && includeCMA == DEFAULT_INCLUDE_CMA
            && includeAL == DEFAULT_INCLUDE_AL
            && includeRemote == DEFAULT_INCLUDE_REMOTE
            && includeInPerson == DEFAULT_INCLUDE_INPERSON
            && timeOfDay.name == DEFAULT_TIME_OF_DAY
            && maxDistance == DEFAULT_MAX_DISTANCE
            && !womensStag
            && !mensStag
            && !bookStudy
            && !stepStudy
            && !speaker
            && !closed
            && !lgtbq
            && !chips
            && !youngPeople
            && !meditation
            && !spanish
            && !wheelchair
    }

    fun reset() {
        // The selected day survives a reset
        val dayOfWeek = dayOfWeek
        // Clearing removes the day key too, which is why the day was copied to a local first;
        // without that it would fall back to today.
        prefs.edit().clear().apply()
        // The this. prefix is needed because the local val shadows the property.
        this.dayOfWeek = dayOfWeek
    }

    /**
     * Returns true only if the room passes, in this order: a matching enabled type, the same day,
     * every attribute flag that is on, the time-of-day bucket, and then the remote or distance
     * rule.
     */
    fun accept(room: Room): Boolean {
        if ((includeAA && room.isAA) || (includeNA && room.isNA) || (includeCMA && room.isCMA) || (includeAL && room.isAL)) {
            if (dayOfWeek == room.dayOfWeek) {
                if (!womensStag || room.isWomenStag) {
                    if (!mensStag || room.isMenStag) {
                        if (!bookStudy || room.isBookStudy) {
                            if (!stepStudy || room.isStepStudy) {
                                if (!speaker || room.isSpeaker) {
                                    if (!closed || room.isClosed) {
                                        if (!lgtbq || room.isLGTBQ) {
                                            if (!chips || room.isChip) {
                                                if (!youngPeople || room.isYoungPeople) {
                                                    if (!meditation || room.isMeditation) {
                                                        if (!spanish || room.isSpanishSpeaking) {
                                                            if (!wheelchair || room.isWheelchairAccessible) {
                                                                // Rooms with no startTime skip the time check and
                                                                // can still pass. Otherwise the start time falls
                                                                // into one bucket: before AFTERNOON is morning,
                                                                // before EVENING is afternoon, and anything later is
                                                                // evening. A filter of AFTERNOON with a room
                                                                // starting before AFTERNOON returns false.
                                                                if (timeOfDay != TimeOfDayType.ALL && room.startTime != null) {
                                                                    if (room.startTime.before(AFTERNOON)) {
                                                                        if (timeOfDay != TimeOfDayType.MORNING) return false
                                                                    } else if (room.startTime.before(EVENING)) {
                                                                        if (timeOfDay != TimeOfDayType.AFTERNOON) return false
                                                                    } else {
                                                                        if (timeOfDay != TimeOfDayType.EVENING) return false
                                                                    }
                                                                }

                                                                // Remote rooms ignore includeInPerson and distance
                                                                // and depend only on includeRemote.
                                                                if (room.isRemote) {
                                                                    return includeRemote
                                                                } else if (!includeInPerson) {
                                                                    return false
                                                                } else {
                                                                    // Distance is measured from the app's current
                                                                    // location in the user's unit. A room exactly at the
                                                                    // limit passes, for example 5 against a maxDistance
                                                                    // of 5, since only greater values are rejected.
                                                                    return !(App.instance.state.location.distanceTo(room.location, App.instance.user.distanceType) > maxDistance)
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when the type check, the day check or any attribute requirement fails.
        return false
    }
}
