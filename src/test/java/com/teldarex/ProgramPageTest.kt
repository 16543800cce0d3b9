/*
 * Tests the three program pages, reached by navigation tab 2 and then inner tabs 0 to 2: today
 * items, inventory and resentments. Each page is a DragListView whose inner RecyclerView rows are
 * changed with the add, type, click and drag helpers. The asserts read the stores through
 * App.instance, so every edit is expected to be saved at once. settle runs the main looper 200 ms
 * forward, so posted and short delayed work is done before each check.
 */
package com.teldarex

import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.teldarex.model.InventoryItem
import com.teldarex.model.ResentmentItem
import com.teldarex.model.TodayItem
import com.teldarex.store.TodayItemStore
import com.teldarex.ui.MainActivity
import com.woxthebox.draglistview.DragListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProgramPageTest {

    @After
    fun tearDown() = closeActivities()

    private lateinit var activity: MainActivity

    /**
     * idleFor also runs tasks posted with short delays, which plain idle would leave queued.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun openProgram(page: Int = 0) {
        activity = open(MainActivity::class.java)
        activity.findViewById<TabLayout>(R.id.navigation).getTabAt(2)!!.select()
        settle()
        if (page != 0) {
            activity.findViewById<TabLayout>(R.id.tabs).getTabAt(page)!!.select()
            settle()
        }
    }

    /**
     * The test relies on the RecyclerView being the DragListView's first child.
     */
    private val list get() = activity.findViewById<DragListView>(R.id.dragList).getChildAt(0) as RecyclerView

    /**
     * Throws for a row not laid out, since findViewHolderForAdapterPosition then returns null.
     */
    private fun row(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private val navigationVisibility get() = activity.findViewById<View>(R.id.navigation).visibility

    private val badge get() = activity.findViewById<TextView>(R.id.programBadge)

    private fun add() {
        activity.findViewById<View>(R.id.addButton).performClick()
        settle()
    }

    /**
     * Focuses the row's field, sets the text, then moves focus to focusHack so the field loses it.
     * The asserts after this expect the text to be in the store by then.
     */
    private fun type(position: Int, text: String) {
        val field = row(position).findViewById<EditText>(R.id.text)
        if (!field.hasFocus()) field.requestFocus()
        field.setText(text)
        row(position).findViewById<View>(R.id.focusHack).requestFocus()
    }

    private fun addTexts(vararg texts: String) = texts.forEach {
        add()
        // A new row is added at the end, at itemCount - 1.
        type(list.adapter!!.itemCount - 1, it)
    }

    private fun click(position: Int, id: Int) {
        row(position).findViewById<View>(id).performClick()
        settle()
    }

    /**
     * The move is one row height per position, so drag(0, 1) moves the handle one row down. All
     * events share one timestamp and x = 10.
     */
    private fun drag(from: Int, to: Int) {
        val handle = row(from).findViewById<View>(R.id.dragHandle)
        val dy = (to - from) * row(from).height.toFloat()
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy).forEach {
            handle.dispatchTouchEvent(MotionEvent.obtain(time, time, it.first, 10f, 10f + it.second, 0))
        }
        settle()
    }

    @Test
    fun todayItemsAreAddedTypedCheckedDeletedAndReorderedInTheStoreWithTheBadgeCountingUncheckedOnes() {
        openProgram()
        // With no items the badge is hidden; it shows the number of unchecked today items.
        assertEquals(View.GONE, badge.visibility)

        addTexts("Call sponsor", "Read", "Meeting")
        assertEquals(listOf("Call sponsor", "Read", "Meeting"), App.instance.todayItemStore.items.map { it.text })
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("3", badge.text.toString())

        click(1, R.id.checkbox)
        assertEquals(listOf(false, true, false), App.instance.todayItemStore.items.map { it.complete })
        assertEquals("2", badge.text.toString())

        click(0, R.id.deleteButton)
        assertEquals(listOf("Read", "Meeting"), App.instance.todayItemStore.items.map { it.text })
        assertEquals("1", badge.text.toString())

        // Dragging the first row one place down swaps the two, and the store follows.
        drag(0, 1)
        assertEquals(listOf("Meeting", "Read"), App.instance.todayItemStore.items.map { it.text })

        click(0, R.id.checkbox)
        assertEquals(View.GONE, badge.visibility)
        assertEquals(listOf(true, true), App.instance.todayItemStore.items.map { it.complete })
    }

    @Test
    fun todayItemsCheckedOnAnotherDayOpenUncheckedButStayCheckedTheSameDay() {
        val store = App.instance.todayItemStore
        // This first read runs the day check, so lastTodayReset already holds today's value before
        // it is saved below.
        store.items.size
        val today = App.instance.state.lastTodayReset
        store.items = listOf(TodayItem("Pray", true, Date()), TodayItem("Walk", true, Date()))
        // A new store reads the same cache, and on the same day the checked items stay checked.
        assertEquals(listOf(true, true), TodayItemStore().items.map { it.complete })

        // Any value other than today makes the next read uncheck every item and write today back,
        // which the last assert checks.
        App.instance.state.lastTodayReset = today - 1
        openProgram()
        assertEquals("2", badge.text.toString())
        assertFalse(row(0).findViewById<CheckBox>(R.id.checkbox).isChecked)
        assertEquals(listOf(false, false), TodayItemStore().items.map { it.complete })
        assertEquals(today, App.instance.state.lastTodayReset)
    }

    @Test
    fun inventoryItemsAreAddedEditedDeletedAndReorderedInTheStore() {
        openProgram(page = 1)
        addTexts("Fear", "Pride", "Anger")
        assertEquals(listOf("Fear", "Pride", "Anger"), App.instance.inventoryItemStore.items.map { it.text })

        click(1, R.id.deleteButton)
        assertEquals(listOf("Fear", "Anger"), App.instance.inventoryItemStore.items.map { it.text })

        drag(0, 1)
        assertEquals(listOf("Anger", "Fear"), App.instance.inventoryItemStore.items.map { it.text })

        type(1, "Fear of people")
        assertEquals(listOf("Anger", "Fear of people"), App.instance.inventoryItemStore.items.map { it.text })
    }

    @Test
    fun resentmentsAreAddedEditedCountedDeletedAndReorderedInTheStore() {
        openProgram(page = 2)
        addTexts("Boss", "Landlord", "Brother")
        // Re-reads the store on each call, so every assert sees the saved counts.
        val counts = { App.instance.resentmentItemStore.items.map { it.count } }
        assertEquals(listOf("Boss", "Landlord", "Brother"), App.instance.resentmentItemStore.items.map { it.text })
        assertEquals(listOf(1, 1, 1), counts())

        // Two ups take Landlord from 1 to 3, and one down leaves 2. Three more downs show 1, so
        // the count does not go below 1.
        repeat(2) { click(1, R.id.rockerUpButton) }
        assertEquals("3", row(1).findViewById<TextView>(R.id.countLabel).text.toString())
        click(1, R.id.rockerDownButton)
        assertEquals(listOf(1, 2, 1), counts())
        repeat(3) { click(1, R.id.rockerDownButton) }
        assertEquals("1", row(1).findViewById<TextView>(R.id.countLabel).text.toString())
        click(2, R.id.rockerUpButton)
        assertEquals(listOf(1, 1, 2), counts())

        click(0, R.id.deleteButton)
        drag(0, 1)
        type(1, "My landlord")
        assertEquals(listOf("Brother", "My landlord"), App.instance.resentmentItemStore.items.map { it.text })
        // Counts travel with their rows: after Boss is deleted and the rows are swapped, Brother
        // keeps 2 and the landlord row keeps 1.
        assertEquals(listOf(2, 1), counts())
    }

    @Test
    fun tabBarHidesWhileARowIsEditedOnEachProgramPageAndShowsAgainAfter() {
        // More rows than the screen holds, so each added row starts below it
        App.instance.todayItemStore.items = List(20) { TodayItem("Today $it", false, Date(it + 1L)) }
        App.instance.inventoryItemStore.items = List(20) { InventoryItem("Fear $it", Date(it + 1L)) }
        App.instance.resentmentItemStore.items = List(20) { ResentmentItem("Boss $it", 1, Date(it + 1L)) }
        openProgram()
        for (page in 0..2) {
            activity.findViewById<TabLayout>(R.id.tabs).getTabAt(page)!!.select()
            settle()
            add()
            // Row 20 is the newly added 21st row; its field takes focus and the navigation bar
            // hides.
            assertTrue(row(20).findViewById<EditText>(R.id.text).hasFocus())
            assertEquals(View.GONE, navigationVisibility)
            // Moving focus off the field ends editing, and the bar shows again.
            row(20).findViewById<View>(R.id.focusHack).requestFocus()
            assertEquals(View.VISIBLE, navigationVisibility)
        }
    }
}
