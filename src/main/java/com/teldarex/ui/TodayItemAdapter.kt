/*
 * Binds TodayItem objects to draggable rows that have a checkbox, an editable text field and
 * delete and cancel buttons, and keeps the adapter's itemList and the app-wide store in step.
 * Toggling completion, losing focus on the text or deleting a row changes or shrinks itemList and
 * then assigns that same list to the store. Toggles and deletes also publish a
 * TodayItemsUpdatedEvent. Focus on a row's text field shows its cancel button and publishes a
 * TabVisibilityEvent with the opposite of the focus state.
 */
package com.teldarex.ui

import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.teldarex.App
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.TabVisibilityEvent
import com.teldarex.event.TodayItemsUpdatedEvent
import com.teldarex.model.TodayItem
import com.teldarex.store.EditTextImeBackListener
import com.teldarex.store.KeyboardEditText
import com.woxthebox.draglistview.DragItemAdapter

class TodayItemAdapter(list: List<TodayItem>) : DragItemAdapter<TodayItem, TodayItemAdapter.ViewHolder>() {

    init {
        // Every handler below reads and writes this list by the row's current adapter position.
        itemList = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_today_item, parent, false)
        // The cast is needed because ViewHolder takes a ViewGroup, so the root of row_today_item
        // must be one.
        return ViewHolder(view as ViewGroup)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder.text.setText(itemList.get(position).text)
        // If a recycled checkbox held the other state, this assignment fires the listener set in
        // ViewHolder.init. That listener recolours the row, writes the value back to the store and
        // republishes the list.
        holder.checkbox.isChecked = itemList.get(position).complete

        val item = itemList.get(position)
        holder.itemView.tag = item

    }

    /**
     * Id is the item's creation time in milliseconds, so editing the text keeps the id.
     */
    override fun getUniqueItemId(position: Int): Long {
        val item = itemList.get(position)
        return item.date.time
    }

    inner class ViewHolder(itemView: ViewGroup) : DragItemAdapter.ViewHolder(itemView, R.id.dragHandle, false) {
        /**
         * focusHack takes focus when the keyboard is dismissed, and that pulls focus off text,
         * which runs commitText.
         */
        var focusHack: EditText = itemView.findViewById(R.id.focusHack)
        var checkbox: AppCompatCheckBox = itemView.findViewById(R.id.checkbox)
        var text: KeyboardEditText = itemView.findViewById(R.id.text)

        init {
            // Dismissing the keyboard moves focus away from the text field
            text.setOnEditTextImeBackListener(object : EditTextImeBackListener {
                override fun onImeBack(ctrl: KeyboardEditText, text: String) {
                    focusHack.requestFocus();
                }
            })
            // adapterPosition gives the row's current index after drags, so the toggle changes the
            // item that was moved.
            checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                itemList.get(adapterPosition).complete = isChecked
                App.instance.todayItemStore.items = itemList
                // Unchecked rows get dark text and a pink checkbox tint, while checked rows turn
                // grey in both.
                text.setTextColor(ContextCompat.getColor(itemView.context, if (!isChecked) R.color.dark else R.color.grey))
                checkbox.setBackgroundTintList(ColorStateList.valueOf(checkbox.resources.getColor(if (!isChecked) R.color.pink else R.color.grey)))
                RxBus.publish(TodayItemsUpdatedEvent(itemList))
            }
            // The cancel button starts hidden and is shown only while the text has focus. It calls
            // delete, just as the delete button does.
            val cancel = itemView.findViewById<ImageView>(R.id.cancelButton)
            cancel.visibility = View.INVISIBLE
            cancel.setOnClickListener { delete() }
            val delete = itemView.findViewById<ImageView>(R.id.deleteButton)
            delete.setOnClickListener { delete() }

            text.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    cancel.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                    // The typed text is saved into the item only when focus leaves the field, not
                    // on each keystroke.
                    if (!hasFocus) {
                        commitText()
                    }
                    // Focus gained publishes false and focus lost publishes true.
                    RxBus.publish(TabVisibilityEvent(!hasFocus))
                }
            }
        }

        fun delete() {
            // removeItem drops the entry at the current position from itemList, and the shorter
            // list then goes to the store and the bus.
            removeItem(adapterPosition)
            App.instance.todayItemStore.items = itemList
            RxBus.publish(TodayItemsUpdatedEvent(itemList))
        }

        fun commitText() {
            // adapterPosition is RecyclerView.NO_POSITION (-1) once the holder is unbound, for
            // example after delete removed its row and focus then left. In that case nothing is
            // written.
            if (adapterPosition >= 0) {
                itemList.get(adapterPosition).text = text.text.toString()
                App.instance.todayItemStore.items = itemList
            }
        }

        override fun onItemClicked(view: View) {

        }

        /**
         * Returning true consumes the long click, so it has no further effect.
         */
        override fun onItemLongClicked(view: View): Boolean {
            return true
        }
    }

}
