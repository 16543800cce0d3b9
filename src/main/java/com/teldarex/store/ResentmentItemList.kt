/*
 * Wraps the resentment items so that LocalCache can store them as one JSON object.
 */
package com.teldarex.store

import com.teldarex.model.ResentmentItem

class ResentmentItemList(val list: List<ResentmentItem>) : CacheList
