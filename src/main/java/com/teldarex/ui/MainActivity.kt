/*
 * Hosts four pages and swaps them into R.id.container, driven by tab taps and by RxBus events. Tab
 * index 0 to 3 maps to the sobriety, rooms, program and more fragments; ShowPageEvent maps a Page
 * the same way, and ShowFragmentEvent supplies a fragment directly. Every change passes through
 * showPage(Fragment), which puts a PlanFragment in place of the rooms page when the trial has
 * ended and there is no subscription. The bus subscriptions made in onCreate are disposed in
 * onDestroy. Other events update the program badge and hide or show the tab bar.
 */
package com.teldarex.ui

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.teldarex.App
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.Page
import com.teldarex.event.ShowFragmentEvent
import com.teldarex.event.ShowPageEvent
import com.teldarex.event.TabVisibilityEvent
import com.teldarex.event.TodayItemsUpdatedEvent
import com.teldarex.model.TodayItem
import io.reactivex.disposables.Disposable

class MainActivity : BaseActivity() {

    /**
     * Each page is created once and reused, so switching tabs swaps back in the same instance.
     */
    private val sobrietyFragment = SobrietyFragment.newInstance()
    private val roomFragment = RoomsFragment.newInstance()
    private val moreFragment = MoreFragment.newInstance()
    private val programFragment = ProgramFragment.newInstance()

    /**
     * Assigned in onCreate and disposed in onDestroy.
     */
    private lateinit var tabVisibilityListener: Disposable
    private lateinit var showFragmentListener: Disposable
    private lateinit var showPageListener: Disposable
    private lateinit var badgeUpdateListener: Disposable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<TabLayout>(R.id.navigation).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to page 0.
                showPage(tab?.position ?: 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.icon?.colorFilter = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting runs the replace again, so the rooms check in showPage(Fragment) is
                // applied again.
                showPage(tab?.position ?: 0)
            }
        })
        // Whether this counts as a selection or a reselection, both paths call showPage(0), so the
        // app opens on the sobriety page.
        findViewById<TabLayout>(R.id.navigation).getTabAt(0)?.select()

        badgeUpdateListener = RxBus.listen(TodayItemsUpdatedEvent::class.java)
                .subscribe { updateProgramBadge(it.items) }
        tabVisibilityListener = RxBus.listen(TabVisibilityEvent::class.java)
                .subscribe {
                    findViewById<TabLayout>(R.id.navigation).visibility = if (it.visible) View.VISIBLE else View.GONE
                }
        showFragmentListener = RxBus.listen(ShowFragmentEvent::class.java)
                .subscribe { showPage(it.fragment) }
        showPageListener = RxBus.listen(ShowPageEvent::class.java)
                .subscribe {
                    showPage(when (it.page) {
                        Page.SOBRIETY -> sobrietyFragment
                        Page.ROOMS -> roomFragment
                        Page.PROGRAM -> programFragment
                        Page.MORE -> moreFragment
                    })
                }
        // Sets the badge from the store's current items, because the event subscription above only
        // reacts to later updates.
        updateProgramBadge(App.instance.todayItemStore.items)

    }

    private fun updateProgramBadge(items: List<TodayItem>) {
        var badgeCount = 0
        // Counts incomplete items: three items with one complete give 2 and the badge shows; if
        // all are complete the count is 0 and the badge is hidden.
        items.forEach { if (!it.complete) badgeCount++ }
        findViewById<TextView>(R.id.programBadge).setText(badgeCount.toString())
        findViewById<TextView>(R.id.programBadge).visibility = if (badgeCount == 0) View.GONE else View.VISIBLE
    }


    private fun showPage(index: Int) {
        for (i in 0..findViewById<TabLayout>(R.id.navigation).tabCount) {
            // The chosen tab's icon is tinted pink and the others grey.
            val iconTint = if (i == index) resources.getColor(R.color.pink) else resources.getColor(R.color.grey)
            findViewById<TabLayout>(R.id.navigation).getTabAt(i)?.icon?.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN)
        }
        val fragment = when (index) {
            0 -> sobrietyFragment
            1 -> roomFragment
            2 -> programFragment
            3 -> moreFragment
            else -> sobrietyFragment
        }
        showPage(fragment)
    }

    private fun showPage(fragment: Fragment) {
        var newFragment = fragment
        if (fragment is RoomsFragment) {
            val state = App.instance.state
            // With daysLeftInTrial at 0 and no subscription, PlanFragment for Page.ROOMS is shown
            // instead; with 3 days left, the rooms page shows.
            if (state.daysLeftInTrial < 1 && !state.isSubscribed) {
                newFragment = PlanFragment.newInstance(Page.ROOMS)
            }
        }
        // commitAllowingStateLoss does not throw if state is already saved, for example when a bus
        // event arrives in the background, but then the change may be lost when the activity is
        // restored.
        supportFragmentManager.beginTransaction().replace(R.id.container, newFragment).commitAllowingStateLoss()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the bus callbacks from touching views of a destroyed activity.
        showFragmentListener.dispose()
        tabVisibilityListener.dispose()
        showPageListener.dispose()
        badgeUpdateListener.dispose()
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }
}
