/*
 * Checks sobriety rules without going through page clicks: the years, months and days text built
 * from the birthday, where the attendance window starts, how many trial days are left and how the
 * subscription type falls back. Each test sets App.user or App.state directly and reads the
 * computed value back. Only the attendance test launches MainActivity, to read the counted field.
 */
package com.teldarex

import android.content.Context
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.teldarex.model.AttendanceType
import com.teldarex.model.CheckIn
import com.teldarex.model.DateType
import com.teldarex.model.Room
import com.teldarex.model.SubscriptionType
import com.teldarex.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.YearMonth
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SobrietyRulesTest {

    @After
    fun tearDown() = closeActivities()

    private val app get() = App.instance

    /**
     * Stores the birthday on the shared user and returns the text computed from it, so the
     * dateType set in the test applies.
     */
    private fun timeSince(birthday: Calendar): String {
        app.user.birthday = birthday.time
        return app.user.getTimeSinceBirthdayText().toString()
    }

    private fun now() = Calendar.getInstance()

    @Test
    fun timeSinceInYearsBorrowsMonthsAndDays() {
        app.user.dateType = DateType.YEARS
        val day = now()[Calendar.DAY_OF_MONTH]

        // Exactly four years back leaves no months or days, so only 4Y shows.
        assertEquals("4Y", timeSince(now().apply { add(Calendar.YEAR, -4) }))

        // The 1st of the month two months ahead, five years back. On the 15th this gives 4Y 10M
        // 14D, and on the 1st the days part is left out.
        val monthBorrow = now().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 2); add(Calendar.YEAR, -5) }
        assertEquals("4Y 10M" + (if (day > 1) " ${day - 1}D" else ""), timeSince(monthBorrow))

        // Less than a day since the birthday still shows 1D.
        assertEquals("1D", timeSince(now().apply { add(Calendar.HOUR_OF_DAY, -1) }))

        // A birth day-of-month of 28 is later than today's only before the 28th; the borrowed
        // month is last month, at its real length.
        if (day < 28) {
            val dayBorrow = now().apply { add(Calendar.YEAR, -4); set(Calendar.DAY_OF_MONTH, 28) }
            // On the 15th with a 31-day last month, a birthday on the 28th four years back gives
            // 3Y 11M and 31 - 28 + 15 = 18D.
            assertEquals("3Y 11M ${YearMonth.now().minusMonths(1).lengthOfMonth() - 28 + day}D", timeSince(dayBorrow))
        }
    }

    @Test
    fun attendanceWindowStartsDaysPlusOneBackAtTheCurrentTimeOfDay() {
        val room = Room("r1", "Room", "Monday", LatLng(34.0, -118.0), true, false, false, false, null,
                "1 Main St", "", "90001", "Town", "CA", false, false, false, false, false, false, false, false,
                false, false, false, false, false)
        // Check-ins fall one minute either side of 8 days ago. In the seven-day window only the
        // later one counts, so the window starts 7 + 1 days back at the current time of day.
        fun edge(minutes: Int): Date = now().apply { add(Calendar.DATE, -8); add(Calendar.MINUTE, minutes) }.time
        app.checkInStore.checkIns = listOf(CheckIn(room, edge(1)), CheckIn(room, edge(-1)))
        app.user.attendanceType = AttendanceType.SEVEN_DAY_ATTENDANCE

        val activity = open(MainActivity::class.java)

        assertEquals("1", activity.findViewById<TextView>(R.id.attendanceField).text.toString())
    }

    @Test
    fun trialDaysLeftCountWholeDaysAndNeverGoNegative() {
        val state = app.state
        // With firstLaunch untouched, no time has passed and the full trial remains.
        assertEquals(TRIAL_DURATION, state.daysLeftInTrial)

        // 45 hours is one whole day and 21 hours, so the count drops by one whole day, to 29.
        state.firstLaunch = System.currentTimeMillis() - 45 * 3_600_000L
        assertEquals(29, state.daysLeftInTrial)

        // 31 days back is past the trial, and the count stops at 0 instead of going negative.
        state.firstLaunch = System.currentTimeMillis() - 31L * ONE_DAY
        assertEquals(0, state.daysLeftInTrial)
    }

    @Test
    fun subscriptionTypeFallsBackToTrialAndOnlyPaidPlansCountAsSubscribed() {
        // Removing the key from the STATE preferences makes the getter fall back to TRIAL, which
        // does not count as subscribed.
        app.getSharedPreferences("STATE", Context.MODE_PRIVATE).edit().remove(SUBSCRIPTION_TYPE).commit()
        assertEquals(SubscriptionType.TRIAL, app.state.subscriptionType)
        assertFalse(app.state.isSubscribed)

        app.state.subscriptionType = SubscriptionType.MONTHLY
        assertTrue(app.state.isSubscribed)
    }
}
