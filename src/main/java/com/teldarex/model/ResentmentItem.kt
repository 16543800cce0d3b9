/*
 * Defines a text entry with a count and a date that can travel through an Android Parcel. Equality
 * and hashing use the text alone. The nested Creator rebuilds an item by reading back, in the same
 * order, the fields that writeToParcel writes.
 */
package com.teldarex.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class ResentmentItem(var text: String, var count: Int, val date: Date) : Parcelable {

    /**
     * Equality compares text only, so items differing just in count or date are equal and hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is ResentmentItem && text == other.text
    }

    override fun hashCode(): Int = text.hashCode()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes text, count, then date; createFromParcel reads them in exactly this order, so
     * reordering one side without the other would give a corrupt item.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeInt(count)
        parcel.writeSerializable(date)
    }

    class Creator : Parcelable.Creator<ResentmentItem> {

        override fun createFromParcel(source: Parcel): ResentmentItem {
            return ResentmentItem(source.readString(), source.readInt(), source.readSerializable() as Date)
        }

        override fun newArray(size: Int): Array<ResentmentItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where the Parcelable machinery
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ResentmentItem> = Creator()
    }
}
