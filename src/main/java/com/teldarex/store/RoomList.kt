/*
 * Wraps the bookmarked rooms so that LocalCache can store them as one JSON object.
 */
package com.teldarex.store

import com.teldarex.model.Room

class RoomList(val list: List<Room>) : CacheList
