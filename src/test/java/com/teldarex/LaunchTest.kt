/*
 * Checks where the splash screen sends the user on a first launch and on a later one. launch()
 * builds SplashActivity, runs the main looper forward one second so a delayed start can fire, and
 * returns the class the splash started. The test relies on app state carrying over within one test
 * method, so the welcome step changes where the second launch goes.
 */
package com.teldarex

import android.os.Looper
import com.teldarex.ui.MainActivity
import com.teldarex.ui.SobrietyFragment
import com.teldarex.ui.SplashActivity
import com.teldarex.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @After
    fun tearDown() = closeActivities()

    private fun launch(): Class<*> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs tasks due within the next 1000 ms; the splash must have started its next activity
        // and finished by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(splash.isFinishing)
        // Turns the component name into a Class, so callers compare it with assertEquals against a
        // class literal.
        return Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstLaunchWelcomesThenGetStartedOpensSobrietyAndLaterLaunchesGoStraightToMain() {
        assertEquals(WelcomeActivity::class.java, launch())

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<android.view.View>(R.id.getStartedButton).performClick()
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = open(MainActivity::class.java, next)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is SobrietyFragment)

        // Same app state as the first launch, now past the welcome step, so the splash skips
        // WelcomeActivity.
        assertEquals(MainActivity::class.java, launch())
    }
}
