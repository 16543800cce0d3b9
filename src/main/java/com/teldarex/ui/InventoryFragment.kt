/*
 * Shows the stored inventory items in a vertically draggable list and lets the user add new ones.
 * The adapter starts from a mutable copy of the store's items. After a drag, the adapter's
 * reordered list is assigned back to the store. A tap on the add button appends a blank,
 * timestamped item to both the store and the adapter, then scrolls to the new row, focuses it and
 * opens the soft keyboard. Each resume logs an analytics event.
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
import com.teldarex.model.InventoryItem
import com.woxthebox.draglistview.DragListView
import kotlinx.android.synthetic.main.fragment_inventory.view.*
import java.util.Date

class InventoryFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inventory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.dragList.setLayoutManager(object: LinearLayoutManager(activity) {
            override fun canScrollVertically() = true
        })

        this.view!!.dragList.setAdapter(InventoryItemAdapter(App.instance.inventoryItemStore.items.toMutableList()), false)
        this.view!!.dragList.setCanDragHorizontally(false)
        this.view!!.dragList.setDragListListener(object : DragListView.DragListListener {
            override fun onItemDragStarted(position: Int) {

            }

            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {

            }

            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                // A drag can end while the activity is finishing; in that case the new order is
                // not saved.
                if (activity == null || activity!!.isFinishing()) return
                // The adapter's list already reflects the move, so storing it keeps the saved
                // order the same as the shown order.
                App.instance.inventoryItemStore.items =
                        this@InventoryFragment.view!!.dragList.adapter.itemList as List<InventoryItem>

            }
        })
        this.view!!.addButton.setOnClickListener {
            val itemToAdd = InventoryItem("", Date())
            // The store's list is copied, extended and reassigned as a whole rather than edited in
            // place.
            val newItemList = App.instance.inventoryItemStore.items.toMutableList()
            newItemList.add(itemToAdd)
            App.instance.inventoryItemStore.items = newItemList
            // Passing itemCount as the position appends at the end, and the list scrolls there.
            val position = this.view!!.dragList.adapter.itemCount
            this.view!!.dragList.adapter.addItem(position, itemToAdd)
            this.view!!.dragList.recyclerView.scrollToPosition(position)
            // Posting defers the lookup to a later main-thread message, after the scroll has had a
            // chance to lay out and bind the new row.
            Handler().post {
                // Takes the row at the new position, focuses its text field, and then opens the
                // keyboard.
                val row = this.view!!.dragList.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
                row.findViewById<EditText>(R.id.text).requestFocus()
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(
                    InputMethodManager.SHOW_IMPLICIT,
                    0
                ) // show keyboard
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("Inventory Page")
    }
    companion object {

        @JvmStatic
        fun newInstance() =
            InventoryFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
