/*
 * Keeps a user's settings in the private "USER" SharedPreferences: step number, birthday, date,
 * attendance and distance display types, and an analytics id. Every getter reads the file afresh,
 * and every setter writes with apply(), so values are never cached in this object. The getXText
 * helpers turn stored values into resource strings for display. getTimeSinceBirthdayText builds
 * the time since the birthday, either as a plain day count or as a years, months and days span
 * with sized numbers and unit letters.
 */
package com.teldarex.model

import android.content.Context
import android.content.SharedPreferences
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import com.teldarex.DATE_FORMAT
import com.teldarex.ONE_DAY
import com.teldarex.R
import com.teldarex.px
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

private const val ATTENDANCE: String = "ATTENDANCE"

private const val BIRTHDAY: String = "BIRTHDAY"

private const val DATE_TYPE: String = "DATE_TYPE"

private const val DISTANCE_TYPE: String = "DISTANCE_TYPE"

private const val ANALYTIC_USER_ID: String = "ANALYTIC_USER_ID"

private const val STEP: String = "STEP"

class User(val context: Context) {
    /**
     * Opened on first access, so constructing a User does no disk work; every property below goes
     * through this one file.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("USER", Context.MODE_PRIVATE)
    }

    var step: Int
        get() = prefs.getInt(STEP, 0)
        set(step) = prefs.edit().putInt(STEP, step).apply()

    /**
     * With nothing stored this returns the current time, so callers cannot tell an unset birthday
     * from this getter alone; the checks below read the raw value instead.
     */
    var birthday: Date
        get() = Date(prefs.getLong(BIRTHDAY, System.currentTimeMillis()))
        set(date) = prefs.edit().putLong(BIRTHDAY, date.time).apply()

    var dateType: DateType
        get() = DateType.valueOf(prefs.getString(DATE_TYPE, DateType.DAYS.name))
        set(type) = prefs.edit().putString(DATE_TYPE, type.name).apply()

    var analyticUserId: String
        get() = prefs.getString(ANALYTIC_USER_ID, "")
        set(id) = prefs.edit().putString(ANALYTIC_USER_ID, id).apply()

    var attendanceType: AttendanceType
        get() = AttendanceType.valueOf(prefs.getString(ATTENDANCE, AttendanceType.THIRTY_DAY_ATTENDANCE.name))
        set(type) = prefs.edit().putString(ATTENDANCE, type.name).apply()

    var distanceType: DistanceType
        get() = DistanceType.valueOf(prefs.getString(DISTANCE_TYPE, DistanceType.MILES.name))
        set(type) = prefs.edit().putString(DISTANCE_TYPE, type.name).apply()

    /**
     * The default of 0 means only a stored positive step counts as specified.
     */
    fun getStepSpecified(): Boolean {
        return prefs.getInt(STEP, 0) > 0
    }

    /**
     * Reads with a default of 0 rather than the current time, so only a stored positive timestamp
     * counts.
     */
    fun getBirthdaySpecified(): Boolean {
        return prefs.getLong(BIRTHDAY, 0L) > 0L
    }

    fun getBirthdayText(): String {
        return if (prefs.getLong(BIRTHDAY, 0L) == 0L)
            ""
        else
            DATE_FORMAT.format(birthday).toUpperCase()
    }

