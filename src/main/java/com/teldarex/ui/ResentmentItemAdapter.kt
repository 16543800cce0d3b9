/*
 * Binds each resentment item to a row with editable text, a count with up and down buttons, and
 * delete controls, for use in a DragListView. Every count change, delete or committed text edit
 * first changes the adapter's item list in place and then assigns that list to the app's store.
 * Text is committed only when its field loses focus, and pressing back on the keyboard moves focus
 * to a second field in the row to bring that about. Focus changes on the text field also publish a
 * TabVisibilityEvent on the RxBus.
 */
package com.teldarex.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.teldarex.App
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.TabVisibilityEvent
import com.teldarex.model.ResentmentItem
import com.teldarex.store.EditTextImeBackListener
import com.teldarex.store.KeyboardEditText
import com.woxthebox.draglistview.DragItemAdapter

class ResentmentItemAdapter(list: List<ResentmentItem>) : DragItemAdapter<ResentmentItem, ResentmentItemAdapter.ViewHolder>() {

    init {
        // Adopts the given list as the backing list; the fragment passes in a copy of the store's
        // items.
        setItemList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_resentment_item, parent, false)
        return ViewHolder(view as ViewGroup)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val text = mItemList[position].text
        holder.text.setText(text)
        holder.itemView.tag = mItemList[position]
        holder.countLabel.text = mItemList[position].count.toString()
    }

    /**
     * The id is the creation time in millis, so editing the text keeps the id.
     */
    override fun getUniqueItemId(position: Int): Long {
        val item = mItemList[position]
        return item.date.time
    }

    /**
     * R.id.dragHandle names the view inside the row that is used to drag it.
     */
    inner class ViewHolder(itemView: ViewGroup) : DragItemAdapter.ViewHolder(itemView, R.id.dragHandle, false) {
        var countLabel: TextView
        var focusHack: EditText
        var text: KeyboardEditText

        init {
            countLabel = itemView.findViewById(R.id.countLabel)
            focusHack = itemView.findViewById(R.id.focusHack)
            text = itemView.findViewById(R.id.text)
            text.setOnEditTextImeBackListener(object : EditTextImeBackListener{
                override fun onImeBack(ctrl: KeyboardEditText, text: String) {
                    // Moving focus off the text field fires its focus listener below, which
                    // commits the typed text.
                    focusHack.requestFocus()
                }
            })

            val cancel = itemView.findViewById<ImageView>(R.id.cancelButton)
            // The cancel button starts hidden and is shown only while the text field has focus;
            // tapping it deletes the row, just as the delete button does.
            cancel.visibility = View.INVISIBLE
            cancel.setOnClickListener { delete() }
            itemView.findViewById<ImageView>(R.id.rockerUpButton).setOnClickListener { adjustCount(1) }
            itemView.findViewById<ImageView>(R.id.rockerDownButton).setOnClickListener { adjustCount(-1) }
            itemView.findViewById<ImageView>(R.id.deleteButton).setOnClickListener { delete() }

            text.onFocusChangeListener = object: View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    cancel.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                    if (!hasFocus) {
                        commitText()
                    }
                    // Publishes false when the field gains focus and true when it loses it.
                    RxBus.publish(TabVisibilityEvent(!hasFocus))
                }
            }
        }

        private fun adjustCount(delta: Int) {
            // adapterPosition is -1 once the row is being removed
            if (adapterPosition < 0) return
            mItemList[adapterPosition].count += delta
            // Counts never drop below 1: a count of 1 with delta -1 becomes 0 and is then reset to
            // 1.
            if (mItemList[adapterPosition].count < 1) {
                mItemList[adapterPosition].count = 1
            }
            countLabel.text = mItemList[adapterPosition].count.toString()
            // Passes the adapter's own list, already changed in place above, to the store.
            App.instance.resentmentItemStore.items = mItemList

        }

        private fun delete() {
            if (adapterPosition < 0) return
            // removeItem takes the item out of the adapter's list before that list is stored.
            removeItem(adapterPosition)
            App.instance.resentmentItemStore.items = mItemList
        }

        private fun commitText() {
            // Skips the write when the row no longer has a position, matching the guards in
            // adjustCount and delete.
            if (adapterPosition >= 0) {
                mItemList[adapterPosition].text = text.text.toString()
                App.instance.resentmentItemStore.items = mItemList
            }

        }

        override fun onItemClicked(view: View) {
        }

        override fun onItemLongClicked(view: View): Boolean {
            // Returns true, reporting the long click as handled.
            return true
        }
    }
}
