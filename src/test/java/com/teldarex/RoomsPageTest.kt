/*
 * Drives the rooms tab of MainActivity. The location comes from a simulated GPS fix, a saved
 * place, the denied-permission default or a place search, and the tab lists and pins that day's
 * meetings from the test server. Before each test the server is started and Wednesday is stored as
 * the day; @After tears down any activity the test built. Helpers wait for the room store to stop
 * refreshing and the spinner to disappear before reading the list adapter or the map's child
 * views. Later tests cover search-here, the list/map toggle, pin cards, the plan screen and a
 * location with no rooms.
 */
package com.teldarex

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.teldarex.model.Room
import com.teldarex.model.RoomFilter
import com.teldarex.model.RoomMarker
import com.teldarex.model.SubscriptionType
import com.teldarex.ui.MainActivity
import com.teldarex.ui.PlanFragment
import com.teldarex.ui.RoomAdapter
import com.teldarex.ui.RoomDetailActivity
import com.teldarex.ui.RoomsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoomsPageTest {

    private val app get() = App.instance
    /**
     * Null until a test opens the activity, so closeActivity only tears down an activity that
     * exists.
     */
    private var controller: ActivityController<MainActivity>? = null
    private val activity get() = controller!!.get()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * The meeting ids expected on Wednesday around the default place and the device fix used
     * below, in listed order.
     */
    private val wednesdayNearHome = listOf("m05", "m06", "m07")

    @Before
    fun startServerOnWednesday() {
        // Touches the shared server so it exists before the activity requests rooms.
        TestServer.server
        RoomFilter(app).dayOfWeek = "Wednesday"
    }

    @After
    fun closeActivity() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun openRooms(): RoomsFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Tab 1 of the bottom navigation puts the rooms fragment in the container; the cast below
        // checks this.
        activity.findViewById<TabLayout>(R.id.navigation).getTabAt(1)!!.select()
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.container) as RoomsFragment
    }

    private fun openRoomsAt(location: LatLng): RoomsFragment {
        // Stores the location first, so the fragment searches there instead of waiting for a fix.
        app.state.location = location
        return openRooms().also { waitForRooms(it) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits both for the store to stop refreshing and for the fragment to hide its spinner, so the
     * list reflects the finished search.
     */
    private fun waitForRooms(rooms: RoomsFragment) =
        idleUntil { !app.roomStore.isRefreshing && rooms.v<View>(R.id.progressBar).visibility == View.GONE }

    private fun <T : View> RoomsFragment.v(id: Int): T = view!!.findViewById(id)

    private fun RoomsFragment.listed(): List<String> =
        (v<RecyclerView>(R.id.listView).adapter as RoomAdapter).items.map { it.id }

    private fun RoomsFragment.mapView(): ViewGroup =
        childFragmentManager.findFragmentById(R.id.mapFragment)!!.view as ViewGroup

    /**
     * Keeps only map children whose tag is a Marker tagged with a RoomMarker, so other map views
     * are not counted as pins.
     */
    private fun RoomsFragment.pins(): List<View> = mapView().let { map ->
        (0 until map.childCount).map { map.getChildAt(it) }.filter { (it.tag as? Marker)?.tag is RoomMarker }
    }

    /**
     * The map arrives through a callback. Idling the looper delivers it before returning, and !!
     * fails the test if it never came.
     */
    private fun RoomsFragment.map(): GoogleMap {
        var map: GoogleMap? = null
        (childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).getMapAsync { map = it }
        idle()
        return map!!
    }

    private fun RoomsFragment.selectDay(position: Int) {
        v<TabLayout>(R.id.tabs).getTabAt(position)!!.select()
        idle()
    }

    /**
     * Measures and lays out the list at 480 by 800 so it binds rows; before layout there is no
     * view holder for the position.
     */
    private fun RoomsFragment.searchRow(position: Int): View {
        val list = v<RecyclerView>(R.id.searchList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun grantDeviceLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /**
     * Sends one GPS fix through the shadow location manager, then idles so the listeners run.
     */
    private fun deliverFix(lat: Double, lng: Double) {
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
        })
        idle()
    }

    @Test
    fun deviceFixListsTheDaysMeetingsInReachByStartTimeWithOnePinPerPlace() {
        grantDeviceLocation()
        val rooms = openRooms()
        // The fix arrives after the fragment has opened and becomes the search location.
        deliverFix(34.001, -118.001)
        waitForRooms(rooms)

        assertEquals(LatLng(34.001, -118.001), app.state.location)
        // Tab 3 is Wednesday, since tabs 2 and 4 select Tuesday and Thursday in a later test.
        assertEquals(3, rooms.v<TabLayout>(R.id.tabs).selectedTabPosition)
        assertEquals(wednesdayNearHome, rooms.listed())
        val pins = rooms.pins()
        // Three meetings but two pins: two of the meetings share one place and one marker,
        // described by a meeting name.
        assertEquals(2, pins.size)
        val shared = pins.single { ((it.tag as Marker).tag as RoomMarker).rooms.size == 2 }
        assertEquals("Rush Street Big Book Study", shared.contentDescription)
        assertEquals(View.GONE, rooms.v<View>(R.id.roomsNoResults).visibility)
    }

    @Test
    fun deniedPermissionFallsBackToTheDefaultPlaceAndSaysSo() {
        // Android lists no provider to an app without location permission.
        for (provider in locationManager.allProviders) shadowOf(locationManager).setProviderEnabled(provider, false)
        // With no provider enabled, the fragment asks for fine location. Denying it falls back to
        // the default place, with its name and a toast, and the default place still lists the
        // Wednesday meetings.
        val rooms = openRooms()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        waitForRooms(rooms)

        assertTrue(app.state.locationSet)
        assertEquals(INITIAL_DEFAULT_LAT_LNG, app.state.location)
        assertEquals(app.getString(R.string.default_location_name), app.state.locationName)
        assertEquals(app.getString(R.string.message_could_not_find_location), ShadowToast.getTextOfLatestToast())
        assertEquals(wednesdayNearHome, rooms.listed())
    }

    @Test
    fun dayTabsChangeTheListedDayAndAnEmptyDayShowsNoResults() {
        // Tab positions 2 and 4 store Tuesday and Thursday as the day. Thursday has no meetings
        // here, so the no-results view shows until another day is picked.
        val rooms = openRoomsAt(LatLng(34.0362, -117.9912))
        assertEquals(wednesdayNearHome, rooms.listed())

        rooms.selectDay(2)
        assertEquals("Tuesday", RoomFilter(app).dayOfWeek)
        assertEquals(listOf("m13", "m04"), rooms.listed())

        rooms.selectDay(4)
        assertEquals("Thursday", RoomFilter(app).dayOfWeek)
        assertEquals(emptyList<String>(), rooms.listed())
        assertEquals(View.VISIBLE, rooms.v<View>(R.id.roomsNoResults).visibility)

        rooms.selectDay(2)
        assertEquals(View.GONE, rooms.v<View>(R.id.roomsNoResults).visibility)
    }

    @Test
    fun placeSearchMovesToTheChosenPlaceAndCurrentLocationRowUsesTheDevice() {
        grantDeviceLocation()
        val rooms = openRoomsAt(INITIAL_DEFAULT_LAT_LNG)
        val field = rooms.v<EditText>(R.id.searchBarField)
        // Focus opens the search panel and hides the bottom navigation until a place is chosen.
        field.requestFocus()
        idle()
        assertEquals(View.VISIBLE, rooms.v<View>(R.id.searchPanel).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.navigation).visibility)

        field.setText("whit")
        idle()
        // Row 0 is the current-location entry; place matches for the typed text follow it.
        assertEquals(app.getString(R.string.place_list_current_location),
            rooms.searchRow(0).findViewById<TextView>(R.id.nameField).text.toString())
        val whittier = rooms.searchRow(1)
        assertEquals("Whittier, CA", whittier.findViewById<TextView>(R.id.nameField).text.toString())

        // Records the request count before the pick. Choosing Whittier must send a new search
        // whose body carries the place's latitude.
        val requests = TestServer.server.requests()
        whittier.performClick()
        idle()
        waitForRooms(rooms)
        assertEquals(LatLng(33.9792, -118.0328), app.state.location)
        assertTrue(TestServer.server.requests() > requests)
        assertTrue(TestServer.server.lastRequestBody().contains("33.9792"))
        assertEquals(View.GONE, rooms.v<View>(R.id.searchPanel).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.navigation).visibility)
        assertEquals("Whittier, CA", field.text.toString())
        // The panel closes, the field keeps the place name, and no meetings are found around
        // Whittier.
        assertEquals(View.VISIBLE, rooms.v<View>(R.id.roomsNoResults).visibility)

        // A place whose lookup fails falls back to the device location, as the first row does
        field.requestFocus()
        idle()
        field.setText("whit")
        idle()
        // Row 1 again, but its placeId is replaced with one the place lookup cannot resolve.
        val gone = rooms.searchRow(1)
        (rooms.v<RecyclerView>(R.id.searchList).getChildViewHolder(gone) as RoomsFragment.PlaceListViewHolder).placeId = "place-gone"
        gone.performClick()
        idle()
        // After the failed lookup, the field shows the current-location label.
        assertEquals(app.getString(R.string.place_list_current_location), field.text.toString())

        field.requestFocus()
        idle()
        // Picking the current-location row waits for a device fix, and the fix below becomes the
        // search location.
        rooms.searchRow(0).performClick()
        deliverFix(34.001, -118.001)
        waitForRooms(rooms)
        assertEquals(LatLng(34.001, -118.001), app.state.location)
        assertEquals(wednesdayNearHome, rooms.listed())
    }

    @Test
    fun lastKnownLocationIsTheDevicesFixAndLeavesTheSavedPlace() {
        grantDeviceLocation()
        // The fix is delivered before the saved place changes. getLastKnownLocation must still
        // report the fix and leave state.location as it was set.
        deliverFix(34.001, -118.001)
        app.state.location = LatLng(33.9792, -118.0328)
        assertEquals(34.001, getLastKnownLocation(app)!!.latitude, 0.0)
        assertEquals(LatLng(33.9792, -118.0328), app.state.location)
    }

    @Test
    fun searchHereAppearsAfterTheUserMovesTheMapAndSearchesAtItsCentre() {
        val rooms = openRoomsAt(INITIAL_DEFAULT_LAT_LNG)
        val map = rooms.map()
        val searchHere = rooms.v<View>(R.id.searchHereButton)
        // The first camera move, even after two seconds of idling, leaves the button hidden; only
        // the later move shows it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(34.2, -118.2), 12f))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, searchHere.visibility)

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(34.05, -118.05), 13f))
        assertEquals(View.VISIBLE, searchHere.visibility)

        // Search-here uses the camera centre as the location and hides the button once the search
        // is done. Only two of the three Wednesday meetings lie near that centre.
        searchHere.performClick()
        assertEquals(LatLng(34.05, -118.05), app.state.location)
        waitForRooms(rooms)
        assertEquals(listOf("m06", "m07"), rooms.listed())
        assertEquals(View.GONE, searchHere.visibility)
    }

    @Test
    fun toggleSwapsListAndMapAndAPinShowsCardsThatBookmarkAndOpenTheRoom() {
        val rooms = openRoomsAt(INITIAL_DEFAULT_LAT_LNG)
        val list = rooms.v<View>(R.id.listView)
        val toggle = rooms.v<ImageView>(R.id.roomsViewToggle)
        // Map mode makes the list INVISIBLE and shows the list icon; a second tap restores the
        // list and the map icon.
        toggle.performClick()
        assertEquals(View.INVISIBLE, list.visibility)
        assertEquals(R.drawable.ic_list, shadowOf(toggle.drawable).createdFromResId)
        toggle.performClick()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(R.drawable.ic_map, shadowOf(toggle.drawable).createdFromResId)

        // Tapping the shared pin opens a pager with one card per meeting at that place, two here.
        rooms.pins().single { it.contentDescription == "Rush Street Big Book Study" }.performClick()
        idle()
        val pager = rooms.v<ViewPager>(R.id.roomPager)
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(2, pager.adapter!!.count)
        val card = (0 until pager.childCount).map { pager.getChildAt(it) }.single {
            it.findViewById<TextView>(R.id.nameField).text == "Rush Street Big Book Study"
        }

        // The card's action button bookmarks its meeting, and the snackbar undo removes the
        // bookmark.
        card.findViewById<View>(R.id.actionButton).performClick()
        idle()
        assertEquals(listOf("m06"), app.bookmarkStore.bookmarks.map { it.id })
        activity.findViewById<View>(R.id.snackbar_action).performClick()
        assertEquals(emptyList<Room>(), app.bookmarkStore.bookmarks)

        // See more opens the detail screen with the Room passed under the "ROOM" extra.
        card.findViewById<View>(R.id.seeMoreButton).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RoomDetailActivity::class.java.name, started.component!!.className)
        assertEquals("m06", started.getParcelableExtra<Room>("ROOM")!!.id)
    }

    @Test
    fun anExpiredTrialWithoutAPlanShowsThePlanInsteadOfRooms() {
        app.state.location = INITIAL_DEFAULT_LAT_LNG
        // With the first launch 31 days ago and no subscription, the rooms tab shows the plan
        // fragment instead of rooms.
        app.state.firstLaunch = System.currentTimeMillis() - 31L * ONE_DAY
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = activity.findViewById<TabLayout>(R.id.navigation).getTabAt(1)!!
        tab.select()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is PlanFragment)

        // With a monthly subscription, selecting the tab again shows the rooms fragment.
        app.state.subscriptionType = SubscriptionType.MONTHLY
        tab.select()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is RoomsFragment)
    }

    @Test
    fun aFailedSearchEndsTheSpinnerAndShowsNoResults() {
        // A latitude outside the ±90 range. The search must still end, hiding the spinner, and the
        // empty state must show.
        app.state.location = LatLng(95.0, 0.0)
        val rooms = openRooms()
        waitForRooms(rooms)

        assertEquals(emptyList<String>(), rooms.listed())
        assertEquals(View.VISIBLE, rooms.v<View>(R.id.roomsNoResults).visibility)
    }
}
