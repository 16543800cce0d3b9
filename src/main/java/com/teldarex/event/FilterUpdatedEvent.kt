/*
 * Event object that carries one RoomFilter value to whatever code receives it.
 */
package com.teldarex.event

import com.teldarex.model.RoomFilter

data class FilterUpdatedEvent(val filter: RoomFilter) { }
