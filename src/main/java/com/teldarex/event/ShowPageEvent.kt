/*
 * Event object whose only data is one Page constant.
 */
package com.teldarex.event

data class ShowPageEvent(val page: Page)
