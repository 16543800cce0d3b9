/*
 * Stores resentment items in the non-expiring JSON cache named resentmentItems. When that file is
 * absent, it reads the legacy parcel file of the same name. When neither yields data, it returns
 * an empty list.
 */
package com.teldarex.store

import android.util.Log
import com.teldarex.model.ResentmentItem

class ResentmentItemStore {

    private val localCache = LocalCache<ResentmentItemList>(name = "resentmentItems")

    var items: List<ResentmentItem>
        get() {
            return localCache.get()?.list ?: loadLegacy() ?: emptyList()
        }
        set(value) {
            localCache.set(ResentmentItemList(value))
        }

    /**
     * Yields null when no parcel file exists or its contents fail to unpack.
     */
    private fun loadLegacy(): List<ResentmentItem>? {
        val legacy = ParcelableLocalCache<ResentmentItem>("resentmentItems", -1L)
        if (legacy.hasParcel()) {
            var data = legacy.getList()
            if (data != null) {
                return data
            } else {
                Log.d("ResentmentItemStore", "Could not load legacy data")
            }
        }
        return null
    }
}
