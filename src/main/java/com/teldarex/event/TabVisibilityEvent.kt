/*
 * Event object that carries one Boolean flag, named visible.
 */
package com.teldarex.event

data class TabVisibilityEvent(val visible: Boolean)
