/*
 * Shows the stored resentment items in a drag-and-drop list and keeps the app-wide store in step
 * with it. The adapter starts from a copy of the store's items; a finished drag writes the
 * adapter's reordered list back, and the add button appends a new item to both the store and the
 * adapter at the same end position. After adding, it scrolls to the new row and, on a later pass
 * of the main loop, focuses the row's text field and raises the soft keyboard.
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
import com.teldarex.model.ResentmentItem
import com.woxthebox.draglistview.DragListView

import kotlinx.android.synthetic.main.fragment_resentment.view.*

import java.util.Date

class ResentmentFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_resentment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The anonymous layout manager reports that vertical scrolling is possible in every state.
        requireView().dragList.setLayoutManager(object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        })
        // toMutableList hands the adapter its own list, so the adapter and the store hold separate
        // lists until a listener writes one back.
        requireView().dragList.setAdapter(ResentmentItemAdapter(App.instance.resentmentItemStore.items.toMutableList()), false)
        requireView().dragList.setCanDragHorizontally(false)
        requireView().dragList.setDragListListener(object : DragListView.DragListListener {

            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
            }

            override fun onItemDragStarted(position: Int) {
            }

            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {

                // By the time the drag ends the adapter's list already reflects the move, so
                // storing it whole saves the new order; the cast assumes the adapter holds only
                // ResentmentItem values.
                App.instance.resentmentItemStore.items = requireView().dragList.adapter.itemList as List<ResentmentItem>

            }

        })

        requireView().addButton.setOnClickListener {
            // Starts with empty text and count 1; its Date is also what the adapter uses as the
            // row's unique id.
            val newItem = ResentmentItem("", 1, Date())
            val items = App.instance.resentmentItemStore.items.toMutableList()
            items.add(newItem)
            App.instance.resentmentItemStore.items = items

            // Read before addItem, so it is the index just past the last row, e.g. three rows give
            // position 3 for the new fourth row.
            val position = requireView().dragList.adapter.itemCount
            requireView().dragList.adapter.addItem(position, newItem)
            requireView().dragList.recyclerView.scrollToPosition(position)

            // Focus the newly added row's text field once the list has laid it out
            Handler().post {
                val row = requireView().dragList.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
                row.findViewById<EditText>(R.id.text).requestFocus()
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        }
    }


    override fun onResume() {
        super.onResume()

        // Runs on every resume, so each return to this screen logs the page event again.
        val amplitude = Amplitude.getInstance()
        amplitude.logEvent("Resentments Page")
    }

    companion object {
        /**
         * Creates a new instance of this fragment with an empty arguments bundle.
         *
         * @return A new instance of fragment ResentmentFragment.
         */
        @JvmStatic
        fun newInstance() =
            ResentmentFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
