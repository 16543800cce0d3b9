/*
 * Event object that wraps a support-library Fragment for whatever code handles it.
 */
package com.teldarex.event

import android.support.v4.app.Fragment

data class ShowFragmentEvent(val fragment: Fragment)
