/*
 * Checks RoomFilter.accept and Room.from against rooms parsed from RoomResponse values built in
 * code, then checks RoomStore's caching against the test server. Each test starts with a stored
 * filter set to Monday, which matches the default room day, so only the rule under test decides.
 * Rooms differ only in the few fields a test passes; feature keys in the yes set get the flag
 * value, and all other feature fields are "NO". The store test uses the server's request count and
 * the cached file's age to tell cache reads from fetches.
 */
package com.teldarex

import com.google.android.gms.maps.model.LatLng
import com.teldarex.model.DistanceType
import com.teldarex.model.Room
import com.teldarex.model.RoomFilter
import com.teldarex.model.TimeOfDayType
import com.teldarex.service.RoomResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RoomRulesTest {

    private lateinit var filter: RoomFilter

    /**
     * Runs before each test. Setting fields on the filter stores them, and the store test relies
     * on this when it changes the day.
     */
    @Before
    fun monday() {
        filter = RoomFilter(App.instance)
        filter.dayOfWeek = "Monday"
    }

    private fun response(org: String = "AA", day: String = "Monday", time: String = "19:30", name: String = "Group",
                         address1: String = "1 Main St", zipcode: String = "90601", lat: Double = 34.01,
                         lng: Double = -118.0, yes: Set<String> = emptySet(), flag: String = "YES"): RoomResponse {
        // Keys in yes get the flag value, "YES" by default; the case test passes "yes" instead.
        fun f(key: String) = if (key in yes) flag else "NO"
        // Arguments are positional. Zipcode "VIRTUAL" marks a remote room, and the id combines org
        // and time, so rooms at different times get different ids.
        return RoomResponse(0, f("closed"), f("young"), f("trans"), "City", f("gay"), zipcode, lat.toString(),
            f("speaker"), time, f("book"), day, f("meditation"), address1, f("spanish"), "Room 2", f("female"),
            f("male"), f("step"), f("wheelchair"), f("lesbian"), "0", f("chip"), "USA", lng.toString(), name, 0,
            "id-$org-$time", "CA", org, "NO")
    }

    private fun room(org: String = "AA", day: String = "Monday", time: String = "19:30", zipcode: String = "90601",
                     lat: Double = 34.01, yes: Set<String> = emptySet()) =
        Room.from(response(org = org, day = day, time = time, zipcode = zipcode, lat = lat, yes = yes))

    @Test
    fun acceptNeedsAnIncludedFellowshipAndTheChosenDay() {
        val orgs = listOf("AA", "NA", "CMA", "AL")
        for (only in orgs) {
            // Exactly one fellowship is included at a time, and a room passes only when its own
            // fellowship is the included one.
            filter.includeAA = only == "AA"; filter.includeNA = only == "NA"
            filter.includeCMA = only == "CMA"; filter.includeAL = only == "AL"
            for (org in orgs) assertEquals("$only filter, $org room", org == only, filter.accept(room(org)))
        }
        filter.includeAA = false; filter.includeNA = true
        // A room listing "AA NA" passes when either of its fellowships is included.
        assertTrue(filter.accept(room("AA NA")))
        // The day must match: an NA room on Tuesday is rejected while the filter is set to Monday.
        assertFalse(filter.accept(room("NA", day = "Tuesday")))
    }

    @Test
    fun eachFeatureFlagOnRequiresThatFeature() {
        // With two flags on, a room needs both features; a room with only one of them is rejected.
        filter.speaker = true
        filter.wheelchair = true
        assertFalse(filter.accept(room()))
        assertFalse(filter.accept(room(yes = setOf("speaker"))))
        assertFalse(filter.accept(room(yes = setOf("wheelchair"))))
        assertTrue(filter.accept(room(yes = setOf("speaker", "wheelchair"))))
    }

    @Test
    fun timeOfDaySplitsAtAfternoonAndEveningAndRoomsWithoutTimePass() {
        // Before 11:59 is morning, 11:59 through 16:59 is afternoon, and 17:00 on is evening.
        // "00:30" is parsed as 12:30 (see the parsing test), so it lands in the afternoon.
        val times = listOf("11:58", "11:59", "16:59", "17:00", "00:30")
        val expected = mapOf(
            TimeOfDayType.MORNING to listOf("11:58"),
            TimeOfDayType.AFTERNOON to listOf("11:59", "16:59", "00:30"),
            TimeOfDayType.EVENING to listOf("17:00"),
            TimeOfDayType.ALL to times)
        // A copy of a normal room with a null startTime and every feature false. It passes under
        // each time-of-day setting.
        val untimed = room().let {
            Room(it.id, it.roomName, it.dayOfWeek, it.location, it.isAA, it.isNA, it.isCMA, it.isAL, null,
                it.address1, it.address2, it.zipcode, it.city, it.state, false, false, false, false, false, false,
                false, false, false, false, false, false, false)
        }
        for ((timeOfDay, kept) in expected) {
            filter.timeOfDay = timeOfDay
            assertEquals(timeOfDay.name, kept, times.filter { filter.accept(room(time = it)) })
            assertTrue(filter.accept(untimed))
        }
    }

    @Test
    fun remoteRoomsFollowIncludeRemoteAndIgnoreDistanceWhileInPersonFollowIncludeInPerson() {
        // Zipcode VIRTUAL makes this room remote. At latitude 37.75 it lies far beyond 1 mile yet
        // still passes, so remote rooms skip the distance check.
        val remoteFarAway = room(zipcode = "VIRTUAL", lat = 37.75)
        val inPerson = room()
        filter.maxDistance = 1
        assertTrue(filter.accept(remoteFarAway))
        filter.includeInPerson = false
        assertTrue(filter.accept(remoteFarAway))
        assertFalse(filter.accept(inPerson))
        filter.includeInPerson = true
        filter.includeRemote = false
        assertFalse(filter.accept(remoteFarAway))
        assertTrue(filter.accept(inPerson))
    }

    @Test
    fun maxDistanceIsReadInTheUsersUnits() {
        // About 111.2 km per degree of latitude puts these rooms roughly 7 km and 3 km north of
        // latitude 34.0. In miles, 5 (about 8 km) keeps the 7 km room and 1 (about 1.6 km) drops
        // the 3 km room. In kilometres, 5 drops the 7 km room and keeps the 3 km one.
        val sevenKmNorth = room(lat = 34.0 + 7.0 / 111.2)
        val threeKmNorth = room(lat = 34.0 + 3.0 / 111.2)
        filter.maxDistance = 5
        assertTrue(filter.accept(sevenKmNorth))
        filter.maxDistance = 1
        assertFalse(filter.accept(threeKmNorth))

        App.instance.user.distanceType = DistanceType.KILOMETERS
        filter.maxDistance = 5
        assertFalse(filter.accept(sevenKmNorth))
        assertTrue(filter.accept(threeKmNorth))
    }

    @Test
    fun roomFromParsesTimesNamesOrganizationsAndFlags() {
        // Hour 00 comes back as 12, so "00:30" gives 12:30, while "07:00" stays at 7:00.
        assertEquals(listOf(7, 0), room(time = "07:00").startTime!!.let { listOf(it.hours, it.minutes) })
        assertEquals(listOf(12, 30), room(time = "00:30").startTime!!.let { listOf(it.hours, it.minutes) })
        // An unparsable time falls back to the current time, checked to within five seconds.
        assertTrue(Math.abs(room(time = "late").startTime!!.time - Date().time) < 5_000)

        // An unnamed in-person room takes address1 as its name and clears address1. A virtual room
        // keeps the empty name and its link.
        val unnamed = Room.from(response(name = "", address1 = "12 Oak St"))
        assertEquals(listOf("12 Oak St", ""), listOf(unnamed.roomName, unnamed.address1))
        val virtual = Room.from(response(name = "", address1 = "https://meet.example/x", zipcode = "VIRTUAL"))
        assertEquals(listOf("", "https://meet.example/x"), listOf(virtual.roomName, virtual.address1))
        val named = Room.from(response(name = "Early Birds", address1 = "1 Elm St"))
        assertEquals(listOf("Early Birds", "1 Elm St"), listOf(named.roomName, named.address1))

        val orgs = { r: Room -> listOf(r.isAA, r.isNA, r.isCMA, r.isAL) }
        assertEquals(listOf(true, true, false, false), orgs(room("AA NA")))
        assertEquals(listOf(false, false, true, false), orgs(room("CMA")))
        assertEquals(listOf(false, false, false, true), orgs(room("AL")))

        // Any one of lesbian, gay or trans sets isLGTBQ.
        for (key in listOf("lesbian", "gay", "trans")) assertTrue(key, room(yes = setOf(key)).isLGTBQ)
        assertFalse(room().isLGTBQ)
        assertTrue(room(yes = setOf("speaker")).isSpeaker)
        // Flags match only the upper-case "YES"; "yes" leaves speaker off.
        assertFalse(Room.from(response(yes = setOf("speaker"), flag = "yes")).isSpeaker)
    }

    @Test
    fun roomStoreCachesFetchedMeetingsForTheTtlAndFetchesAgainWhenStaleOrMoved() {
        val server = TestServer.server
        val store = App.instance.roomStore
        filter.dayOfWeek = "Tuesday"
        // Records how many requests the server has already served, so the fetches below can be
        // checked by difference.
        val before = server.requests()

        // The first read returns nothing and starts a fetch. When the fetch ends, the Tuesday
        // rooms arrive from one request.
        assertTrue(store.rooms.isEmpty())
        assertTrue(store.isRefreshing)
        idleUntil { !store.isRefreshing }
        assertEquals(listOf("m13", "m04"), store.rooms.map { it.id })
        assertFalse(store.isRefreshing)
        assertEquals(before + 1, server.requests())

        // Backdating the cached room file past ROOM_CACHE_TTL makes the next read empty again and
        // triggers a second request.
        File(App.instance.filesDir, "cache/roomList_1").setLastModified(System.currentTimeMillis() - ROOM_CACHE_TTL - 1_000)
        assertTrue(store.rooms.isEmpty())
        idleUntil { !store.isRefreshing }
        assertEquals(listOf("m13", "m04"), store.rooms.map { it.id })
        assertEquals(before + 2, server.requests())

        // A different day at the same location is answered at once, without waiting. Moving the
        // location starts a refresh that returns the new area's rooms.
        filter.dayOfWeek = "Thursday"
        assertEquals(listOf("m08"), store.rooms.map { it.id })
        App.instance.state.location = LatLng(37.7525, -122.4186)
        assertTrue(store.isRefreshing)
        idleUntil { !store.isRefreshing }
        assertEquals(listOf("m16"), store.rooms.map { it.id })
    }
}
