package com.teldarex.store

import com.teldarex.model.TodayItem

/**
 * Wrapper letting today items be stored through LocalCache.
 */
class TodayItemList(val list: List<TodayItem>) : CacheList
