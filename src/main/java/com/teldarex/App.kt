/*
 * Holds process-wide objects: user and state built lazily on first use, the stores built eagerly,
 * and an in-memory text log. onCreate stores the instance in the companion first, so other code
 * can reach it. It then records the first-launch time once and assigns an analytics id once. Next
 * it starts Amplitude with the decoded key and that id, and finally starts a subscription update.
 */
package com.teldarex

import android.app.Application
import android.util.Base64
import com.amplitude.api.Amplitude
import com.teldarex.model.User
import com.teldarex.store.BookmarkStore
import com.teldarex.store.CheckInStore
import com.teldarex.store.InventoryItemStore
import com.teldarex.store.ResentmentItemStore
import com.teldarex.store.RoomStore
import com.teldarex.store.SubscriptionStore
import com.teldarex.store.TodayItemStore
import java.util.UUID

class App : Application() {

	val user: User by lazy { User(this) }
	val state: AppState by lazy { AppState(this) }
	val inventoryItemStore = InventoryItemStore()
	val resentmentItemStore = ResentmentItemStore()
	val todayItemStore = TodayItemStore()
	val roomStore = RoomStore()
	val bookmarkStore = BookmarkStore()
	val checkInStore = CheckInStore()
	private val logBuilder = StringBuilder()

	companion object {
		// Assigned at the start of onCreate; reading it earlier throws
		// UninitializedPropertyAccessException.
		lateinit var instance: App
	}

	override fun onCreate() {
		super.onCreate()
		instance = this
		// AppState returns -1 when nothing is stored, so only the first run writes the time that
		// daysLeftInTrial counts from.
		if (state.firstLaunch < 0) {
			state.firstLaunch = System.currentTimeMillis()
		}
		// The id must exist before Amplitude is initialized below, because it is passed as the
		// user id.
		if (user.analyticUserId.isEmpty()) {
			user.analyticUserId = UUID.randomUUID().toString()
		}
		// The API key resource is stored Base64-encoded
		val debugKey = String(Base64.decode(getString(R.string.amplify_api_key), Base64.DEFAULT), Charsets.UTF_8)

		Amplitude.getInstance().initialize(this, debugKey, user.analyticUserId).enableForegroundTracking(this)

		SubscriptionStore(this, {}).update()
	}

	/**
	 * Returns every string passed to log, each followed by a newline, until clearLog empties the
	 * buffer.
	 */
	val log: String
		get() = logBuilder.toString()

	fun clearLog() {
		logBuilder.setLength(0)
	}

	fun log(str: String) {
		logBuilder.append(str).append('\n')
	}
}
