/*
 * Exercises the filter screen. Each switch, check box and popup picker writes to storage, and the
 * tests read the values back through new RoomFilter instances built from the activity. The title
 * counts settings that differ from their defaults, and the clear button is visible only while that
 * count is above zero. Distance options are listed in the user's unit but stored by position as 1,
 * 5, 10 or 20. The unit itself is kept on the shared user, not on the filter. Clear, close and
 * back are checked last, with a temporary RxBus subscriber collecting FilterUpdatedEvent.
 */
package com.teldarex

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.teldarex.event.FilterUpdatedEvent
import com.teldarex.model.DistanceType
import com.teldarex.model.RoomFilter
import com.teldarex.model.TimeOfDayType
import com.teldarex.ui.PopupDialog
import com.teldarex.ui.RoomFilterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowListPopupWindow

@RunWith(RobolectricTestRunner::class)
class RoomFilterScreenTest {

    private fun launch() = Robolectric.buildActivity(RoomFilterActivity::class.java).setup().get()

    private fun RoomFilterActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RoomFilterActivity.clearShown() = findViewById<View>(R.id.filterClearButton).visibility == View.VISIBLE

    /**
     * Opens the anchor's popup and collects every item label before clicking the given position.
     * Returning the labels lets a test check which options were offered.
     */
    private fun RoomFilterActivity.pick(anchor: Int, position: Int): List<String> {
        findViewById<View>(anchor).performClick()
        val popup = ShadowListPopupWindow.getLatestListPopupWindow() as PopupDialog
        val labels = (0 until popup.myAdapter.count).map { popup.itemAt(it).toString() }
        popup.performItemClick(position)
        return labels
    }

    @Test
    fun eachSwitchAndCheckBoxTappedIsStoredAndCountedInTheTitle() {
        val activity = launch()
        assertEquals("Filter", activity.text(R.id.titleLabel))
        assertFalse(activity.clearShown())

        // Pairs each control with the stored setting it should flip. Each tap raises the title
        // count by one, so each tap moves one setting away from its default, whether the control
        // turns on or off.
        val controls = listOf<Pair<Int, (RoomFilter) -> Boolean>>(
            R.id.filter_program_aa to { it.includeAA }, R.id.filter_program_na to { it.includeNA },
            R.id.filter_program_cma to { it.includeCMA }, R.id.filter_program_al to { it.includeAL },
            R.id.filter_location_inperson to { it.includeInPerson }, R.id.filter_location_remote to { it.includeRemote },
            R.id.filter_flag_womenstag to { it.womensStag }, R.id.filter_flag_menstag to { it.mensStag },
            R.id.filter_flag_bookstudy to { it.bookStudy }, R.id.filter_flag_stepstudy to { it.stepStudy },
            R.id.filter_flag_speaker to { it.speaker }, R.id.filter_flag_closed to { it.closed },
            R.id.filter_flag_lgtbq to { it.lgtbq }, R.id.filter_flag_young to { it.youngPeople },
            R.id.filter_flag_chips to { it.chips }, R.id.filter_flag_meditation to { it.meditation },
            R.id.filter_flag_spanish to { it.spanish }, R.id.filter_flag_wheelchair to { it.wheelchair })

        controls.forEachIndexed { i, (id, stored) ->
            val view = activity.findViewById<CompoundButton>(id)
            val before = view.isChecked
            view.performClick()
            // A new RoomFilter reads the saved value, which proves the tap stored the change and
            // did not just redraw the control.
            assertEquals("control $i", !before, stored(RoomFilter(activity)))
            assertEquals("Filter (${i + 1})", activity.text(R.id.titleLabel))
            assertTrue(activity.clearShown())
        }
    }

    @Test
    fun pickersStoreMilesDistanceUserUnitsAndTimeOfDay() {
        val activity = launch()
        assertEquals("5mi", activity.text(R.id.filter_dist))

        // Index 2 of the mile options is 10 mi, stored as 10 and counted as one changed setting.
        assertEquals(listOf("1 mi", "5 mi", "10 mi", "20 mi"), activity.pick(R.id.filter_dist, 2))
        assertEquals(10, RoomFilter(activity).maxDistance)
        assertEquals("10mi", activity.text(R.id.filter_dist))
        assertEquals("Filter (1)", activity.text(R.id.titleLabel))

        // Index 1 picks kilometres. The stored distance stays 10 and is now shown as 15km, the km
        // option at the same position.
        activity.pick(R.id.filter_units, 1)
        assertEquals(DistanceType.KILOMETERS, App.instance.user.distanceType)
        assertEquals("Kilometers", activity.text(R.id.filter_units))
        assertEquals("15km", activity.text(R.id.filter_dist))
        assertEquals(10, RoomFilter(activity).maxDistance)

        // The same position stores the same value in either unit: index 3 shows 30 km and stores
        // 20.
        assertEquals(listOf("1 km", "8 km", "15 km", "30 km"), activity.pick(R.id.filter_dist, 3))
        assertEquals(20, RoomFilter(activity).maxDistance)
        assertEquals("30km", activity.text(R.id.filter_dist))

        // Index 2 is evening. Together with the distance this gives two counted settings; the unit
        // change is not counted.
        activity.pick(R.id.filter_timeofday, 2)
        assertEquals(TimeOfDayType.EVENING, RoomFilter(activity).timeOfDay)
        assertEquals("Evening", activity.text(R.id.filter_timeofday))
        assertEquals("Filter (2)", activity.text(R.id.titleLabel))
    }

    @Test
    fun clearResetsAllButTheDayAndCloseOrBackPublishesFilterUpdatedAndFinishes() {
        // Five values are saved, but the title counts four because the day is not counted. Clear
        // then resets the other four and keeps Friday.
        RoomFilter(App.instance).apply {
            dayOfWeek = "Friday"; includeAA = false; wheelchair = true; maxDistance = 20; timeOfDay = TimeOfDayType.MORNING
        }
        val activity = launch()
        assertEquals("Filter (4)", activity.text(R.id.titleLabel))
        assertFalse(activity.findViewById<CompoundButton>(R.id.filter_program_aa).isChecked)

        activity.findViewById<View>(R.id.filterClearButton).performClick()
        val filter = RoomFilter(activity)
        assertTrue(filter.isDefault())
        assertEquals("Friday", filter.dayOfWeek)
        assertEquals("Filter", activity.text(R.id.titleLabel))
        assertFalse(activity.clearShown())
        assertTrue(activity.findViewById<CompoundButton>(R.id.filter_program_aa).isChecked)
        assertFalse(activity.findViewById<CompoundButton>(R.id.filter_flag_wheelchair).isChecked)
        assertEquals("5mi", activity.text(R.id.filter_dist))
        assertEquals("All day", activity.text(R.id.filter_timeofday))

        val events = mutableListOf<FilterUpdatedEvent>()
        // Subscribes before the taps so both events are caught. Disposing in finally keeps the
        // listener from outliving the test.
        val subscription = RxBus.listen(FilterUpdatedEvent::class.java).subscribe { events.add(it) }
        try {
            // Close publishes one event and finishes the screen. Back on a second instance does
            // the same, bringing the total to two.
            activity.findViewById<View>(R.id.filterCloseButton).performClick()
            assertEquals(1, events.size)
            assertTrue(activity.isFinishing)

            val other = launch()
            other.onBackPressed()
            assertEquals(2, events.size)
            assertTrue(other.isFinishing)
        } finally {
            subscription.dispose()
        }
    }
}
