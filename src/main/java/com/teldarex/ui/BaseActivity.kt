/*
 * Logs every subclassing activity's start, tagged with its runtime class simple name.
 */
package com.teldarex.ui

import android.support.v7.app.AppCompatActivity
import com.teldarex.App

open class BaseActivity : AppCompatActivity() {
    override fun onStart() {
        super.onStart()

        App.instance.log("${javaClass.simpleName}:Start")
    }
}
