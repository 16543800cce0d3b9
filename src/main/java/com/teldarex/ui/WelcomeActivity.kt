/*
 * Shows the welcome screen. Tapping the get-started button marks onboarding as complete in the
 * app's shared state and opens MainActivity with a fade transition.
 */
package com.teldarex.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.teldarex.App
import com.teldarex.R
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity() {
    private val CODE_PERMISSION = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        getStartedButton.setOnClickListener {
            showApp()
        }
    }

    private fun showApp() {
        App.instance.state.onBoardComplete = true
        startActivity(MainActivity.newIntent(this))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing after the start means pressing back from MainActivity does not return to this
        // screen.
        finish()
    }

    companion object {
        /**
         * The intent carries no extras.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, WelcomeActivity::class.java)
            return intent
        }
    }
}
