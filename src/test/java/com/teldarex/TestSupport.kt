package com.teldarex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.teldarex.stubserver.MeetingSearchServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URI
import java.nio.file.Paths

/**
 * The meeting-search stand-in, started once per test JVM on the port of the app's api_base_url
 * setting.
 */
object TestServer {
    val server: MeetingSearchServer by lazy {
        val port = URI(App.instance.getString(R.string.api_base_url)).port
        MeetingSearchServer.start(port, Paths.get("stubs/server/meetings.json"))
    }
}

/**
 * Runs the main looper until the condition holds, letting background work (HTTP calls) finish.
 */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in ${timeoutMs}ms" }
        Thread.sleep(20)
    }
}

private val opened = mutableListOf<ActivityController<out Activity>>()

/**
 * Starts the activity as the system would; closeActivities() ends it after the test, so its RxBus
 * subscriptions end as they do in the app.
 */
fun <T : Activity> open(activityClass: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activityClass, intent).setup().also { opened += it }.get()

fun closeActivities() {
    opened.forEach { it.pause().stop().destroy() }
    opened.clear()
}
