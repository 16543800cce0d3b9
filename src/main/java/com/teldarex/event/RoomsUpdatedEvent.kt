/*
 * Event class with no fields, so only its type tells it apart.
 */
package com.teldarex.event

class RoomsUpdatedEvent