    fun getTimeSinceBirthdayText(): SpannableString {
        // Checks whether the key exists rather than its value, so an unset birthday shows this
        // placeholder instead of an elapsed time of zero.
        if (!prefs.contains(BIRTHDAY))
            return SpannableString("- -")

        val now = Date()
        val diff = now.time - birthday.time

        return if (dateType == DateType.DAYS) {
            // Whole days, truncated: 36 hours elapsed gives 1.
            SpannableString(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toString())
        } else {
            val currentcal = Calendar.getInstance()
            // This millisecond span is used only for the under-a-day rule below; the Y/M/D parts
            // come from calendar fields.
            val elapsed = currentcal.timeInMillis - birthday.time
            val beginCalendar = Calendar.getInstance()

            beginCalendar.time = Date(birthday.time)

            val finishCalendar = Calendar.getInstance()

            // Years and months are taken field by field; the +1 on each month cancels. Birthday in
            // October and today in March give 2 - 9 = -7, which becomes 5 months and one year
            // fewer.
            var diffYear = finishCalendar.get(Calendar.YEAR) - beginCalendar.get(Calendar.YEAR)
            var diffMonth = (finishCalendar.get(Calendar.MONTH) + 1) - (beginCalendar.get(Calendar.MONTH) + 1)

            // next month
            if (diffMonth < 0) {
                diffMonth = 12 + diffMonth
                diffYear--
            }

            var diffDay = finishCalendar.get(Calendar.DATE) - beginCalendar.get(Calendar.DATE)

            // next day
            if (diffDay < 0) {
                // A negative day borrows one month, which may in turn borrow a year when the month
                // count was already 0.
                diffMonth --
                if (diffMonth < 0) {
                    diffMonth = 12 + diffMonth
                    diffYear--
                }
                val previousMonth = finishCalendar.clone() as Calendar

                previousMonth.add(Calendar.MONTH, -1)

                // The month borrowed is the one before today's, at its real length; days 20 and 5
                // with 30 days in that month give 30 - 20 + 5 = 15.
                diffDay = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH) - beginCalendar.get(Calendar.DATE) + finishCalendar.get(Calendar.DATE)
            }

            // show 1 day
            if (elapsed < ONE_DAY) {
                // So a birthday less than a day old shows 1D rather than an empty span.
                diffYear = 0
                diffMonth = 0
                diffDay = 1
            }

            // next month
            if (diffDay == 31) {
                diffMonth++
                diffDay = 0
            }

            // next year
            if (diffMonth == 12) {
                diffYear ++
                diffMonth = 0
            }

            val ssb = SpannableStringBuilder()

            // Each nonzero unit is appended as its number then its letter, and zero units are left
            // out: 1 year, 0 months and 15 days give "1Y 15D".
            if (diffYear > 0) {
                val length = ssb.length

                ssb.append(diffYear.toString())
                // Each number is sized 44 and its unit letter 12, both passed through px.
                ssb.setSpan(AbsoluteSizeSpan(44.px), length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append("Y")
                // The letter's span covers only the one character just appended.
                ssb.setSpan(AbsoluteSizeSpan(12.px), ssb.length - 1, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            if (diffMonth > 0) {
                val length = ssb.length

                // A space goes in only after earlier text. The number span starts at the saved
                // length, so it also covers that leading space.
                if (length > 0) {
                    ssb.append(" ")
                }

                ssb.append(diffMonth.toString())
                ssb.setSpan(AbsoluteSizeSpan(44.px), length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append("M")
                ssb.setSpan(AbsoluteSizeSpan(12.px), ssb.length - 1, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            if (diffDay > 0) {
                val length = ssb.length

                if (length > 0) {
                    ssb.append(" ")
                }

                ssb.append(diffDay.toString())
                ssb.setSpan(AbsoluteSizeSpan(44.px), length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append("D")
                ssb.setSpan(AbsoluteSizeSpan(12.px), ssb.length - 1, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Converts the builder, with its spans, to the SpannableString return type.
            SpannableString.valueOf(ssb)
        }
    }

    fun getAttendanceTypeText(): String {
        // Because this when is used as a value, it must cover every AttendanceType constant, so
        // adding a constant needs a branch here to compile.
        return when(attendanceType) {
            AttendanceType.SEVEN_DAY_ATTENDANCE -> context.getString(R.string.sobriety_7_day_attendance)
            AttendanceType.THIRTY_DAY_ATTENDANCE -> context.getString(R.string.sobriety_30_day_attendance)
            AttendanceType.NINETY_DAY_ATTENDANCE -> context.getString(R.string.sobriety_90_day_attendance)
        }
    }

    fun getTimeTypeText(): String {
        return when(dateType) {
            DateType.DAYS -> context.getString(R.string.sobriety_time_days)
            // Any other DateType gets an empty label through the else branch.
            DateType.YEARS -> context.getString(R.string.sobriety_time_years)
            else -> ""
        }
    }

    fun getStepText(): String {
        // Steps outside 1 to 12, including the unset default of 0, give an empty label.
        return when (step) {
            1 -> context.getString(R.string.step1)
            2 -> context.getString(R.string.step2)
            3 -> context.getString(R.string.step3)
            4 -> context.getString(R.string.step4)
            5 -> context.getString(R.string.step5)
            6 -> context.getString(R.string.step6)
            7 -> context.getString(R.string.step7)
            8 -> context.getString(R.string.step8)
            9 -> context.getString(R.string.step9)
            10 -> context.getString(R.string.step10)
            11 -> context.getString(R.string.step11)
            12 -> context.getString(R.string.step12)
            else -> ""
        }
    }
}
