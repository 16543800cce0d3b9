/*
 * Maps two time units, years and days, to their string resources.
 */
package com.teldarex.model

import android.support.annotation.StringRes
import com.teldarex.R

enum class DateType(@StringRes val text: Int) {
    YEARS(R.string.sobriety_time_years),
    DAYS(R.string.sobriety_time_days),
}
