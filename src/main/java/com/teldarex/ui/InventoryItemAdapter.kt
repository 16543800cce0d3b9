/*
 * Shows editable, draggable inventory rows backed by the drag list's item list, and writes that
 * list back to App.instance.inventoryItemStore whenever a row is deleted or its text field loses
 * focus. Each ViewHolder wires its text field, buttons and focus so that leaving the field commits
 * the edit, toggles a cancel button and publishes a TabVisibilityEvent that hides the tabs while
 * editing. Row ids come from each item's date, so they stay stable while the text changes.
 */
package com.teldarex.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.teldarex.App
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.TabVisibilityEvent
import com.teldarex.model.InventoryItem
import com.teldarex.store.EditTextImeBackListener
import com.teldarex.store.KeyboardEditText
import com.woxthebox.draglistview.DragItemAdapter

class InventoryItemAdapter(list: List<InventoryItem>) : DragItemAdapter<InventoryItem, InventoryItemAdapter.ViewHolder>() {

    init {
        setItemList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_inventory_item, parent, false) as ViewGroup
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val text = itemList[position].text
        holder.text.setText(text)
        // Puts the bound model item on the row view, so the view alone is enough to find its item.
        holder.itemView.tag = itemList[position]
    }

    override fun getUniqueItemId(position: Int): Long {
        val item = itemList[position]
        // The creation time in millis is the id, so editing the text keeps it.
        return item.date.time
    }

    /**
     * Dragging is bound to the view with id dragHandle inside the row.
     */
    inner class ViewHolder(itemView: ViewGroup) : DragItemAdapter.ViewHolder(itemView, R.id.dragHandle, false) {
        /**
         * Exists only to take focus away from the text field, which fires the focus listener below
         * and so commits the edit.
         */
        var focusHack: EditText
        var text: KeyboardEditText

        init {
            focusHack = itemView.findViewById(R.id.focusHack)
            text = itemView.findViewById(R.id.text)
            // Dismissing the keyboard moves focus away from the text field
            text.setOnEditTextImeBackListener(object : EditTextImeBackListener {
                override fun onImeBack(ctrl: KeyboardEditText, text: String) {
                    focusHack.requestFocus()
                }
            })
            val cancelButton = itemView.findViewById<ImageView>(R.id.cancelButton)
            // Hidden until the text field gains focus; the focus listener shows and hides it.
            cancelButton.visibility = View.INVISIBLE
            // Cancel does the same as delete: it removes the row.
            cancelButton.setOnClickListener { delete() }
            itemView.findViewById<ImageView>(R.id.deleteButton).setOnClickListener { delete() }
            // Gaining focus hides the tab bar (TabVisibilityEvent with false); losing it saves the
            // text and shows the tab bar again.
            text.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                cancelButton.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                if (!hasFocus) commitText()
                RxBus.publish(TabVisibilityEvent(!hasFocus))
            }
        }

        override fun onItemClicked(view: View) {}

        override fun onItemLongClicked(view: View): Boolean {
            // Returning true consumes the long click, so it causes no further action.
            return true
        }

        fun delete() {
            // Removes at the holder's current position, then assigns the whole list to the store
            // so it matches the screen.
            removeItem(adapterPosition)
            App.instance.inventoryItemStore.items = itemList
        }

        fun commitText() {
            // adapterPosition is -1 once the holder is no longer bound, for example when delete
            // removed the row and the field then lost focus, so nothing is written for a row that
            // is gone.
            if (adapterPosition >= 0) {
                itemList[adapterPosition].text = text.text.toString()
                App.instance.inventoryItemStore.items = itemList
            }
        }
    }
}
