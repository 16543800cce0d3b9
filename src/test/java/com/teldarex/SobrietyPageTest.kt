/*
 * Drives MainActivity under Robolectric and checks the sobriety page: the sobriety date picker and
 * the day or year count it feeds, the step and attendance popups, the remote meetings notice and
 * the rating dialog. Tests set App state, such as the user's birthday, check-ins or open counts,
 * before launch() and then read views or App state back. Clicks go through helpers that run the
 * main looper afterwards, so posted UI work lands before each assertion. Rating tests call
 * skipRemoteNotice first so that the latest dialog is the rating one.
 */
package com.teldarex

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.teldarex.model.AttendanceType
import com.teldarex.model.CheckIn
import com.teldarex.model.DateType
import com.teldarex.model.Room
import com.teldarex.ui.MainActivity
import com.teldarex.ui.RatingsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SobrietyPageTest {

    @After
    fun tearDown() = closeActivities()

    /**
     * A getter rather than a stored value, so every use reads the current App.instance.
     */
    private val app get() = App.instance

    /**
     * Each call builds a new MainActivity, and tests call it again to check that a choice carries
     * over into a fresh activity.
     */
    private fun launch(): MainActivity = open(MainActivity::class.java)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Idling the main looper after the click runs whatever the click posted, so the views hold the
     * new state when the test reads them.
     */
    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks [anchorId], then the popup row at [position]; returns the row's label. */
    private fun MainActivity.pick(anchorId: Int, position: Int): String {
        click(anchorId)
        // The !! fails the test if the anchor opened no list popup.
        val list = ShadowListPopupWindow.getLatestListPopupWindow().listView!!
        // The row is built from the adapter with no recycled view, so the same view both receives
        // the click and supplies the returned label.
        val row = list.adapter.getView(position, null, list)
        list.performItemClick(row, position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        // Adapter rows must be TextViews here. Positions are zero-based, so in the step test
        // position 4 returns the label 5.
        return (row as TextView).text.toString()
    }

    /**
     * Robolectric's ShadowViewAnimator tracks the shown child apart from ViewSwitcher.getNextView,
     * so currentView can't be trusted: the switcher's non-empty texts are read instead.
     */
    private fun MainActivity.stepTexts(): List<String> {
        val switcher = findViewById<TextSwitcher>(R.id.stepSwitcher)
        // Children with empty text are dropped, so before any step is chosen the list is empty.
        return (0 until switcher.childCount).map { (switcher.getChildAt(it) as TextView).text.toString() }
                .filter { it.isNotEmpty() }
    }

    /**
     * Moves the calendar date back and keeps the current time of day, so daysAgo(3) is exactly
     * three days before now.
     */
    private fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DATE, -days) }.time

    /**
     * A fixed room with id r1, used only as something to attach check-ins to.
     */
    private fun room() = Room("r1", "Room", "Monday", LatLng(34.0, -118.0), true, false, false, false, null,
            "1 Main St", "", "90001", "Town", "CA", false, false, false, false, false, false, false, false,
            false, false, false, false, false)

    /**
     * With the flag set, launch() does not open the notice, so ShadowDialog.getLatestDialog() then
     * returns the rating dialog.
     */
    private fun skipRemoteNotice() {
        app.state.remoteMeetingsDialogShown = true
    }

    @Test
    fun pickingSobrietyDateShowsDateAndWholeDaysSince() {
        val activity = launch()
        // With no birthday set, the count shows the placeholder.
        assertEquals("- -", activity.text(R.id.timeField))

        activity.click(R.id.birthdayField)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker is set ten calendar days back and confirmed with the positive button. The
        // page must then show that date upper-cased and exactly 10 whole days.
        val date = Calendar.getInstance().apply { add(Calendar.DATE, -10) }
        picker.updateDate(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(DATE_FORMAT.format(date.time).toUpperCase(), activity.text(R.id.birthdayField))
        assertEquals("10", activity.text(R.id.timeField))
    }

    @Test
    fun choosingYearsOrDaysSwitchesTimeDisplayAndIsRemembered() {
        val birthday = Calendar.getInstance().apply { add(Calendar.YEAR, -4) }.time
        app.user.birthday = birthday
        // The expected default display is whole days of elapsed milliseconds, with any partial day
        // truncated.
        val days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - birthday.time).toString()
        val activity = launch()
        assertEquals(days, activity.text(R.id.timeField))

        // Row 0 of the popup anchored on the label selects years. The choice is stored on
        // app.user, so a fresh activity from launch() also shows 4Y.
        activity.pick(R.id.timeLabel, 0)
        assertEquals(DateType.YEARS, app.user.dateType)
        assertEquals("4Y", activity.text(R.id.timeField))
        assertEquals(app.getString(R.string.sobriety_time_years), activity.text(R.id.timeLabel))
        assertEquals("4Y", launch().text(R.id.timeField))

        // The same popup also opens from the value field, and row 1 switches back to days, which
        // also persists across launches.
        activity.pick(R.id.timeField, 1)
        assertEquals(days, activity.text(R.id.timeField))
        assertEquals(app.getString(R.string.sobriety_time_days), activity.text(R.id.timeLabel))
        assertEquals(days, launch().text(R.id.timeField))
    }

    @Test
    fun choosingStepShowsItsNumberAndText() {
        val activity = launch()
        // Before a step is chosen, the SET prompt is visible and the number field is invisible,
        // though it already holds the text SET.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.setStepField).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.stepField).visibility)
        assertEquals("SET", activity.text(R.id.stepField))
        assertEquals(emptyList<String>(), activity.stepTexts())

        assertEquals("5", activity.pick(R.id.setStepField, 4))
        assertEquals("5", activity.text(R.id.stepField))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stepField).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.setStepField).visibility)
        assertTrue(activity.stepTexts().contains(app.getString(R.string.step5)))

        // Once a step is set, the popup opens from the number itself, and row 11 is step 12.
        activity.pick(R.id.stepField, 11)
        assertEquals("12", activity.text(R.id.stepField))
        assertTrue(activity.stepTexts().contains(app.getString(R.string.step12)))
    }

    @Test
    fun choosingAttendanceWindowCountsCheckInsInsideIt() {
        // Check-ins are 3, 20 and 60 days back. The opening window counts 2, so it takes in the
        // first two only.
        app.checkInStore.checkIns = listOf(3, 20, 60).map { CheckIn(room(), daysAgo(it)) }
        val activity = launch()
        assertEquals("2", activity.text(R.id.attendanceField))

        // Each pair is a popup row and its expected count: row 0 takes only the 3-day check-in,
        // row 2 takes all three and row 1 the first two. Row 1 comes last, so the stored type
        // checked below is the final choice.
        val windows = listOf(0 to "1", 2 to "3", 1 to "2")
        for ((position, count) in windows) {
            val label = activity.pick(R.id.attendanceLabel, position)
            // The label is replaced by the text of the chosen row.
            assertEquals(label, activity.text(R.id.attendanceLabel))
            assertEquals(count, activity.text(R.id.attendanceField))
        }
        assertEquals(AttendanceType.THIRTY_DAY_ATTENDANCE, app.user.attendanceType)
    }

    @Test
    fun remoteMeetingsNoticeShowsOnEveryVisitUntilOkIsPressed() {
        // While the shown flag is unset, each launch opens the notice.
        launch()
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(first.isShowing)
        assertTrue(first.findViewById<TextView>(R.id.content)!!.text.toString()
                .contains(app.getString(R.string.remotedialog_content2)))

        launch()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // The first notice was never confirmed, so the flag is still unset and the second launch
        // opens a new notice instance.
        assertTrue(second !== first && second.isShowing)
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.isShowing)
        assertTrue(app.state.remoteMeetingsDialogShown)

        // Once OK has set the flag, this launch opens no dialog, and the latest one is still the
        // dismissed notice.
        launch()
        assertSame(second, ShadowDialog.getLatestDialog())
    }

    /**
     * Sets the open count to openedBefore and then launches. The launch must raise the count by
     * one and show RatingsDialog, so 39 stands for the fortieth visit and 79 for the eightieth.
     */
    private fun openRatingDialog(openedBefore: Int): Pair<MainActivity, Dialog> {
        skipRemoteNotice()
        app.state.sobrietyOpenedCount = openedBefore
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is RatingsDialog && dialog.isShowing)
        assertEquals(openedBefore + 1, app.state.sobrietyOpenedCount)
        return activity to dialog
    }

    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    private fun Dialog.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun ratingDialogOnFortiethVisitFiveStarsOpensStoreReview() {
        val (activity, dialog) = openRatingDialog(39)
        // The review button stays gone until a rating is chosen.
        assertEquals(View.GONE, dialog.visibility(R.id.reviewAppButton))

        dialog.tap(R.id.rating5Button)
        assertTrue(dialog.findViewById<View>(R.id.rating5Button).isSelected)
        assertEquals(View.VISIBLE, dialog.visibility(R.id.reviewAppButton))
        // Five stars reveal the review button while the feedback button stays hidden.
        assertTrue(dialog.visibility(R.id.sendFeedbackButton) != View.VISIBLE)

        dialog.tap(R.id.reviewAppButton)
        // Review starts a VIEW intent on the market URI for the app package, marks the rating
        // complete and dismisses the dialog.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.teldarex", intent.dataString)
        assertTrue(app.state.ratingComplete)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun ratingReviewWithoutStoreAppOpensStoreWebPage() {
        // With activity checking on, Robolectric starts only intents that a registered activity
        // resolves. The only handler registered is a browser for http VIEW, so the market intent
        // has none, and the started intent expected is the http store page.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        val (activity, dialog) = openRatingDialog(39)
        dialog.tap(R.id.rating5Button)
        dialog.tap(R.id.reviewAppButton)

        assertEquals("http://play.google.com/store/apps/details?id=com.teldarex",
                shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(app.state.ratingComplete)
    }

    @Test
    fun ratingDialogOnEightiethVisitBelowFiveStarsSendsFeedback() {
        val (activity, dialog) = openRatingDialog(79)
        // Tapping 5 and then 3 must select stars one to three and clear four and five, so the
        // selection follows the latest tap.
        dialog.tap(R.id.rating5Button)
        dialog.tap(R.id.rating3Button)
        val stars = listOf(R.id.rating1Button, R.id.rating2Button, R.id.rating3Button, R.id.rating4Button, R.id.rating5Button)
        assertEquals(listOf(true, true, true, false, false), stars.map { dialog.findViewById<View>(it).isSelected })
        assertEquals(View.VISIBLE, dialog.visibility(R.id.sendFeedbackButton))
        // Below five stars the review button is INVISIBLE rather than GONE, and the feedback
        // button shows instead.
        assertEquals(View.INVISIBLE, dialog.visibility(R.id.reviewAppButton))

        dialog.tap(R.id.sendFeedbackButton)
        // Feedback starts a chooser wrapping a SENDTO intent with a mailto URI. Like review, it
        // completes the rating and dismisses the dialog.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertTrue(app.state.ratingComplete)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun ratingDialogNotNowClosesWithoutCompletingAndOtherVisitsShowNoDialog() {
        val (_, dialog) = openRatingDialog(39)
        dialog.tap(R.id.rating2Button)
        // Not now closes the dialog but leaves ratingComplete false.
        dialog.tap(R.id.notNowButton)
        assertFalse(dialog.isShowing)
        assertFalse(app.state.ratingComplete)

        // The forty-first visit raises the count but opens no new dialog.
        launch()
        assertEquals(41, app.state.sobrietyOpenedCount)
        assertSame(dialog, ShadowDialog.getLatestDialog())

        // Once the rating is complete, a launch at count 79 leaves the count unchanged and opens
        // no dialog, so the eightieth visit is never reached.
        app.state.ratingComplete = true
        app.state.sobrietyOpenedCount = 79
        launch()
        assertEquals(79, app.state.sobrietyOpenedCount)
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
