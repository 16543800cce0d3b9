/*
 * Wraps the check-ins so that LocalCache can store them as one JSON object.
 */
package com.teldarex.store

import com.teldarex.model.CheckIn

class CheckInList(val list: List<CheckIn>) : CacheList
