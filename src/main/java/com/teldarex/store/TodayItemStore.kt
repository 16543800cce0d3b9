package com.teldarex.store

import com.teldarex.App
import com.teldarex.model.TodayItem
import java.util.Calendar

class TodayItemStore {

    private val localCache = LocalCache<TodayItemList>(name = "todayItems")

    /**
     * The first read on a new day unchecks every item and records the day in
     * AppState.lastTodayReset, so items checked yesterday come back unchecked.
     */
    var items: List<TodayItem>
        get() {
            val items = localCache.get()?.list ?: emptyList()
            val calendar = Calendar.getInstance()
            val today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
            if (App.instance.state.lastTodayReset != today) {
                items.forEach { it.complete = false }
                localCache.set(TodayItemList(items))
                App.instance.state.lastTodayReset = today
            }
            return items
        }
        set(value) {
            localCache.set(TodayItemList(value))
        }
}
