/*
 * Typed properties over a private "STATE" SharedPreferences file. Each getter reads the file and
 * each setter writes with apply, so this object caches nothing. Absent keys yield false, an empty
 * string, 0, -1, TRIAL or the default coordinates. isSubscribed and daysLeftInTrial are derived
 * from stored values, and setting location also publishes a LocationUpdatedEvent.
 */
package com.teldarex

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.maps.model.LatLng
import com.teldarex.event.LocationUpdatedEvent
import com.teldarex.model.SubscriptionType

/**
 * The stored key is "APP_OPEN_COUNT"; changing the string would lose existing counts.
 */
const val SOBRIETY_OPENED_COUNT = "APP_OPEN_COUNT"
const val LAST_TODAY_RESET = "LAST_TODAY_RESET"
const val REMOTE_MEETINGS_DIALOG_SHOWN = "REMOTE_MEETINGS_DIALOG_SHOWN"
const val FIRST_LAUNCH = "FIRST_LAUNCH"
const val RATINGS_COMPLETE = "RATINGS_COMPLETE"
const val LOCATION_LAT = "LOCATION-LAT"
const val LOCATION_LONG = "LOCATION-LONG"
const val SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE"

class AppState(val context: Context) {

	private val prefs: SharedPreferences by lazy {
		context.getSharedPreferences("STATE", Context.MODE_PRIVATE)
	}

	var onBoardComplete: Boolean
		get() = prefs.getBoolean("ONBOARDCOMPLETE", false)
		set(value: Boolean) = prefs.edit().putBoolean("ONBOARDCOMPLETE", value).apply()

	var locationName: String
		get() = prefs.getString("LOCATION_NAME", "") ?: ""
		set(value: String) = prefs.edit().putString("LOCATION_NAME", value).apply()

	var ratingComplete: Boolean
		get() = prefs.getBoolean(RATINGS_COMPLETE, false)
		set(value: Boolean) = prefs.edit().putBoolean(RATINGS_COMPLETE, value).apply()


	var remoteMeetingsDialogShown: Boolean
		get() = prefs.getBoolean(REMOTE_MEETINGS_DIALOG_SHOWN, false)
		set(value: Boolean) = prefs.edit().putBoolean(REMOTE_MEETINGS_DIALOG_SHOWN, value).apply()

	var sobrietyOpenedCount: Int
		get() = prefs.getInt(SOBRIETY_OPENED_COUNT, 0)
		set(value: Int) = prefs.edit().putInt(SOBRIETY_OPENED_COUNT, value).apply()

	var lastTodayReset: Int
		get() = prefs.getInt(LAST_TODAY_RESET, -1)
		set(value: Int) = prefs.edit().putInt(LAST_TODAY_RESET, value).apply()

	var firstLaunch: Long
		get() = prefs.getLong(FIRST_LAUNCH, -1L)
		set(value: Long) = prefs.edit().putLong(FIRST_LAUNCH, value).apply()

	/**
	 * An absent key reads as TRIAL; a stored name that matches no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	var subscriptionType: SubscriptionType
		get() = SubscriptionType.valueOf(prefs.getString(SUBSCRIPTION_TYPE, SubscriptionType.TRIAL.name))
		set(value: SubscriptionType) = prefs.edit().putString(SUBSCRIPTION_TYPE, value.name).apply()

	val isSubscribed: Boolean
		get() = subscriptionType != SubscriptionType.TRIAL

	/**
	 * Integer division floors elapsed days: 10.5 days after firstLaunch gives 30 - 10 = 20, and 31
	 * days gives -1, clamped to 0.
	 */
	val daysLeftInTrial: Int
		get() = Math.max(0, TRIAL_DURATION - ((System.currentTimeMillis() - firstLaunch) / ONE_DAY).toInt())

	/**
	 * Only the location setter writes LOCATION_LAT, so this stays false while the getter falls
	 * back to INITIAL_DEFAULT_LAT_LNG.
	 */
	val locationSet: Boolean
		get() = prefs.contains(LOCATION_LAT)

	// Coordinates are stored as the raw bits of the doubles in long preferences
	var location: LatLng
		get() = LatLng(Double.fromBits(prefs.getLong(LOCATION_LAT, INITIAL_DEFAULT_LAT_LNG.latitude.toRawBits())),
			Double.fromBits(prefs.getLong(LOCATION_LONG, INITIAL_DEFAULT_LAT_LNG.longitude.toRawBits())))
		set(value: LatLng) {
			// Both coordinates go into one editor, so they are applied together.
			prefs.edit().also {
				it.putLong(LOCATION_LAT, value.latitude.toRawBits())
				it.putLong(LOCATION_LONG, value.longitude.toRawBits())
				it.apply()
			}
			// apply updates the in-memory preferences at once, so subscribers that read location
			// see the new value.
			RxBus.publish(LocationUpdatedEvent(value))
		}

}
