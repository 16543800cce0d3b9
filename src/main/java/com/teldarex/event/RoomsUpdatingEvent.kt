/*
 * Event data class whose only property has type Unit and holds no data.
 */
package com.teldarex.event

data class RoomsUpdatingEvent(val rooms: Unit)
