/*
 * Tests the plan page, reached from the More tab, in three states: trial running, trial expired,
 * and an active monthly plan. Each test sets App.instance.state before building MainActivity.
 * openPlan checks the plan line on More before tapping through to PlanFragment. No purchase
 * completes under test, so saving a plan leaves the subscription type unchanged.
 */
package com.teldarex

import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.teldarex.model.SubscriptionType
import com.teldarex.ui.MainActivity
import com.teldarex.ui.MoreFragment
import com.teldarex.ui.PlanFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlanPageTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val state get() = App.instance.state

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * The expected line is checked on the More page first, so each test also covers how More sums
     * up the plan.
     */
    private fun openPlan(expectedPlanLine: String) {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity.findViewById<TabLayout>(R.id.navigation).getTabAt(3)!!.select()
        idle()
        assertEquals(expectedPlanLine, text(R.id.planField))
        tap(R.id.planLabel)
        assertTrue(page() is PlanFragment)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun page() = activity.supportFragmentManager.findFragmentById(R.id.container)
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun checked(id: Int) = activity.findViewById<RadioButton>(id).isChecked
    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Walks the view tree depth first and is true if any TextView's text equals the given string
     * exactly. The dialog's text is found this way, without knowing its view ids.
     */
    private fun containsText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { containsText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun duringTrialPlanPageShowsDaysLeftRevealsPricesExplainsWhyNotFreeAndBackReturnsToMore() {
        openPlan("Free trial: 30 days left")

        assertEquals("Your free trial ends in 30 days", text(R.id.instructionsTitle))
        assertEquals(View.GONE, visibility(R.id.subscriptionPanel))
        assertEquals(View.GONE, visibility(R.id.trialPanel))
        // The price panel stays hidden until this label is tapped, and the label then hides
        // itself.
        tap(R.id.howMuchWillItCostLabel)
        assertEquals(View.VISIBLE, visibility(R.id.trialPanel))
        assertEquals(View.GONE, visibility(R.id.howMuchWillItCostLabel))

        tap(R.id.whyNotFreeLabel)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(containsText(dialog.window!!.decorView, activity.getString(R.string.label_whynotfree_text)))
        dialog.dismiss()

        tap(R.id.backButton)
        assertTrue(page() is MoreFragment)
    }

    @Test
    fun afterTrialPickingAPlanOffersSaveButUnpaidBillingLeavesTheTrial() {
        // A first launch 31 days back puts the trial past 30 days. The plan line reads 0 days left
        // rather than a negative count.
        state.firstLaunch = System.currentTimeMillis() - 31L * ONE_DAY
        openPlan("Free trial: 0 days left")

        assertEquals(activity.getString(R.string.plan_instructions_title_trial_expired), text(R.id.instructionsTitle))
        assertEquals(View.VISIBLE, visibility(R.id.subscriptionPanel))
        // INVISIBLE rather than GONE, so the label keeps its space in the layout.
        assertEquals(View.INVISIBLE, visibility(R.id.howMuchWillItCostLabel))
        assertEquals(View.GONE, visibility(R.id.saveButton))

        tap(R.id.annuallyRadioPanel)
        assertTrue(checked(R.id.annuallyRadio))
        assertFalse(checked(R.id.monthlyRadio) || checked(R.id.biannuallyRadio))
        assertEquals(View.VISIBLE, visibility(R.id.saveButton))

        // Billing never reports a purchase here, so the type stays TRIAL, and the page neither
        // closes nor changes its title.
        tap(R.id.saveButton)
        assertEquals(SubscriptionType.TRIAL, state.subscriptionType)
        assertTrue(page() is PlanFragment)
        assertEquals(activity.getString(R.string.plan_instructions_title_trial_expired), text(R.id.instructionsTitle))
    }

    @Test
    fun withAPlanThePageThanksTheSubscriberAndOffersSaveOnlyForAnotherPlan() {
        // Set before the activity is built, so More shows "Monthly" and the monthly radio starts
        // checked.
        state.subscriptionType = SubscriptionType.MONTHLY
        openPlan("Monthly")

        assertEquals(activity.getString(R.string.plan_instructions_title_subscribed), text(R.id.instructionsTitle))
        assertEquals(View.VISIBLE, visibility(R.id.subscriptionPanel))
        assertTrue(checked(R.id.monthlyRadio))
        assertEquals(View.GONE, visibility(R.id.saveButton))

        tap(R.id.biannuallyRadioPanel)
        assertTrue(checked(R.id.biannuallyRadio))
        assertFalse(checked(R.id.monthlyRadio))
        assertEquals(View.VISIBLE, visibility(R.id.saveButton))
        // Picking the current plan again hides Save, so Save shows only for a different plan.
        tap(R.id.monthlyRadioPanel)
        assertEquals(View.GONE, visibility(R.id.saveButton))
    }
}
