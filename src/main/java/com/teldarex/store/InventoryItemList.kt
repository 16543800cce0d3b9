/*
 * Wraps the inventory items so that LocalCache can store them as one JSON object.
 */
package com.teldarex.store

import com.teldarex.model.InventoryItem

class InventoryItemList(val list: List<InventoryItem>) : CacheList
