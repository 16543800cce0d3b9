/*
 * Shows bookmarked rooms for one weekday at a time, picked through tabs that open on today's
 * weekday. A tab choice maps the tab index to a weekday name, filters the bookmark store by it and
 * rebuilds the list adapter. Deleting a row writes the shortened list back to the store and
 * rebuilds the same day. The back button publishes a bus event asking for the more page, and each
 * resume logs an analytics event.
 */
package com.teldarex.ui

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amplitude.api.Amplitude
import com.teldarex.App
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.Page
import com.teldarex.event.ShowPageEvent
import com.teldarex.model.Room
import kotlinx.android.synthetic.main.fragment_bookmarks.view.*
import java.util.Date

class BookmarksFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookmarks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.listView.layoutManager = LinearLayoutManager(context)
        this.view!!.backButton.setOnClickListener { RxBus.publish(ShowPageEvent(Page.MORE)) }
        this.view!!.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
                // Tab callbacks can arrive after the fragment has lost its context; the adapter
                // cannot be built without one, so the event is dropped.
                if (context == null) return
                selectDay(p0?.position)
            }
            override fun onTabSelected(p0: TabLayout.Tab?) {
                if (context == null) return
                selectDay(p0?.position)
            }
            override fun onTabUnselected(p0: TabLayout.Tab?) { }
        })
        // Date.day is the local weekday with Sunday as 0, in the same order as the tabs, so on a
        // Wednesday tab 3 is selected and loads Wednesday.
        this.view!!.tabs.getTabAt(Date().day)?.select()
    }

    private fun selectDay(index: Int?) {
        val day = when(index) {
            0 -> "Sunday"
            1 -> "Monday"
            2 -> "Tuesday"
            3 -> "Wednesday"
            4 -> "Thursday"
            5 -> "Friday"
            6 -> "Saturday"
            else -> ""
        }
        selectDay(day)
    }

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("Bookmarks Page")
    }

    private fun selectDay(day: String) {
        // Rows are ordered by start time, with ties broken by room name, and the adapter is
        // replaced wholesale on each call.
        val roomsToShow = App.instance.bookmarkStore.bookmarks.filter {
            it.dayOfWeek == day
        }
        view!!.listView.adapter =
            RoomAdapter(
                roomsToShow.sortedWith(compareBy<Room>({ it.startTime }, { it.roomName })),
                context!!,
                true,
                object : RoomAdapterListener {
                    override fun onDelete(room: Room) {
                        // The filter drops every bookmark equal to the deleted room, and the same
                        // day is then redrawn from the updated store.
                        App.instance.bookmarkStore.bookmarks = App.instance.bookmarkStore.bookmarks
                            .filter { it != room }
                        selectDay(day)
                    }
                }
            )

        if (roomsToShow.size > 0)
            view!!.bookmarksNoResults.visibility = View.GONE
        else view!!.bookmarksNoResults.visibility = View.VISIBLE
    }

    companion object {

        @JvmStatic
        fun newInstance() =
            BookmarksFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
