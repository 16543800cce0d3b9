/*
 * Shared constants for the map start view, unit conversion, query limits, trial length, caching,
 * and date, time and distance formats.
 */
package com.teldarex

import com.google.android.gms.maps.model.LatLng
import java.text.DecimalFormat
import java.text.SimpleDateFormat

val INITIAL_DEFAULT_LAT_LNG = LatLng(34.000000, -118.000000)

const val INITIAL_ZOOM = 12f
const val ZOOM_PADDING_PX = 100
/**
 * Milliseconds per day, used as the divisor in daysLeftInTrial.
 */
const val ONE_DAY = 86_400_000
const val TRIAL_DURATION = 30
const val MILES_PER_METER = 0.000621371f
const val QUERY_RESULT_LIMIT = 1000
const val QUERY_MILES_LIMIT = 20
const val ROOM_CACHE_TTL = 20_000L

const val FEEDBACK_EMAIL = "feedback@app.example"
const val FEEDBACK_EMAIL_SUBJECT = "Feedback to Pink Cloud - Android"

const val PRIVACY_POLICY_URL = "http://app.example/privacypolicy.html"

const val YES = "YES"

val DATE_FORMAT: SimpleDateFormat = SimpleDateFormat("MMM dd, yyyy")
val TIME_FORMAT: SimpleDateFormat = SimpleDateFormat("h:mm aa")
val SIMPLE_TIME_FORMAT: SimpleDateFormat = SimpleDateFormat("h:mm")
val PERIOD_FORMAT: SimpleDateFormat = SimpleDateFormat("aa")
val DISTANCE_FORMAT: DecimalFormat = DecimalFormat("#0.0")
/**
 * Both arrays have four entries; 5, 10 and 20 miles are about 8, 16 and 32 km.
 */
val DISTANCE_OPTIONS_MILES = arrayOf(1, 5, 10, 20)
val DISTANCE_OPTIONS_KM = arrayOf(1, 8, 15, 30)
/**
 * These hold only a time of day on the epoch date, in the default time zone.
 */
val AFTERNOON = SIMPLE_TIME_FORMAT.parse("11:59")
val EVENING = SIMPLE_TIME_FORMAT.parse("17:00")
val RATING_POPUP_SEQUENCE = listOf(40, 80)
