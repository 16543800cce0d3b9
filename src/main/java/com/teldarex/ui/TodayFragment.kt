/*
 * Shows the store's today items in a vertical list that can be reordered by dragging, and lets the
 * user append new items. The app-wide todayItemStore is the shared state: the adapter starts from
 * its own mutable copy of the store's items, and each change here assigns a whole list back to the
 * store instead of editing the store's list. The add button updates the store, then the adapter,
 * scrolls to the new row, focuses its text field after a short delay and publishes the new list on
 * RxBus. Tearing down the view hides the keyboard, and each resume logs a page view.
 */
package com.teldarex.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.amplitude.api.Amplitude
import com.teldarex.App
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.TodayItemsUpdatedEvent
import com.teldarex.hideKeyboard
import com.teldarex.model.TodayItem
import com.woxthebox.draglistview.DragListView
import kotlinx.android.synthetic.main.fragment_today.*
import java.util.Date

class TodayFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_today, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Vertical scrolling is reported as allowed regardless of what the base layout manager
        // would decide.
        dragList.setLayoutManager(object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        })
        // The adapter holds a separate copy, so drags and additions change that copy until it is
        // assigned back to the store.
        dragList.setAdapter(TodayItemAdapter(App.instance.todayItemStore.items.toMutableList()), false)
        dragList.setCanDragHorizontally(false)
        dragList.setDragListListener(object : DragListView.DragListListener {
            override fun onItemDragStarted(position: Int) {

            }

            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {

            }

            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                // By the time a drop ends, the adapter's list is already in the new order, so it
                // becomes the store's list as is.
                App.instance.todayItemStore.items = dragList.adapter.itemList as List<TodayItem>
            }
        })
        addButton.setOnClickListener {
            // A new item has empty text, is not complete and carries the current time, which
            // TodayItemAdapter also uses as the row's unique id.
            val item = TodayItem("", false, Date())
            val modified = App.instance.todayItemStore.items.toMutableList()
            modified.add(item)
            App.instance.todayItemStore.items = modified
            // Position is read before addItem, so it is the old count and the index of the
            // appended row. For example, 3 existing rows give position 3.
            val position = dragList.adapter.itemCount
            dragList.adapter.addItem(position, item)
            dragList.recyclerView.scrollToPosition(position)
            // Once the new row is laid out, focus its text field and bring up the keyboard
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    // The new item went at the end, and the list scrolled to its row.
                    val row = dragList.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
                    val tv = row.findViewById<EditText>(R.id.text)
                    tv.requestFocus()
                    // SHOW_FORCED makes the keyboard appear even though focus was set from code
                    // rather than by a tap.
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                }
            }, 50)
            // Published after the store update, so subscribers get the same list the store now
            // holds.
            fireTodayItemsUpdated(modified)
        }
    }

    fun fireTodayItemsUpdated(items: List<TodayItem>) {
        RxBus.publish(TodayItemsUpdatedEvent(items))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any keyboard left open by editing a row, so it does not stay up after this view
        // is gone.
        activity?.let { hideKeyboard(it) }
    }

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("Today Page")
    }

    companion object {

        @JvmStatic
        fun newInstance(): TodayFragment {
            val fragment = TodayFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
