/*
 * Keeps bookmarked rooms in a JSON cache that never expires. If the new file is absent, it falls
 * back to the older parcel file of the same name. Reads never migrate that legacy data, so the
 * parcel file is read again on every access until a set writes the new file.
 */
package com.teldarex.store

import android.util.Log
import com.teldarex.App
import com.teldarex.model.Room

class BookmarkStore {

    private val localCache = LocalCache<RoomList>("bookmarkList", -1L)

    var bookmarks: List<Room>
        get() {
            return localCache.get()?.list ?: loadLegacy() ?: emptyList()
        }
        set(value) {
            localCache.set(RoomList(value))
        }

    fun add(room: Room) {
        val current = bookmarks
        // A room already present, by equals, leaves the stored list untouched.
        if (current.indexOf(room) < 0) {
            val newList = ArrayList<Room>()
            newList.addAll(current)
            newList.add(room)
            App.instance.bookmarkStore.bookmarks = newList
        }
    }

    private fun loadLegacy(): List<Room>? {
        val legacy = ParcelableLocalCache<Room>("bookmarkList", -1L)
        if (legacy.hasParcel()) {
            var data = legacy.getList()
            if (data != null) {
                return data
            } else {
                Log.d("BookmarkStore", "Could not load legacy data")
            }
        }
        return null
    }
}
