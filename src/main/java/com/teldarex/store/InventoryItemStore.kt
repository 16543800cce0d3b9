/*
 * Stores inventory items in the non-expiring JSON cache named inventoryItems. When that file is
 * missing, it falls back to the legacy parcel file of the same name. When neither yields data, it
 * returns an empty list.
 */
package com.teldarex.store

import android.util.Log
import com.teldarex.model.InventoryItem

class InventoryItemStore {

    private val localCache = LocalCache<InventoryItemList>(name = "inventoryItems")

    var items: List<InventoryItem>
        get() {
            return localCache.get()?.list ?: loadLegacy() ?: emptyList()
        }
        set(value) {
            localCache.set(InventoryItemList(value))
        }

    /**
     * Yields null when no parcel file exists or its contents fail to unpack.
     */
    private fun loadLegacy(): List<InventoryItem>? {
        val legacy = ParcelableLocalCache<InventoryItem>("inventoryItems", -1L)
        if (legacy.hasParcel()) {
            var data = legacy.getList()
            if (data != null) {
                return data
            } else {
                Log.d("InventoryItemStore", "Could not load legacy data")
            }
        }
        return null
    }
}
