/*
 * Shows the plan-selection screen, letting the user pick a monthly, six-month or twelve-month
 * subscription and save it through SubscriptionStore. The pending choice lives in newSubscription,
 * which starts as the current type from App.instance.state. The radio panels change it, and
 * updateUI redraws the screen from state plus that choice. Saving sets savePressed before calling
 * subscribe, so the store callback can navigate back to Rooms. The store is created in
 * onViewCreated and destroyed in onDestroyView, so it exists once per view.
 */
package com.teldarex.ui

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.amplitude.api.Amplitude
import com.teldarex.App
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.Page
import com.teldarex.event.ShowPageEvent
import com.teldarex.model.SubscriptionType
import com.teldarex.store.SubscriptionStore

import kotlin.math.max

class PlanFragment : BaseFragment() {

    /**
     * Argument key holding the origin Page's enum name, written by newInstance and read back by
     * the back button and the store callback.
     */
    private val ORIGIN_PAGE = "ORIGIN_PAGE"
    /**
     * Set only by the save button and cleared in the store callback, so only a callback that
     * follows a save press can navigate to Rooms.
     */
    private var savePressed = false
    /**
     * Pending plan choice, compared in updateUI against the stored subscription type to decide
     * whether the save button shows.
     */
    lateinit var newSubscription: SubscriptionType
    /**
     * Assigned in onViewCreated, which runs before onDestroyView reads it.
     */
    lateinit var subscriptionStore: SubscriptionStore

