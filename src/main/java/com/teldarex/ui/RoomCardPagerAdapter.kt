/*
 * Shows a list of rooms as cards in a PagerAdapter. instantiateItem inflates a card_room view,
 * adds it to the container and returns a ViewHolder as the page key. The holder fills the card
 * once, when it is created, and tags the view with itself, which isViewFromObject uses to match
 * views to keys. The see-more button opens RoomDetailActivity with a fade, and the action button
 * passes the card's room to actionCallback.
 */
package com.teldarex.ui

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.teldarex.R
import com.teldarex.TIME_FORMAT
import com.teldarex.model.Room

/**
 * actionIconId is the image shown on every card's action button, and the default callback ignores
 * taps.
 */
class RoomCardPagerAdapter(val rooms: List<Room>,
                           val actionIconId: Int,
                           val actionCallback: (Room) -> Unit = {}) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.card_room, null, false)
        container.addView(view)
        return ViewHolder(view, rooms[position], actionIconId, actionCallback)
    }

    // Removes the view kept by the holder that instantiateItem returned for this page.
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
            container.removeView((obj as ViewHolder).view)

    // A page whose room is gone from rooms returns POSITION_NONE so the pager drops it; otherwise
    // it returns the room's current index, e.g. a room that moved from 0 to 2 reports 2.
    override fun getItemPosition(obj: Any): Int {
        val index = rooms.indexOf((obj as ViewHolder).room)
        return if (index < 0) PagerAdapter.POSITION_NONE else index
    }

    override fun isViewFromObject(view: View, obj: Any) =
            view.tag == obj

    override fun getCount() =
            rooms.size

    // Each holder stays bound to one room for its whole life and is never rebound.
    private class ViewHolder(val view: View,
                             val room: Room,
                             val actionIconId: Int,
                             val actionCallback: (Room) -> Unit) {

        val organizationField: TextView = view.findViewById(R.id.organizationField)
        val timeField: TextView = view.findViewById(R.id.startTimeField)
        val nameField: TextView = view.findViewById(R.id.nameField)
        val attributesField: TextView = view.findViewById(R.id.attributesField)
        val seeMoreButton: TextView = view.findViewById(R.id.seeMoreButton)
        val topBanner: View = view.findViewById(R.id.topBanner)
        val actionButton: ImageView = view.findViewById(R.id.actionButton)

        init {
            with(view) {
                seeMoreButton.setOnClickListener {
                    showRoom()
                }
                actionButton.setOnClickListener {
                    actionCallback(room)
                }
                organizationField.text = room.organization
                organizationField.setTextColor(room.organizationColor)
                timeField.text = TIME_FORMAT.format(room.startTime)
                nameField.text = room.roomName
                attributesField.text = room.attributes
                topBanner.setBackgroundColor(room.organizationColor)
                actionButton.setImageResource(actionIconId)
                // Tags the view with this holder so isViewFromObject can match the view to its
                // page key.
                tag = this@ViewHolder
            }
        }

        private fun showRoom() {
            with(view.context) {
                startActivity(RoomDetailActivity.newIntent(this, room))
                if (this is Activity) { overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out) }
            }
        }
    }
}
