/*
 * Receives the room whose delete button was tapped in a room row.
 */
package com.teldarex.ui

import com.teldarex.model.Room

interface RoomAdapterListener {

    fun onDelete(room: Room)

}
