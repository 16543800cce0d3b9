package com.teldarex.ui

import android.support.v4.app.Fragment
import android.view.View
import com.teldarex.App

open class BaseFragment : Fragment() {
    override fun onStart() {
        super.onStart()

        // Logs the concrete subclass name each time any fragment that extends this one starts.
        App.instance.log("${javaClass.simpleName}:Start")
    }

    /**
     * The view made by onCreateView; throws when called before it or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
