/*
 * Pairs a Room with a Date and makes the pair Parcelable: the room's own fields go into the parcel
 * first, then the date as a serialized value.
 */
package com.teldarex.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

data class CheckIn(val room: Room, val date: Date) : Parcelable {

    // Parcelable implementation

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Room writes itself straight into the same parcel, so createFromParcel must read the room
        // back before the date.
        room.writeToParcel(parcel, 0)
        parcel.writeSerializable(date)
    }

    companion object CREATOR : Parcelable.Creator<CheckIn> {
        override fun createFromParcel(parcel: Parcel): CheckIn =
                CheckIn(Room.CREATOR.createFromParcel(parcel), parcel.readSerializable() as Date)
        override fun newArray(size: Int): Array<CheckIn?> = arrayOfNulls(size)
    }

    // Utility methods

    override fun equals(other: Any?): Boolean =
            other != null && other is CheckIn &&
                    room.id == other.room.id &&
                    date == other.date

    /**
     * Uses the same two values as equals, so check-ins with the same room.id and date are equal
     * and hash alike.
     */
    override fun hashCode(): Int = 31 * room.id.hashCode() + date.hashCode()
}
