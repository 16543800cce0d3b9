/*
 * Drives the meeting detail screen under Robolectric. It opens the screen for rooms built in code
 * and checks the text, colours, buttons and map pin it shows, and the intents it starts for
 * joining, calling and directions. Reminder tests send the screen's calendar writes to an
 * in-memory CalendarProvider registered under the calendar authority, then read the recorded
 * ContentValues and deleted URIs. Each click helper idles the main looper afterwards, so any work
 * the screen posted has run before the assertions. Bookmark and check-in tests assert on the app's
 * shared stores.
 */
package com.teldarex

import android.Manifest
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.teldarex.model.DistanceType
import com.teldarex.model.Room
import com.teldarex.ui.RoomDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoomDetailTest {

    /**
     * Fake calendar backend. Its query returns two calendars, id 3 (not primary) and then id 7
     * (primary). The reminder test expects id 7, so the screen has to pick the primary calendar
     * rather than the first row.
     */
    class CalendarProvider : ContentProvider() {
        /**
         * Holds every inserted event in order; reminderStart reads the last one because it inserts
         * several times into the same provider.
         */
        val inserts = mutableListOf<ContentValues>()
        val deletes = mutableListOf<Uri>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY)).apply {
                addRow(arrayOf(3, 0)); addRow(arrayOf(7, 1))
            }
        /**
         * Returns an event URI whose id is the insert count, so the first event gets id 1, the id
         * the undo test expects to see deleted.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            inserts += values!!
            return ContentUris.withAppendedId(uri, inserts.size.toLong())
        }
        /**
         * Records the URI and reports one row removed, whatever the selection.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int { deletes += uri; return 1 }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Starts from epoch zero so that only the hour and minute are set. For example, time(19) gives
     * a 19:00 start, shown as "Monday, 7:00 PM".
     */
    private fun time(hourOfDay: Int): Date = Calendar.getInstance().apply {
        timeInMillis = 0; set(Calendar.HOUR_OF_DAY, hourOfDay); set(Calendar.MINUTE, 0)
    }.time

    /**
     * The defaults describe an AA meeting on Monday at 19:00 in Pasadena, at 34.1, -118.0. In this
     * helper isNA is always the opposite of aa.
     */
    private fun room(id: String = "r1", day: String = "Monday", aa: Boolean = true, address1: String = "12 Oak Street",
                     address2: String = "Hall B", zipcode: String = "90001", city: String = "Pasadena",
                     suspended: Boolean = false, startHour: Int = 19) =
        Room(id, "Serenity Group", day, LatLng(34.1, -118.0), aa, !aa, false, false, time(startHour), address1, address2,
            zipcode, city, "CA", false, false, true, false, false, false, false, false, false, false, true, false, suspended)

    /**
     * Zipcode "VIRTUAL" marks the room as remote. address1 is then shown as the link and city as
     * the notes, as the address assertion below checks.
     */
    private fun webRoom() = room(address1 = "https://meet.example/j/42", address2 = "", zipcode = "VIRTUAL", city = "Bring coffee")

    /**
     * setup() runs create, start and resume; idling the main looper then runs anything the screen
     * posted during startup.
     */
    private fun open(room: Room): RoomDetailActivity {
        val activity = Robolectric.buildActivity(RoomDetailActivity::class.java, RoomDetailActivity.newIntent(app, room)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun RoomDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun RoomDetailActivity.visibility(id: Int) = findViewById<View>(id).visibility
    private fun RoomDetailActivity.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * The snackbar's action button is searched from the window's decorView, not from the
     * activity's content view.
     */
    private fun RoomDetailActivity.undo() {
        window.decorView.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Adds an activity with a VIEW filter for the given scheme so that intents using that scheme
     * resolve; before this call nothing handles them.
     */
    private fun registerActivity(component: ComponentName, scheme: String) {
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme)
        })
    }

    /**
     * Grants both calendar permissions so the screen can write without asking. It then registers
     * the fake under the authority that CalendarContract URIs use.
     */
    private fun calendarProvider(): CalendarProvider {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        return Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
    }

    /**
     * The int is a Calendar day number (1 is Sunday), converted to the room's day name. The start
     * hour is 7, and the returned Calendar holds the DTSTART of the newest insert.
     */
    private fun reminderStart(provider: CalendarProvider, day: Int): Calendar {
        open(room(id = "day$day", day = day.getDayOfWeek(), startHour = 7)).click(R.id.reminderButton)
        return Calendar.getInstance().apply { timeInMillis = provider.inserts.last().getAsLong(CalendarContract.Events.DTSTART) }
    }

    private fun daysFromToday(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DATE, offset) }

    /**
     * Compares year, day of year and hour, and ignores minutes. A start that falls in the next
     * month or year still matches.
     */
    private fun assertStart(expectedDay: Calendar, hourOfDay: Int, actual: Calendar) = assertEquals(
        listOf(expectedDay.get(Calendar.YEAR), expectedDay.get(Calendar.DAY_OF_YEAR), hourOfDay),
        listOf(actual.get(Calendar.YEAR), actual.get(Calendar.DAY_OF_YEAR), actual.get(Calendar.HOUR_OF_DAY)))

    @Test
    fun inPersonRoomShowsItsDetailsDistanceInUserUnitsAndOnePin() {
        // With the default miles setting, 6.9mi here and 11.1km below are the same distance (6.9 ×
        // 1.609 ≈ 11.1), since both rooms share one location.
        val miles = open(room())
        assertEquals("Monday, 7:00 PM", miles.text(R.id.titleField))
        assertEquals("Serenity Group", miles.text(R.id.nameField))
        assertEquals("AA", miles.text(R.id.organizationField))
        assertEquals(ContextCompat.getColor(app, R.color.aa), miles.findViewById<TextView>(R.id.organizationField).currentTextColor)
        // address1 is shown upper-cased; the next field joins address2, city and state with
        // spaces.
        assertEquals("12 OAK STREET", miles.text(R.id.locationField))
        assertEquals("Hall B Pasadena CA", miles.text(R.id.addressField))
        assertEquals("6.9mi", miles.text(R.id.distanceField))
        assertEquals("Speaker, Closed", miles.text(R.id.attributesField))
        assertEquals(View.GONE, miles.visibility(R.id.warningLabel))
        // The map view holds exactly one child, an image, for the single room's pin.
        val map = miles.supportFragmentManager.findFragmentById(R.id.mapFragment)!!.view as ViewGroup
        assertEquals(1, map.childCount)
        assertTrue(map.getChildAt(0) is ImageView)

        // Changes the shared user setting, so screens opened later in this test show kilometres.
        App.instance.user.distanceType = DistanceType.KILOMETERS
        // aa = false makes this an NA room, and suspended makes the warning label visible; it
        // stayed gone for the first room.
        val km = open(room(aa = false, suspended = true))
        assertEquals("11.1km", km.text(R.id.distanceField))
        assertEquals("NA", km.text(R.id.organizationField))
        assertEquals(ContextCompat.getColor(app, R.color.na), km.findViewById<TextView>(R.id.organizationField).currentTextColor)
        assertEquals(View.VISIBLE, km.visibility(R.id.warningLabel))
    }

    @Test
    fun virtualRoomsShowLinkAndNotesAndJoinOpensLinkOrCallDialsNumber() {
        val web = open(webRoom())
        assertEquals("https://meet.example/j/42\n\nNotes: Bring coffee", web.text(R.id.addressField))
        assertEquals(View.VISIBLE, web.visibility(R.id.joinButton))
        assertEquals(View.GONE, web.visibility(R.id.callButton))
        // INVISIBLE, unlike GONE, keeps the directions button's space in the layout.
        assertEquals(View.INVISIBLE, web.visibility(R.id.getDirectionsButton))

        // With no activity for https, clicking join starts nothing. Once a browser is registered,
        // the same click sends a VIEW intent carrying the link.
        web.click(R.id.joinButton)
        assertNull(shadowOf(web).nextStartedActivity)
        registerActivity(ComponentName("com.example.browser", "com.example.browser.Browser"), "https")
        web.click(R.id.joinButton)
        val join = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, join.action)
        assertEquals(Uri.parse("https://meet.example/j/42"), join.data)

        // An empty address1 with a number in address2 makes a phone room: call shows, join hides,
        // and a tap dials a tel: URI built from address2.
        val phone = open(room(address1 = "", address2 = "555-0100", zipcode = "VIRTUAL", city = ""))
        assertEquals(View.VISIBLE, phone.visibility(R.id.callButton))
        assertEquals(View.GONE, phone.visibility(R.id.joinButton))
        phone.click(R.id.callButton)
        assertEquals(Uri.parse("tel:555-0100"), shadowOf(phone).nextStartedActivity.data)
    }

    @Test
    fun directionsOpenMapsNavigationOrSayNoMapsAppIsAvailable() {
        // With activity checking on, starting an intent that nothing resolves fails. The screen
        // must handle the missing maps app, here by showing the error toast and starting nothing.
        shadowOf(app).checkActivities(true)
        val activity = open(room())
        activity.click(R.id.getDirectionsButton)
        assertEquals(app.getString(R.string.err_maps_not_available), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        registerActivity(ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"), "google.navigation")
        activity.click(R.id.getDirectionsButton)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The navigation URI carries the room's latitude and longitude, and the intent is pinned
        // to the maps package.
        assertEquals(Uri.parse("google.navigation:q=34.1,-118.0"), intent.data)
        assertEquals("com.google.android.apps.maps", intent.`package`)
    }

    @Test
    fun reminderAsksForCalendarPermissionThenAddsWeeklyEventToPrimaryCalendarWithUndo() {
        // A meeting two days ahead avoids the same-day case, so the event should start on exactly
        // that date.
        val meetingDay = daysFromToday(2)
        val activity = open(room(day = meetingDay.get(Calendar.DAY_OF_WEEK).getDayOfWeek()))
        // Without calendar permission, the first tap only requests it. Nothing is inserted until
        // the permission result arrives.
        activity.click(R.id.reminderButton)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.toSet().containsAll(listOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)))

        // The fake is registered, and permissions granted, before the result is delivered. The
        // insert triggered by that result therefore reaches the fake.
        val provider = calendarProvider()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
        val event = provider.inserts.single()
        val start = Calendar.getInstance().apply { timeInMillis = event.getAsLong(CalendarContract.Events.DTSTART) }
        assertStart(meetingDay, 19, start)
        assertEquals(0, start.get(Calendar.MINUTE))
        // 7 is the primary calendar in the fake's rows; 3 comes first but is not primary.
        assertEquals(7L, event.getAsLong(CalendarContract.Events.CALENDAR_ID))
        // The event recurs weekly, lasts one hour and starts at the meeting's 19:00.
        assertEquals("FREQ=WEEKLY", event.getAsString(CalendarContract.Events.RRULE))
        assertEquals("+P1H", event.getAsString(CalendarContract.Events.DURATION))
        assertTrue(event.getAsString(CalendarContract.Events.TITLE).contains("Serenity Group"))

        activity.undo()
        // Undo deletes the Events URI carrying the id the fake returned for the first insert.
        assertEquals(listOf(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 1)), provider.deletes)
    }

    @Test
    fun reminderGoesToTheNextMeetingDayCountingTodayAndWrappingToNextWeek() {
        val provider = calendarProvider()
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        // Calendar day numbers run 1 to 7, so (today + 5) % 7 + 1 is yesterday. For example,
        // Tuesday 3 gives 8 % 7 + 1 = 2, Monday, six days ahead. Today's own day starts today
        // whatever the clock says. today % 7 + 1 is tomorrow, wrapping Saturday 7 to Sunday 1.
        assertStart(daysFromToday(6), 7, reminderStart(provider, (today + 5) % 7 + 1))
        assertStart(daysFromToday(0), 7, reminderStart(provider, today))
        assertStart(daysFromToday(1), 7, reminderStart(provider, today % 7 + 1))
    }

    @Test
    fun bookmarkAddsTheRoomOnceAndUndoRemovesIt() {
        val activity = open(room())
        // The second tap must not add a duplicate; only one entry for r1 remains.
        activity.click(R.id.bookmarkButton)
        activity.click(R.id.bookmarkButton)
        assertEquals(listOf("r1"), App.instance.bookmarkStore.bookmarks.map { it.id })

        // The snackbar undo removes the bookmark the tap added.
        activity.undo()
        assertEquals(emptyList<Room>(), App.instance.bookmarkStore.bookmarks)
    }

    @Test
    fun checkInStoresThePickedDateForTheRoomAndUndoRemovesIt() {
        val activity = open(room())
        activity.click(R.id.checkinButton)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The stored check-in must carry the picked date rather than today's, so year, month and
        // day are compared.
        dialog.updateDate(2024, Calendar.MARCH, 15)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val checkIn = App.instance.checkInStore.checkIns.single()
        assertEquals("r1", checkIn.room.id)
        val date = Calendar.getInstance().apply { time = checkIn.date }
        assertEquals(listOf(2024, Calendar.MARCH, 15), listOf(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)))

        // Undo removes the check-in and leaves the store empty.
        activity.undo()
        assertTrue(App.instance.checkInStore.checkIns.isEmpty())
    }
}