    companion object {
        /**
         * Stores the page's name rather than the enum, so it can be matched against
         * Page.ROOMS.name and rebuilt with Page.valueOf.
         */
        @JvmStatic fun newInstance(originPage: Page): PlanFragment {
            return PlanFragment().apply {
                arguments = Bundle().apply {
                    putString(ORIGIN_PAGE, originPage.name)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Amplitude.getInstance().logEvent("Rooms Plan Page")

        // Seeding from state makes the first updateUI check the current plan, if it is one of the
        // three, and hide the save button.
        newSubscription = App.instance.state.subscriptionType
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plan, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the new store built in each onViewCreated, so a recreated view never shares a
        // destroyed store.
        subscriptionStore.destroy()
    }


    override fun onResume() {
        super.onResume()

        // Rereads trial days and subscription type from state each time the screen returns to the
        // foreground.
        updateUI()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On a save press, the callback navigates only when the fragment was opened from Rooms;
        // other origins just clear the flag.
        subscriptionStore = SubscriptionStore(activity!!, {
            if (savePressed) {
                // A missing argument gives null, and null.equals(name) is false, so no navigation
                // happens.
                if (arguments?.getString(ORIGIN_PAGE).equals(Page.ROOMS.name)) {
                    RxBus.publish(ShowPageEvent(Page.ROOMS))
                }

                savePressed = false
            }
        })

        requireView().findViewById<ImageView>(R.id.backButton).setOnClickListener({
            // Rebuilds the origin Page from its stored name and asks the bus to show it.
            RxBus.publish(ShowPageEvent(Page.valueOf(arguments?.getString(ORIGIN_PAGE) ?: "")))
        })

        requireView().findViewById<TextView>(R.id.whyNotFreeLabel).setOnClickListener {
            showWhyNotFreeDialog()
        }
        
        requireView().findViewById<LinearLayout>(R.id.monthlyRadioPanel).setOnClickListener {
            // Ignores taps that arrive once the activity is gone or finishing; the same guard
            // appears on every panel and on save.
            if (activity == null || activity!!.isFinishing) return@setOnClickListener

            newSubscription = SubscriptionType.MONTHLY
            updateUI()
        }

        requireView().findViewById<LinearLayout>(R.id.biannuallyRadioPanel).setOnClickListener {
            if (activity == null || activity!!.isFinishing) return@setOnClickListener

            newSubscription = SubscriptionType.SIX_MONTHS
            updateUI()
        }

        requireView().findViewById<LinearLayout>(R.id.annuallyRadioPanel).setOnClickListener {
            if (activity == null || activity!!.isFinishing) return@setOnClickListener

            newSubscription = SubscriptionType.TWELVE_MONTHS
            updateUI()
        }

        requireView().findViewById<TextView>(R.id.saveButton).setOnClickListener {
            if (activity == null || activity!!.isFinishing) return@setOnClickListener

            // Lets the store callback know it may go back to Rooms.
            savePressed = true

            // Passes the activity and pending type to the store; its callback later handles the
            // navigation.
            subscriptionStore.subscribe(activity!!, newSubscription)
        }

        updateUI()
    }


    private fun updateUI() {
        val currentSubscription = App.instance.state.subscriptionType
        // Negative counts clamp to zero, so daysLeftInTrial = -3 counts as an expired trial in the
        // branch below.
        val currentTrialDays = max(0, App.instance.state.daysLeftInTrial)

        // Hides every optional panel first so that each branch below shows only its own. Otherwise
        // a panel from the previous state would stay visible.
        requireView().findViewById<LinearLayout>(R.id.trialPanel).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.subscriptionPanel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.howMuchWillItCostLabel).visibility = View.INVISIBLE

        // There are three cases: a trial with days left, a trial with zero or fewer days, and any
        // other type, which is treated as subscribed.
        if (currentSubscription === SubscriptionType.TRIAL && currentTrialDays > 0) { // Still in trial
            requireView().findViewById<TextView>(R.id.instructionsTitle).text = getString(R.string.plan_instructions_title_trial, App.instance.state.daysLeftInTrial.toString())
            requireView().findViewById<TextView>(R.id.instructionsLabel).text = resources.getText(R.string.plan_instructions_trial)

            requireView().findViewById<TextView>(R.id.howMuchWillItCostLabel).visibility = View.VISIBLE
            // Tapping the cost label reveals the trial panel and hides the label; the listener is
            // reattached on every redraw.
            requireView().findViewById<TextView>(R.id.howMuchWillItCostLabel).setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.trialPanel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.howMuchWillItCostLabel).visibility = View.GONE
            }
        } else if (currentSubscription === SubscriptionType.TRIAL) { // Expired trial
            requireView().findViewById<LinearLayout>(R.id.subscriptionPanel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.instructionsTitle).text = getString(R.string.plan_instructions_title_trial_expired)
            requireView().findViewById<TextView>(R.id.instructionsLabel).text = getString(R.string.plan_instructions_trialexpired)
        } else { // Have a subscription
            requireView().findViewById<LinearLayout>(R.id.subscriptionPanel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.instructionsTitle).text = getString(R.string.plan_instructions_title_subscribed)
            requireView().findViewById<TextView>(R.id.instructionsLabel).text = getString(R.string.plan_instructions_subscription)
        }

        // Subscription UI

        requireView().findViewById<TextView>(R.id.monthlyCostRadio).setTextColor(resources.getColor(R.color.more_grey))
        // All six labels are greyed first so that only the chosen plan turns pink below.
        requireView().findViewById<TextView>(R.id.monthlySkuRadio).setTextColor(resources.getColor(R.color.more_grey))
        requireView().findViewById<TextView>(R.id.biannuallyCostRadio).setTextColor(resources.getColor(R.color.more_grey))
        requireView().findViewById<TextView>(R.id.biannuallySkuRadio).setTextColor(resources.getColor(R.color.more_grey))
        requireView().findViewById<TextView>(R.id.annuallyCostRadio).setTextColor(resources.getColor(R.color.more_grey))
        requireView().findViewById<TextView>(R.id.annuallySkuRadio).setTextColor(resources.getColor(R.color.more_grey))
        // Unchecking all three buttons keeps at most one checked after the when below.
        requireView().findViewById<RadioButton>(R.id.monthlyRadio).isChecked = false
        requireView().findViewById<RadioButton>(R.id.biannuallyRadio).isChecked = false
        requireView().findViewById<RadioButton>(R.id.annuallyRadio).isChecked = false

        // Any other type, such as TRIAL, leaves every radio unchecked; a trial user sees no
        // selection until tapping a panel.
        when (newSubscription) {
            SubscriptionType.MONTHLY -> {
                requireView().findViewById<TextView>(R.id.monthlyCostRadio).setTextColor(resources.getColor(R.color.pink))
                requireView().findViewById<TextView>(R.id.monthlySkuRadio).setTextColor(resources.getColor(R.color.pink))
                requireView().findViewById<RadioButton>(R.id.monthlyRadio).isChecked = true
            }

            SubscriptionType.SIX_MONTHS -> {
                requireView().findViewById<TextView>(R.id.biannuallyCostRadio).setTextColor(resources.getColor(R.color.pink))
                requireView().findViewById<TextView>(R.id.biannuallySkuRadio).setTextColor(resources.getColor(R.color.pink))
                requireView().findViewById<RadioButton>(R.id.biannuallyRadio).isChecked = true
            }

            SubscriptionType.TWELVE_MONTHS -> {
                requireView().findViewById<TextView>(R.id.annuallyCostRadio).setTextColor(resources.getColor(R.color.pink))
                requireView().findViewById<TextView>(R.id.annuallySkuRadio).setTextColor(resources.getColor(R.color.pink))
                requireView().findViewById<RadioButton>(R.id.annuallyRadio).isChecked = true
            }

            else -> { }
        }


        // Save button

        requireView().findViewById<TextView>(R.id.saveButton).visibility = if (App.instance.state.subscriptionType === newSubscription) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }


    private fun showWhyNotFreeDialog() {
        // A fragment without a context cannot build a dialog, so the call does nothing.
        if (context == null) {
            return
        }

        // The close button only dismisses the dialog; it triggers nothing else on the screen.
        AlertDialog.Builder(context!!)
                .setView(R.layout.dialog_whynotfree)
                .setPositiveButton(R.string.button_close) { dialog, _ -> dialog.dismiss()  }
                .show()
    }
}
