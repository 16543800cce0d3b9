/*
 * Checks that the bookmark and check-in stores save lists that a newly built store reads back,
 * that they still read older Parcel files, and that model equality lets sets drop duplicates.
 * Rooms are compared through summary(), a list of chosen fields, rather than as whole objects.
 * writeLegacy writes Parcel.writeList bytes into the files cache folder under the name a store
 * reads.
 */
package com.teldarex

import android.os.Parcel
import com.google.android.gms.maps.model.LatLng
import com.teldarex.model.CheckIn
import com.teldarex.model.InventoryItem
import com.teldarex.model.ResentmentItem
import com.teldarex.model.Room
import com.teldarex.model.TodayItem
import com.teldarex.store.BookmarkStore
import com.teldarex.store.CheckInStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StorePersistenceTest {

    /**
     * Epoch zero with the hour set to 19 in the default time zone, giving a fixed start time that
     * must survive the round trip.
     */
    private val start: Date = Calendar.getInstance().apply { timeInMillis = 0; set(Calendar.HOUR_OF_DAY, 19) }.time

    private fun room(id: String) =
        Room(id, "Room $id", "Monday", LatLng(34.1, -118.0), true, false, false, false, start, "12 Oak Street", "Hall B",
            "90001", "Pasadena", "CA", false, false, true, false, false, false, false, false, false, false, true, false, false)

    /**
     * Only these fields are compared, so round trips are checked on them and not on full Room
     * equality.
     */
    private fun Room.summary() = listOf(id, roomName, dayOfWeek, location, startTime, address1, isAA, isSpeaker, isClosed)

    private fun writeLegacy(name: String, list: List<Any>) {
        val parcel = Parcel.obtain()
        parcel.writeList(list)
        // mkdirs creates the cache folder if needed before the marshalled bytes are written.
        File(App.instance.filesDir, "cache").apply { mkdirs() }.resolve(name).writeBytes(parcel.marshall())
        parcel.recycle()
    }

    @Test
    fun bookmarksSavedByOneStoreAreReadByTheStoreOfANewApp() {
        App.instance.bookmarkStore.bookmarks = listOf(room("a"), room("b"))
        // A new BookmarkStore must read what the App's store saved, in the same order.
        assertEquals(listOf(room("a").summary(), room("b").summary()), BookmarkStore().bookmarks.map { it.summary() })
    }

    @Test
    fun checkInsSavedByOneStoreAreReadByTheStoreOfANewApp() {
        val date = Date(1_700_000_000_000L)
        App.instance.checkInStore.checkIns = listOf(CheckIn(room("a"), date))
        // single() also requires that exactly one check-in comes back.
        val read = CheckInStore().checkIns.single()
        assertEquals(room("a").summary(), read.room.summary())
        assertEquals(date, read.date)
    }

    @Test
    fun storesWithoutJsonCacheReadTheLegacyParcelFiles() {
        val date = Date(1_700_000_000_000L)
        writeLegacy("bookmarkList", listOf(room("a")))
        writeLegacy("checkinList", listOf(CheckIn(room("b"), date)))
        assertEquals(listOf(room("a").summary()), BookmarkStore().bookmarks.map { it.summary() })
        // Check-ins are compared whole here, so this also relies on CheckIn equality.
        assertEquals(listOf(CheckIn(room("b"), date)), CheckInStore().checkIns)
    }

    @Test
    fun equalModelsHashAlikeSoASetKeepsOne() {
        val date = Date(1_700_000_000_000L)
        assertEquals(1, setOf(room("a"), room("a")).size)
        assertEquals(1, setOf(CheckIn(room("a"), date), CheckIn(room("a"), Date(date.time))).size)
        // Items that differ only in flag, count or date still collapse to one, so equality and
        // hashing ignore those fields.
        assertEquals(1, setOf(TodayItem("Pray", true, date), TodayItem("Pray", false, Date())).size)
        assertEquals(1, setOf(InventoryItem("Fear", date), InventoryItem("Fear", Date())).size)
        assertEquals(1, setOf(ResentmentItem("Boss", 3, date), ResentmentItem("Boss", 1, Date())).size)
    }
}
