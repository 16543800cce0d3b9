/*
 * Top-level Android helpers that hide the soft keyboard, tint a TextView's compound drawables,
 * open an email chooser for feedback, and find the device location. setCurrentLocation sends a
 * one-shot request to every enabled provider through one shared listener. The first answer is
 * reverse-geocoded to a city name and written, with its coordinates, into App.instance.state. The
 * callback then reports success. getLastKnownLocation instead returns a cached fix without
 * waiting, and both location functions need location permission granted beforehand.
 */
package com.teldarex

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.amplitude.api.Amplitude
import com.google.android.gms.maps.model.LatLng

import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

fun hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    var view = activity.currentFocus
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
        view = View(activity)
    }
    // Flag 0 hides the keyboard without any extra conditions.
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun setTextViewDrawableColor(textView: TextView, color: Int) {

    // The array holds four slots (left, top, right, bottom), and unset slots are null.
    val drawables = textView.compoundDrawables
    for (drawable in drawables) {
        if (drawable != null) {
            // color is a resource id resolved through getColor; SRC_IN keeps each drawable's alpha
            // shape and fills it with that color.
            drawable.colorFilter =
                    PorterDuffColorFilter(
                            textView.resources.getColor(color),
                            PorterDuff.Mode.SRC_IN
                    )
        }
    }
}
@Throws(SecurityException::class)
fun setCurrentLocation(context: Context, callback: (locationFound: Boolean) -> Unit){
    // One listener instance is registered with every provider, so its done flag and start time are
    // shared by all of them.
    val locationListener = object : LocationListener {
        val done = AtomicBoolean(false)
        val start = System.currentTimeMillis()
        override fun onLocationChanged(location: Location?) {
            // Every report is logged with how long it took since the request, even the ones
            // ignored below.
            App.instance.log("Found location ${location?.provider} in ${System.currentTimeMillis() - start}ms")
            // Only the first reported location from any provider is handled
            if(!done.compareAndSet(false, true))
                return
            // The requests to the other providers are no longer needed
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
            if (location != null) {
                // Geocoding can block on network I/O, and the result stays on this callback's
                // thread.
                val geocoder = Geocoder(App.instance, Locale.getDefault())
                // If no address comes back, the address has no locality, or the lookup throws, the
                // name stays as this current-location string.
                var cityName = App.instance.getString(R.string.place_list_current_location)
                try {
                    val addresses = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    App.instance.log("Addresses $addresses")
                    if (addresses.size > 0)
                        cityName = addresses[0].locality ?: cityName
                } catch ( e: IOException) {
                    App.instance.log("Could not get place info $e")
                }catch ( e: NullPointerException){
                    App.instance.log("Could not get place info $e")
                }
                try {
                    App.instance.state.locationName = cityName
                }catch(e: IllegalStateException){
                    App.instance.log("Got an IllegalStateException here for some bizarre reason")
                }
                // Name and coordinates are stored before the callback runs, so callers can read
                // them from state right away.
                App.instance.state.location = LatLng(location.getLatitude(), location.getLongitude())
                callback(true)
            }else{
              // A null fix falls back to the default coordinates and default name, and the
              // callback reports false.
              App.instance.state.location = INITIAL_DEFAULT_LAT_LNG
              App.instance.state.locationName = context.getString(R.string.default_location_name)
              callback(false)
            }
            App.instance.log("Calling back .... ")
        }

        override fun onStatusChanged(
                provider: String?,
                status: Int,
                extras: Bundle?
        ) {
        }

        override fun onProviderEnabled(provider: String?) {
        }

        override fun onProviderDisabled(provider: String?) {

        }
    }
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val providers: List<String> = locationManager.getProviders(true)

        // With no enabled provider, the loop below runs zero times, so this is the only path that
        // calls back.
        if(providers.isEmpty()){
            App.instance.state.location = INITIAL_DEFAULT_LAT_LNG
            App.instance.state.locationName = context.getString(R.string.default_location_name)
            callback(false)
        }
        for (provider in providers) {
                // Passing a null Looper delivers the callback on the calling thread's Looper, so
                // that thread must have one.
                locationManager.requestSingleUpdate(provider,locationListener,null)
        }
}
/**
 * Returns the first non-null cached fix in provider order, or null if none exists or permission is
 * denied.
 */
fun getLastKnownLocation(context: Context): Location? {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    try {
        val providers: List<String> = locationManager.getProviders(true)
        for (provider in providers) {
            locationManager.getLastKnownLocation(provider)?.let { return it }
        }
    }catch (e: SecurityException){
        e.printStackTrace()
    }
    return null
}

fun sendFeedback(activity: Activity) {
    Amplitude.getInstance().logEvent("Send Feedback Page")
    val recipients = arrayOf("feedback@mail.example")
    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto", "", null))
    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients)
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to Bluebird - Android v1.0.17.45")
    try {
        activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
    } catch ( e:ActivityNotFoundException) {
        // Reached when no activity can take the chooser intent.
        Toast.makeText(activity, "There is no email client installed.", Toast.LENGTH_SHORT).show()
    }
}
