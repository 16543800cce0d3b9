/*
 * Lists miles and kilometers, each with a full and a short string resource, looked up through
 * App.instance on each call.
 */
package com.teldarex.model

import android.support.annotation.StringRes
import com.teldarex.App
import com.teldarex.R

enum class DistanceType(
        @StringRes val resId: Int,
        @StringRes val shortResId: Int) {

    MILES(R.string.distance_miles, R.string.distance_miles_short),
    KILOMETERS(R.string.distance_km, R.string.distance_km_short),
    ;

    override fun toString(): String = App.instance.getString(resId)

    /**
     * Same lookup as toString, but with shortResId.
     */
    fun toShortString(): String = App.instance.getString(shortResId)
}
