package com.teldarex.ui

import android.os.Bundle
import android.os.Handler
import com.teldarex.App

/**
 * File-private, so it is visible only within SplashActivity.kt.
 */
private const val TIMEOUT = 1000L

/**
 * The launcher: after TIMEOUT it opens the welcome screen until onboarding is complete, and the
 * main screen after that.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Handler().postDelayed({
            if (!isFinishing) {
                startActivity(if (App.instance.state.onBoardComplete) MainActivity.newIntent(this)
                        else WelcomeActivity.newIntent(this))
                finish()
            }
        }, TIMEOUT)
    }
}
