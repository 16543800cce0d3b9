/*
 * Holds a name, age, email and phone number and writes them into a Parcel by hand.
 */
package com.teldarex.model

import android.os.Parcel
import android.os.Parcelable

data class PersonParcelize(val name: String,
                           val age: Int,
                           val email: String,
                           val phone: Long) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order (name, age, email, phone) is the parcel layout, and createFromParcel depends
     * on exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(name)
            writeInt(age)
            writeString(email)
            writeLong(phone)
        }
    }

    companion object CREATOR : Parcelable.Creator<PersonParcelize> {

        override fun createFromParcel(parcel: Parcel): PersonParcelize {
            // Reads in the same order that writeToParcel writes, because Parcel has no field
            // names; changing either side alone misreads every field that follows.
            return PersonParcelize(parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readLong())
        }

        override fun newArray(size: Int): Array<out PersonParcelize?> {
            return arrayOfNulls(size)
        }

    }
}
