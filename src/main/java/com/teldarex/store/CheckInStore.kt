/*
 * Stores check-ins in the non-expiring JSON cache named checkinList. When that file is missing, it
 * reads the older parcel file of the same name. When neither loads, it returns an empty list.
 */
package com.teldarex.store

import android.util.Log
import com.teldarex.model.CheckIn

class CheckInStore {

    private val localCache = LocalCache<CheckInList>(name = "checkinList")

    var checkIns: List<CheckIn>
        get() {
            return localCache.get()?.list ?: loadLegacy() ?: emptyList()
        }
        set(value) {
            localCache.set(CheckInList(value))
        }

    /**
     * Returns null when the parcel file is absent or its list fails to unpack.
     */
    private fun loadLegacy(): List<CheckIn>? {
        val legacy = ParcelableLocalCache<CheckIn>("checkinList", -1L)
        if (legacy.hasParcel()) {
            var data = legacy.getList()
            if (data != null) {
                return data
            } else {
                Log.d("CheckInStore", "Could not load legacy data")
            }
        }
        return null
    }
}
