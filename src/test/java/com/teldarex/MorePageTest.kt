/*
 * Drives the More tab of MainActivity and the pages reached from it: counts, the bookmarks list
 * with swipe-to-delete, the check-in list, the distance unit popup, the invite, feedback and
 * privacy intents, and the log screen. Tests fill the stores through App.instance before openMore,
 * so the page reads them when it is created. Every tap runs the main looper until idle, so
 * fragment changes and posted work have landed before the asserts. Started activities are read
 * from the shadow activity, and chosen() unwraps the chooser intents.
 */
package com.teldarex

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.teldarex.model.CheckIn
import com.teldarex.model.DistanceType
import com.teldarex.model.Room
import com.teldarex.ui.BookmarksFragment
import com.teldarex.ui.CheckInFragment
import com.teldarex.ui.LogActivity
import com.teldarex.ui.MainActivity
import com.teldarex.ui.MoreFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MorePageTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val app get() = App.instance

    @After
    fun tearDown() {
        // A test that fails before openMore leaves controller unset, and the guard keeps tearDown
        // from throwing over it.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    private fun openMore() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Navigation tab 3 is the More page, as the assertion below confirms.
        activity.findViewById<TabLayout>(R.id.navigation).getTabAt(3)!!.select()
        idle()
        assertTrue(page() is MoreFragment)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun page() = activity.supportFragmentManager.findFragmentById(R.id.container)
    private fun view(id: Int): View = activity.findViewById(id)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun tap(id: Int) {
        view(id).performClick()
        idle()
    }

    /**
     * Date.day counts 0 for Sunday through 6 for Saturday, so on a Friday (5) an offset of 3 gives
     * 8 % 7 = 1, Monday. Offsets here are never negative, which keeps the index in range.
     */
    private fun day(offset: Int) =
        listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")[(Date().day + offset) % 7]

    /**
     * Every room shares one location and address, and all trailing flags are false. Only the id,
     * the day and the parsed start time differ, and rows show the name as "Meeting " plus the id.
     */
    private fun room(id: String, day: String, time: String) = Room(id, "Meeting $id", day, LatLng(34.05, -118.25),
        true, false, false, false, SIMPLE_TIME_FORMAT.parse(time), "1 Main St", "Hall B", "90012", "Los Angeles", "CA",
        false, false, false, false, false, false, false, false, false, false, false, false, false)

    private fun selectDayTab(offset: Int) {
        (view(R.id.tabs) as TabLayout).getTabAt((Date().day + offset) % 7)!!.select()
        idle()
    }

    private fun rows(): List<View> {
        val list = view(R.id.listView) as RecyclerView
        // Only rows the RecyclerView has laid out as children are returned, which is why the lists
        // in these tests stay short.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rowName(row: View) = row.findViewById<TextView>(R.id.nameLabel).text.toString()

    /**
     * Starts 10 px inside the row's right edge at half its height and moves left in two steps,
     * then lifts. If the swipe layout intercepts on the first move, past the touch slop, the
     * second move is the one that drags the content panel.
     */
    private fun swipeLeft(row: View, by: Float) {
        val t = SystemClock.uptimeMillis()
        val x = row.width - 10f
        val y = row.height / 2f
        listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x - by / 2,
            MotionEvent.ACTION_MOVE to x - by, MotionEvent.ACTION_UP to x - by).forEach { (action, ex) ->
            val event = MotionEvent.obtain(t, t, action, ex, y, 0)
            row.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    private fun startedIntent(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Asserts the app wrapped the intent in a chooser and returns the intent inside EXTRA_INTENT.
     */
    private fun chosen(intent: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        return intent.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun morePageShowsBookmarkAndCheckInCountsDistanceUnitAndTrialDaysLeft() {
        app.bookmarkStore.bookmarks = listOf(room("a", day(0), "7:00"), room("b", day(1), "8:00"))
        app.checkInStore.checkIns = listOf(CheckIn(room("a", day(0), "7:00"), Date()))
        openMore()

        assertEquals("2", text(R.id.bookmarksField))
        assertEquals("1", text(R.id.attendanceField))
        assertEquals("Miles", text(R.id.distanceField))
        // Miles and a 30-day trial are what a fresh state shows when nothing has been set.
        assertEquals("Free trial: 30 days left", text(R.id.planField))
    }

    @Test
    fun bookmarksListTheDaysMeetingsByTimeSwipeDeleteRemovesOneAndBackReturnsToMore() {
        val early = room("z", day(0), "6:45")
        val late = room("a", day(0), "9:15")
        val other = room("m", day(1), "8:00")
        // Stored out of time order and across two days. The list for today must show only early
        // (6:45) then late (9:15).
        app.bookmarkStore.bookmarks = listOf(late, other, early)
        openMore()

        tap(R.id.bookmarksLabel)
        assertTrue(page() is BookmarksFragment)
        assertEquals(listOf("Meeting z", "Meeting a"), rows().map { rowName(it) })
        assertEquals(View.GONE, view(R.id.bookmarksNoResults).visibility)

        val row = rows()[0]
        val buttonWidth = row.findViewById<View>(R.id.buttonPanel).width
        assertTrue(buttonWidth > 0)
        // Swiping 20 px past the button width checks the clamp: the panel stops at exactly minus
        // that width.
        swipeLeft(row, buttonWidth + 20f)
        assertEquals(-buttonWidth.toFloat(), row.findViewById<View>(R.id.contentPanel).translationX)
        row.findViewById<View>(R.id.deleteButton).performClick()
        idle()
        // The store keeps its own order, minus the deleted room; the list's time sort does not
        // change it.
        assertEquals(listOf(late, other), app.bookmarkStore.bookmarks)
        assertEquals(listOf("Meeting a"), rows().map { rowName(it) })

        selectDayTab(1)
        assertEquals(listOf("Meeting m"), rows().map { rowName(it) })
        selectDayTab(2)
        assertTrue(rows().isEmpty())
        // No bookmark falls two days ahead, so the empty label shows.
        assertEquals(View.VISIBLE, view(R.id.bookmarksNoResults).visibility)

        tap(R.id.backButton)
        assertTrue(page() is MoreFragment)
        // Three bookmarks minus the one deleted leaves the count at 2.
        assertEquals("2", text(R.id.bookmarksField))
    }

    @Test
    fun attendanceListsCheckInsNewestFirstOrSaysNoneAndBackReturnsToMore() {
        openMore()
        tap(R.id.attendanceLabel)
        assertTrue(page() is CheckInFragment)
        assertEquals(View.VISIBLE, view(R.id.checkInsNoResults).visibility)
        tap(R.id.backButton)
        assertTrue(page() is MoreFragment)

        val older = Date(System.currentTimeMillis() - 3L * ONE_DAY)
        val newer = Date(System.currentTimeMillis() - ONE_DAY)
        // Stored oldest first; the page must reverse them by date.
        app.checkInStore.checkIns = listOf(CheckIn(room("a", day(0), "7:00"), older), CheckIn(room("b", day(0), "8:00"), newer))
        // The count field opens the same check-in page as the label does.
        tap(R.id.attendanceField)
        val list = view(R.id.listView) as ListView
        assertEquals(View.GONE, view(R.id.checkInsNoResults).visibility)
        assertEquals(listOf("${DATE_FORMAT.format(newer)}  Meeting b", "${DATE_FORMAT.format(older)}  Meeting a"),
            (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun choosingKilometersStoresItShowsItAndBookmarkRowsMeasureInKm() {
        app.bookmarkStore.bookmarks = listOf(room("a", day(0), "7:00"))
        openMore()

        tap(R.id.distanceField)
        val popup = ShadowListPopupWindow.getLatestListPopupWindow()
        assertTrue(popup.isShowing)
        // Item 1 of the popup is Kilometers, and choosing it closes the popup.
        popup.listView!!.performItemClick(null, 1, 1)
        idle()
        assertEquals(DistanceType.KILOMETERS, app.user.distanceType)
        assertEquals("Kilometers", text(R.id.distanceField))
        assertFalse(popup.isShowing)

        tap(R.id.bookmarksLabel)
        assertTrue(rows()[0].findViewById<TextView>(R.id.organizationField).text.endsWith("km"))
    }

    @Test
    fun inviteByEmailOrSmsFeedbackAndPrivacyStartTheirIntentsAndMissingSmsAppIsReported() {
        openMore()
        val body = activity.getString(R.string.invitefriends_body)

        tap(R.id.inviteLabel)
        var popup = shadowOf(activity.application).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.inviteFriendsEmailButton).performClick()
        val mail = chosen(startedIntent())
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(activity.getString(R.string.invitefriends_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(popup.isShowing)

        tap(R.id.feedbackLabel)
        val feedback = chosen(startedIntent())
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertEquals("mailto", feedback.data!!.scheme)
        assertArrayEquals(arrayOf("feedback@mail.example"), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL))

        tap(R.id.privacyLabel)
        val privacy = startedIntent()
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("http://app-site.example/privacypolicy.html", privacy.dataString)

        // From here startActivity throws for an intent no activity resolves, so the SMS invite has
        // no handler and the app shows the no-SMS toast.
        shadowOf(activity.application).checkActivities(true)
        tap(R.id.inviteLabel)
        popup = shadowOf(activity.application).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.inviteFriendsSmsButton).performClick()
        assertEquals(activity.getString(R.string.invitefriends_nosms), ShadowToast.getTextOfLatestToast())
        assertFalse(popup.isShowing)

        // Registers an activity that accepts SENDTO with the smsto scheme, so the SMS invite now
        // resolves. It is started directly, with no chooser.
        val smsApp = ComponentName("org.example.sms", "org.example.sms.Compose")
        shadowOf(activity.packageManager).addActivityIfNotPresent(smsApp)
        shadowOf(activity.packageManager).addIntentFilterForActivity(smsApp,
            IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("smsto") })
        tap(R.id.inviteLabel)
        shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(R.id.inviteFriendsSmsButton).performClick()
        val sms = startedIntent()
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto", sms.data!!.scheme)
        assertEquals(body, sms.getStringExtra("sms_body"))
    }

    @Test
    fun logScreenShowsTheLogMailsItAndDeleteClearsIt() {
        // Logged before the activity starts, so LogActivity must show it along with the fragment's
        // own "MoreFragment:Start" entry.
        app.log("hello from the test")
        openMore()

        tap(R.id.logLabel)
        val intent = startedIntent()
        assertEquals(LogActivity::class.java.name, intent.component!!.className)
        // Robolectric does not launch the started activity, so the test builds LogActivity from
        // the intent MoreFragment sent.
        val log = Robolectric.buildActivity(LogActivity::class.java, intent).setup().get()
        val content = log.findViewById<TextView>(R.id.logContent)
        assertTrue(content.text.contains("hello from the test"))
        assertTrue(content.text.contains("MoreFragment:Start"))

        log.findViewById<View>(R.id.fab).performClick()
        val mail = chosen(shadowOf(log).nextStartedActivity)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(app.log, mail.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(app.log.contains("hello from the test"))

        log.findViewById<View>(R.id.delete).performClick()
        // Delete empties both the app's log and the text already on screen.
        assertEquals("", app.log)
        assertEquals("", content.text.toString())
    }
}
