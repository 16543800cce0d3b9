/*
 * Event object that carries a list of TodayItem values.
 */
package com.teldarex.event

import com.teldarex.model.TodayItem

data class TodayItemsUpdatedEvent(val items: List<TodayItem>)
