/*
 * Defines three attendance windows, each pairing a string resource with a day count of 7, 30 or
 * 90.
 */
package com.teldarex.model

import android.support.annotation.StringRes
import com.teldarex.App
import com.teldarex.R

enum class AttendanceType(
        @StringRes val resId: Int,
        val days: Int) {

    SEVEN_DAY_ATTENDANCE(R.string.sobriety_7_day_attendance, 7),
    THIRTY_DAY_ATTENDANCE(R.string.sobriety_30_day_attendance, 30),
    NINETY_DAY_ATTENDANCE(R.string.sobriety_90_day_attendance, 90),
    ;

    /**
     * Looks the label up through App.instance, so the application object must exist first.
     */
    override fun toString(): String = App.instance.getString(resId)
}
