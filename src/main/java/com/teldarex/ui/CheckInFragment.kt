/*
 * Builds the attendance list from checkInStore once, when the view is created, as one plain text
 * row per check-in in a ListView, and shows checkInsNoResults instead when the store holds none.
 * The back button publishes ShowPageEvent(Page.MORE), so the host switches pages.
 */
package com.teldarex.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.teldarex.App
import com.teldarex.DATE_FORMAT
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.Page
import com.teldarex.event.ShowPageEvent
import kotlinx.android.synthetic.main.fragment_checkins.view.*

/**
 * The check-ins, newest first, each with its date and meeting.
 */
class CheckInFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checkins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.backButton.setOnClickListener { RxBus.publish(ShowPageEvent(Page.MORE)) }
        // The store is read only here, so check-ins added while the page is open appear only when
        // it is opened again.
        val checkIns = App.instance.checkInStore.checkIns.sortedByDescending { it.date }
        // Each row is the DATE_FORMAT date, two spaces, then the room name; MorePageTest compares
        // these exact strings.
        view.listView.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1,
                checkIns.map { "${DATE_FORMAT.format(it.date)}  ${it.room.roomName}" })
        view.checkInsNoResults.visibility = if (checkIns.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {

        @JvmStatic
        fun newInstance() = CheckInFragment()
    }
}
