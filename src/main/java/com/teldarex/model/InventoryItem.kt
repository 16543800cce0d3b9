package com.teldarex.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

/**
 * Equality looks at text only, so items with the same text but different dates are equal, and
 * hash alike.
 */
data class InventoryItem(var text: String, val date: Date): Parcelable {

    // Parcelable implementation

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeSerializable(date)
    }

    companion object CREATOR : Parcelable.Creator<InventoryItem> {
        /**
         * Reads text then date, matching the order in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): InventoryItem = InventoryItem(
                parcel.readString(),
                parcel.readSerializable() as Date
        )
        override fun newArray(size: Int): Array<InventoryItem?> = arrayOfNulls(size)
    }

    // Utility methods

    override fun equals(other: Any?): Boolean =
            other != null && other is InventoryItem &&
                    text == other.text

    override fun hashCode(): Int = text.hashCode()
}
