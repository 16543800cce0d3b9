/*
 * Shows the text of App.instance.log, with one button that clears the log and another that passes
 * the log text to an email app through a chooser. If no activity can handle the chooser, a short
 * toast is shown instead. newIntent builds the intent that opens this screen.
 */
package com.teldarex.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.teldarex.App
import com.teldarex.R

class LogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        findViewById<FloatingActionButton>(R.id.delete).setOnClickListener {
            App.instance.clearLog()
            (findViewById<View>(R.id.logContent) as TextView).text = ""
        }
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val log = App.instance.log
            // ACTION_SENDTO with a mailto Uri targets email apps, with the log as the message
            // body.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Pink Cloud Log")
            intent.putExtra(Intent.EXTRA_TEXT, log)
            try {
                startActivity(Intent.createChooser(intent, "Send email..."))
            } catch (ex: ActivityNotFoundException) {
                val toast = Toast.makeText(this@LogActivity, getString(R.string.invitefriends_nosms), Toast.LENGTH_SHORT)
                toast.show()
            }
        }
        (findViewById<View>(R.id.logContent) as TextView).text = App.instance.log
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, LogActivity::class.java)
        }
    }
}
