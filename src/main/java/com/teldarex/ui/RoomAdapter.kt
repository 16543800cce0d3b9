/*
 * Binds a list of Room objects into swipeable RecyclerView rows, each inflated from row_room_list.
 * onCreateViewHolder inflates a row and gives it a RoomsListViewHolder, which looks up its child
 * views once and sets the click handlers. onBindViewHolder then fills those views for the room at
 * a given position, choosing text, visibility and icons for remote or in-person rooms. Tapping a
 * row opens RoomDetailActivity, and tapping the delete button reports the row's room to the
 * listener.
 */
package com.teldarex.ui

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.teldarex.App
import com.teldarex.DISTANCE_FORMAT
import com.teldarex.PERIOD_FORMAT
import com.teldarex.R
import com.teldarex.SIMPLE_TIME_FORMAT
import com.teldarex.distanceTo
import com.teldarex.model.Room

/**
 * listener is passed to each holder when that holder is created, so assigning a new listener later
 * does not reach holders that already exist.
 */
class RoomAdapter(val items: List<Room>, val context: Context, val allowSwipe: Boolean = false, var listener : RoomAdapterListener? = null) : RecyclerView.Adapter<RoomAdapter.RoomsListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomAdapter.RoomsListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_room_list, parent, false)
        return RoomsListViewHolder(context, view, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RoomsListViewHolder, position: Int) {
        // A row can be dragged only when allowSwipe is true; the lock is set on every bind because
        // holders are reused.
        holder.container.setDragLocked(!allowSwipe)
        holder.room = items[position]
        // The time cell has two lines: the time, then the lower-cased period, each appended with
        // its own style, and applyOrgStyle is called after each append.
        val timeCal = holder.room.startTime
        val timeString = StyleableString(context)
        timeString.append(SIMPLE_TIME_FORMAT.format(timeCal) + "\n", R.style.rooms_list_row_time)
        applyOrgStyle(holder.room, timeString)
        timeString.append(PERIOD_FORMAT.format(timeCal).toLowerCase(), R.style.rooms_list_row_period)
        applyOrgStyle(holder.room, timeString)
        holder.timeField.text = timeString
        holder.nameLabel.text = holder.room.roomName
        holder.nameLabel.visibility = if (holder.room.roomName.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Reset on every bind because a recycled row may still show the padding from a remote
        // room; only the remote branch turns it back on.
        holder.addressPadding.visibility = View.GONE
        // Remote rooms show only a web or phone label and hide the address line; in-person rooms
        // show address1 upper-cased, then address2 and city joined by a space.
        if (holder.room.isRemote) {
            holder.locationLabel.text = context.getText(if (holder.room.isWeb) R.string.room_web else R.string.room_phone)
            holder.addressLabel.visibility = View.GONE
            holder.locationLabel.visibility = View.VISIBLE
            holder.addressPadding.visibility = View.VISIBLE
        } else {
            holder.locationLabel.text = holder.room.address1.toUpperCase()
            holder.locationLabel.visibility = if (holder.room.address1.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.addressLabel.visibility = View.VISIBLE
            holder.addressLabel.text = holder.room.address2 + " " + holder.room.city
        }
        val orgString = StyleableString(context)
        orgString.append(holder.room.organization.toString(), R.style.rooms_list_row_organization)
        applyOrgStyle(holder.room, orgString)
        // For in-person rooms only, the distance from the room to App.instance.state.location is
        // added on a second line, in the user's distance unit.
        if (!holder.room.isRemote) {
            val distance = holder.room.location.distanceTo(App.instance.state.location, App.instance.user.distanceType)
            orgString.append("\n" + DISTANCE_FORMAT.format(distance) + App.instance.user.distanceType.toShortString(), R.style.rooms_list_row_distance)
            // Clears any web or phone icon left by a remote room this holder showed before.
            holder.organizationField.setCompoundDrawables(null, null, null, null)
        } else {
            // Remote rooms get a web or phone icon drawn below the organization text.
            val icon: Int = if (holder.room.isWeb) R.drawable.teleconference_small else R.drawable.ic_phone_small
            holder.organizationField.setCompoundDrawablesWithIntrinsicBounds(0,0,0, icon)
        }
        holder.organizationField.text = orgString
    }

    /**
     * Adds one style for each flag that is true, so a room with several flags gets several styles,
     * applied in the order aa, na, cma, al.
     */
    private fun applyOrgStyle(room: Room, str: StyleableString) {
        if (room.isAA)  str.applyStyle(R.style.aa)
        if (room.isNA)  str.applyStyle(R.style.na)
        if (room.isCMA) str.applyStyle(R.style.cma)
        if (room.isAL)  str.applyStyle(R.style.al)
    }

    /**
     * Click handlers set in init read room only when clicked, so they follow whichever room was
     * last bound, and room must be bound before any click.
     */
    class RoomsListViewHolder(context: Context, view: View, listener: RoomAdapterListener?) : RecyclerView.ViewHolder(view) {

        lateinit var room: Room
        val  buttonPanel:      ConstraintLayout = view.findViewById(R.id.buttonPanel)
        val  deleteButton:     ImageView = view.findViewById(R.id.deleteButton)
        val  timeField:        TextView = view.findViewById(R.id.timeField)
        val  nameLabel:        TextView = view.findViewById(R.id.nameLabel)
        val  locationLabel:    TextView = view.findViewById(R.id.locationLabel)
        val  addressLabel:     TextView = view.findViewById(R.id.addressLabel)
        val  organizationField: TextView = view.findViewById(R.id.organizationField)
        val  contentPanel:     ConstraintLayout = view.findViewById(R.id.contentPanel)
        val  addressPadding:   View = view.findViewById(R.id.addressPadding)
        /**
         * The root view of the row layout must be a SwipeRevealLayout, or this cast throws when
         * the holder is built.
         */
        val  container = view as SwipeRevealLayout

        init {

            contentPanel.setOnClickListener({
                context.startActivity(RoomDetailActivity.newIntent(context, room))
                if (context is Activity) {
                    // Passing 0 for both animations shows the new activity with no transition.
                    context.overridePendingTransition(0, 0)
                }
            })


            deleteButton.setOnClickListener({
                // Does nothing when no listener was given; this adapter never removes the room
                // from items itself.
                listener?.onDelete(room)
            })
        }
    }
}
