/*
 * Lists the time-of-day filter choices; toString yields each one's localized label from the App's
 * resources.
 */
package com.teldarex.model

import com.teldarex.App
import com.teldarex.R

enum class TimeOfDayType(val resId: Int) {
    ALL(R.string.tod_all),
    MORNING(R.string.tod_morning),
    AFTERNOON(R.string.tod_afternoon),
    EVENING(R.string.tod_evening);

    override fun toString(): String = App.instance.getString(resId)
}
