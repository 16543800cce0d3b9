/*
 * Holds a dated text entry with a completion flag, and lets Android pass it between components.
 * writeToParcel writes its three fields to a Parcel, and CREATOR reads them back in the same
 * order.
 */
package com.teldarex.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class TodayItem(
    var text: String,
    var complete: Boolean,
    val date: Date
) : Parcelable {

    /**
     * Equality uses text only, so two items with the same text match even when complete or date
     * differ. The hash follows.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is TodayItem)
            return false

        return text == other.text
    }

    override fun hashCode(): Int = text.hashCode()

    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order here must match createFromParcel exactly: string, then the flag as 1 or 0,
        // then the date as a Serializable.
        parcel.writeString(text)
        parcel.writeInt(if (complete) 1 else 0)
        parcel.writeSerializable(date)
    }

    companion object CREATOR : Parcelable.Creator<TodayItem> {
        override fun createFromParcel(parcel: Parcel): TodayItem {
            // A null string from the parcel throws on the !!, and a non-Date value throws on the
            // cast.
            return TodayItem(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readSerializable() as Date
            )
        }

        override fun newArray(size: Int): Array<TodayItem?> {
            return arrayOfNulls(size)
        }
    }

}
