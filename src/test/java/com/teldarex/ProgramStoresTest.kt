/*
 * Writes a two-item list into each of the app's three shared stores, then builds new store
 * instances and checks that they return the same entries in the same order, including each today
 * item's completion flag and each resentment item's count.
 */
package com.teldarex

import com.teldarex.model.InventoryItem
import com.teldarex.model.ResentmentItem
import com.teldarex.model.TodayItem
import com.teldarex.store.InventoryItemStore
import com.teldarex.store.ResentmentItemStore
import com.teldarex.store.TodayItemStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProgramStoresTest {

    @Test
    fun newStoresReadBackTheItemsWrittenToTheCacheFiles() {
        App.instance.todayItemStore.items.size
        App.instance.todayItemStore.items = listOf(TodayItem("Pray", true, Date()), TodayItem("Walk", false, Date()))
        App.instance.inventoryItemStore.items = listOf(InventoryItem("Fear", Date()), InventoryItem("Pride", Date()))
        App.instance.resentmentItemStore.items = listOf(ResentmentItem("Boss", 3, Date()), ResentmentItem("Rent", 1, Date()))

        // These are new store objects, so the values must come from what the assignments above
        // stored, not from the objects that were written to.
        assertEquals(listOf("Pray" to true, "Walk" to false), TodayItemStore().items.map { it.text to it.complete })
        assertEquals(listOf("Fear", "Pride"), InventoryItemStore().items.map { it.text })
        assertEquals(listOf("Boss" to 3, "Rent" to 1), ResentmentItemStore().items.map { it.text to it.count })
    }
}
