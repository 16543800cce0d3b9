/*
 * Extension helpers: pixel and dp conversion by the system display density, day names to Calendar
 * constants and back, distance between coordinates in km or miles, and SHA-1 hex hashing.
 */
package com.teldarex

import android.content.res.Resources
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.teldarex.model.DistanceType
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar

/**
 * Divides by density and truncates, so 301 at density 2.0 gives 150.
 */
val Int.dp: Int
	get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Int
	get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Matching is exact and case-sensitive; any other text falls back to SUNDAY.
 */
val String.dayOfWeek: Int
	get() = when (this) {
		"Sunday" -> Calendar.SUNDAY
		"Monday" -> Calendar.MONDAY
		"Tuesday" -> Calendar.TUESDAY
		"Wednesday" -> Calendar.WEDNESDAY
		"Thursday" -> Calendar.THURSDAY
		"Friday" -> Calendar.FRIDAY
		"Saturday" -> Calendar.SATURDAY
		else -> Calendar.SUNDAY
	}

/**
 * distanceBetween writes meters into array[0]; 1609 m gives about 1.0 in miles or 1.609 in
 * KILOMETERS. Every other type uses miles.
 */
fun LatLng.distanceTo(location: LatLng, distanceType: DistanceType): Float {
	val array = FloatArray(1)
	Location.distanceBetween(latitude, longitude, location.latitude, location.longitude, array)
	return array[0] * when (distanceType){
		DistanceType.KILOMETERS -> 0.001f
		else -> MILES_PER_METER
	}
}

fun String.toSHA1(): String {
	try {
		val messageDigest = MessageDigest.getInstance("SHA-1")
		val s = toByteArray(Charsets.UTF_8)
		messageDigest.update(s, 0, s.size)
		return messageDigest.digest().toHex()
	} catch (e: NoSuchAlgorithmException) {
		e.printStackTrace()
	} catch (e: UnsupportedEncodingException) {
		e.printStackTrace()
	}
	// Reached only when the digest cannot be built.
	return ""
}

fun ByteArray.toHex(): String {
	val hexArray = "0123456789abcdef".toCharArray()
	val hexChars = CharArray(size * 2)
	for (j in indices) {
		// Masking turns a negative byte into 0..255: -1 becomes 255, written as "ff".
		val v = this[j].toInt() and 0xFF
		hexChars[j * 2] = hexArray[v ushr 4]
		hexChars[j * 2 + 1] = hexArray[v and 0x0F]
	}
	return String(hexChars)
}

/**
 * Values outside Calendar.SUNDAY..SATURDAY give an empty string.
 */
fun Int.getDayOfWeek(): String = when (this) {
	Calendar.SUNDAY -> "Sunday"
	Calendar.MONDAY -> "Monday"
	Calendar.TUESDAY -> "Tuesday"
	Calendar.WEDNESDAY -> "Wednesday"
	Calendar.THURSDAY -> "Thursday"
	Calendar.FRIDAY -> "Friday"
	Calendar.SATURDAY -> "Saturday"
	else -> ""
}
