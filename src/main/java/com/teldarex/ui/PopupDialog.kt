/*
 * Shows an array of items as a modal list popup attached to the given anchor view, with each row's
 * text taken from the item's toString. setItems wraps the array in the inner adapter and registers
 * the click listener. show then sizes the window from that adapter, calls ListPopupWindow.show and
 * switches the list to single choice. Because show and itemAt read the lateinit myAdapter,
 * setItems must run before either is called. Both measuring methods write background padding into
 * the shared tempRect.
 */
package com.teldarex.ui

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListPopupWindow
import android.widget.ListView
import android.widget.TextView
import com.teldarex.px
import com.teldarex.R

private const val MAX_ITEMS_MEASURED = 15

class PopupDialog(context: Context, parent: View) : ListPopupWindow(context) {

	/**
	 * Scratch rectangle reused by both measuring methods to receive the background padding, so no
	 * rectangle is allocated per show.
	 */
	private val tempRect = Rect()

	/**
	 * Assigned in init from the constructor argument; the inner adapter inflates its rows with it.
	 */
	lateinit var context: Context

	/**
	 * Assigned only by setItems; reading it before that throws because it is lateinit.
	 */
	lateinit var myAdapter: ListAdapter

	/**
	 * Caps the number of rows counted for height: 150 items with the default of 100 get the height
	 * of 100 rows.
	 */
	var maxRows: Int = 100

	init {
		this.context = context
		anchorView = parent
		isModal = true
		promptPosition = POSITION_PROMPT_ABOVE
		// Shifts the popup sideways from the anchor by 30.px.
		horizontalOffset = 30.px
	}

	/**
	 * Replaces any previous adapter and listener, so calling it again swaps the whole list.
	 */
	fun <T>setItems(list: Array<T>, listener: AdapterView.OnItemClickListener) {
		myAdapter = PopupAdapter(list)
		setAdapter(myAdapter)
		setOnItemClickListener(listener)
	}

	/**
	 * Reads straight from the adapter's array, so a position outside 0 until count throws.
	 */
	fun itemAt(position: Int): Any {
		return myAdapter.getItem(position)
	}

	override fun show() {
		// Keeps the larger of the measured width and the width already set; the default
		// wrap-content value is negative, so the measured width wins unless a wider pixel width
		// was set before.
		width = Math.max(measureContentWidth(myAdapter, background), getWidth())
		height = measureContentHeight(myAdapter, background)
		inputMethodMode = INPUT_METHOD_NOT_NEEDED
		super.show()
		// The list view only exists once super.show() has run, so the choice mode has to be set
		// after it.
		listView!!.choiceMode = ListView.CHOICE_MODE_SINGLE
	}

	// Measures up to MAX_ITEMS_MEASURED rows around the selection and returns the widest one plus padding.
	private fun measureContentWidth(adapter: ListAdapter?, background: Drawable?): Int {
		if (adapter == null) {
			return 0
		}
		val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		var maxWidth = 0
		var itemView: View? = null
		var itemType = 0

		// Picks a window of at most MAX_ITEMS_MEASURED rows near the selection: with 20 items and
		// selection 10, start is 10 and end is 20, so adjustedStart is 5 and rows 5 to 19 are
		// measured; with no selection (-1) start becomes 0.
		val start = Math.max(0, selectedItemPosition)
		val end = Math.min(adapter.count, start + MAX_ITEMS_MEASURED)
		val adjustedStart = Math.max(0, start - (MAX_ITEMS_MEASURED - (end - start)))
		for (i in adjustedStart until end) {
			val positionType = adapter.getItemViewType(i)
			// A view of one type cannot be passed as convertView for another type, so the reused
			// view is dropped when the type changes.
			if (positionType != itemType) {
				itemType = positionType
				itemView = null
			}
			// Passing the previous view back in lets one row view be rebound and measured for
			// every position.
			itemView = adapter.getView(i, itemView, null)!!
			if (itemView.layoutParams == null) {
				itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			}
			itemView.measure(widthMeasureSpec, heightMeasureSpec)
			maxWidth = Math.max(maxWidth, itemView.measuredWidth)
		}
		if (background != null) {
			background.getPadding(tempRect)
			maxWidth += tempRect.left + tempRect.right
		}
		return maxWidth
	}

	// Height of the first row times the row count (capped at maxRows), plus padding.
	private fun measureContentHeight(adapter: ListAdapter?, background: Drawable?): Int {
		// An empty or missing adapter gives height 0.
		if (adapter == null || adapter.isEmpty) {
			return 0
		}
		val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		var height = 0
		var itemView: View? = null
		adapter.getItemViewType(0)
		// Only row 0 is measured, so rows taller or shorter than the first are not reflected in
		// the height.
		itemView = adapter.getView(0, itemView, null)!!
		if (itemView.layoutParams == null) {
			itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		}
		itemView.measure(widthMeasureSpec, heightMeasureSpec)
		// For example a 48 px row with 5 items and maxRows 100 gives 240 px before padding.
		height = itemView.measuredHeight * Math.min(adapter.count, maxRows)
		if (background != null) {
			background.getPadding(tempRect)
			height += tempRect.top + tempRect.bottom
		}
		return height
	}

	/**
	 * Adapter over a fixed array with one view type, every row enabled and ids equal to positions.
	 */
	inner class PopupAdapter<T>(val list: Array<T>) : ListAdapter {
		override fun getItem(position: Int): T {
			return list[position]
		}

		/**
		 * Observers are not kept, so changes to the array are not pushed to a list that is already
		 * showing.
		 */
		override fun registerDataSetObserver(observer: DataSetObserver?) {}

		override fun getCount(): Int {
			return list.size
		}

		override fun unregisterDataSetObserver(observer: DataSetObserver?) {}

		override fun areAllItemsEnabled(): Boolean {
			return true
		}

		override fun getItemId(position: Int): Long {
			return position.toLong()
		}

		override fun getItemViewType(position: Int): Int {
			return 0
		}

		override fun getViewTypeCount(): Int {
			return 1
		}

		override fun isEnabled(position: Int): Boolean {
			return true
		}

		override fun isEmpty(): Boolean {
			return list.size == 0
		}

		override fun hasStableIds(): Boolean {
			return true
		}

		/**
		 * The row layout's root must be a TextView, since both the inflated and the recycled view
		 * are cast to it.
		 */
		override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
			var view: TextView
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.component_popup_row, null, false) as TextView
			} else {
				view = convertView as TextView
			}
			view.text = list[position].toString()
			return view
		}
	}

}
