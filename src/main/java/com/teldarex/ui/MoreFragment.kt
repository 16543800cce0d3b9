/*
 * Shows a settings-style screen whose labels and value fields each start an action: sending
 * feedback, opening the privacy page, picking a distance unit, opening bookmarks, attendance, the
 * plan, inviting friends or the log screen. Moving to another in-app screen is done by publishing
 * a ShowFragmentEvent on RxBus instead of running a fragment transaction here. The right-hand
 * values come from App.instance and are written by updateUI, which runs once the view exists and
 * again after a new unit is picked. Amplitude events are logged when the page resumes and when the
 * invite or privacy pages open.
 */
package com.teldarex.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.amplitude.api.Amplitude
import com.teldarex.App
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.Page
import com.teldarex.event.ShowFragmentEvent
import com.teldarex.model.DistanceType
import com.teldarex.sendFeedback

class MoreFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_more, container, false)
        return view
    }

    /**
     * Listeners are attached here rather than in onCreateView because requireView() throws until
     * the view has been returned. The distance, bookmarks, attendance and plan rows wire both
     * label and field to the same action, so a tap anywhere on the row works.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.feedbackLabel).setOnClickListener {
            sendFeedback(this.activity!!)
        }
        requireView().findViewById<TextView>(R.id.privacyLabel).setOnClickListener {
            showPrivacyPolicy()
        }
        requireView().findViewById<TextView>(R.id.distanceField).setOnClickListener {
            promptForDistance()
        }
        requireView().findViewById<TextView>(R.id.distanceLabel).setOnClickListener {
            promptForDistance()
        }

        requireView().findViewById<TextView>(R.id.bookmarksLabel).setOnClickListener {
            showBookmarks()
        }
        requireView().findViewById<TextView>(R.id.bookmarksField).setOnClickListener {
            showBookmarks()
        }
        requireView().findViewById<TextView>(R.id.attendanceLabel).setOnClickListener {
            showAttendance()
        }
        requireView().findViewById<TextView>(R.id.attendanceField).setOnClickListener {
            showAttendance()
        }

        requireView().findViewById<TextView>(R.id.planField).setOnClickListener {
            showPlan()
        }
        requireView().findViewById<TextView>(R.id.planLabel).setOnClickListener {
            showPlan()
        }

        requireView().findViewById<TextView>(R.id.inviteLabel).setOnClickListener {
            inviteFriends()
        }

        requireView().findViewById<TextView>(R.id.logLabel).setOnClickListener {
            // The log screen is started as its own activity, unlike the bus-driven fragments
            // below.
            startActivity(LogActivity.newIntent(requireContext()))
        }

        // Runs last so every field shows current data as soon as the view is shown.
        updateUI()
    }

    private fun inviteFriends() {
        Amplitude.getInstance().logEvent("Invite Page")
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.popup_invitefriends, null)
        // The final true makes the popup focusable, so it takes key and touch input ahead of the
        // screen beneath it.
        val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val cv = popup.contentView

        popup.setBackgroundDrawable(context?.resources?.getDrawable(R.drawable.shadow))

        cv.findViewById<TextView>(R.id.inviteFriendsEmailButton).setOnClickListener(View.OnClickListener {inviteFriendsEmail(popup)})
        cv.findViewById<TextView>(R.id.inviteFriendsSmsButton).setOnClickListener(View.OnClickListener {inviteFriendsSms(popup)})
        // The label only supplies a window to attach to; Gravity.CENTER with zero offsets centres
        // the popup in that window.
        popup.showAtLocation(requireView().findViewById<View>(R.id.inviteLabel), Gravity.CENTER, 0, 0)
    }

    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("More Page")
    }

    /**
     * The popup is dismissed after the attempt whether or not an app handled the intent.
     */
    private fun inviteFriendsEmail(popup: PopupWindow) {
        val bodyString = getString(R.string.invitefriends_body);
        val subjectString = getString(R.string.invitefriends_subject);

        // An empty mailto address leaves the recipient to the user, and ACTION_SENDTO limits
        // matches to apps that handle that scheme.
        val data = Uri.fromParts("mailto", "", null);
        val intent = Intent(Intent.ACTION_SENDTO, data);
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
        intent.putExtra(Intent.EXTRA_TEXT, bodyString);
        try {
        startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (e: android.content.ActivityNotFoundException) {
            Toast.makeText(activity!!, getString(R.string.invitefriends_nosms), Toast.LENGTH_SHORT).show()
        }
        popup.dismiss()
    }

    private fun inviteFriendsSms(popup: PopupWindow) {
        val bodyString = getString(R.string.invitefriends_body);

        val data = Uri.fromParts("smsto", "", null);
        val intent = Intent(Intent.ACTION_SENDTO, data);
        // sms_body is the extra key messaging apps read for prefilled text.
        intent.putExtra("sms_body", bodyString);
        try {
            startActivity(intent);
        } catch (e: android.content.ActivityNotFoundException) {
            Toast.makeText(activity!!, getString(R.string.invitefriends_nosms), Toast.LENGTH_SHORT).show()
        }
        popup.dismiss()
    }

    /**
     * PlanFragment receives Page.MORE as its only argument.
     */
    private fun showPlan() {
        RxBus.publish(ShowFragmentEvent(PlanFragment.newInstance(Page.MORE)))
    }

    private fun showAttendance() {
        RxBus.publish(ShowFragmentEvent(CheckInFragment.newInstance()))
    }

    private fun showBookmarks() {
        RxBus.publish(ShowFragmentEvent(BookmarksFragment.newInstance()))
    }

    private fun promptForDistance() {
        // Array order maps the tapped position: 0 gives MILES, 1 gives KILOMETERS.
        val entries = arrayOf<DistanceType>(DistanceType.MILES, DistanceType.KILOMETERS)

        // The dialog is anchored to the distance field.
        val dialog = PopupDialog(requireContext(), requireView().findViewById(R.id.distanceField))
        dialog.setItems(entries, { parent, view, position, id ->
            App.instance.user.distanceType = entries[position]
            dialog.dismiss()
            // Refreshes the field so the new unit's label shows at once.
            updateUI()
        })
        dialog.show()
    }

    private fun updateUI() {
        val user = App.instance.user
        // Counts are shown as plain numbers, so 3 stored bookmarks display as "3".
        requireView().findViewById<TextView>(R.id.bookmarksField).text = App.instance.bookmarkStore.bookmarks.size.toString()
        requireView().findViewById<TextView>(R.id.attendanceField).text = App.instance.checkInStore.checkIns.size.toString()
        requireView().findViewById<TextView>(R.id.distanceField).text = getString(user.distanceType.resId)
        // displayString acts as the format pattern and daysLeftInTrial fills it; a pattern holding
        // %d with 5 days left shows 5 in its place.
        requireView().findViewById<TextView>(R.id.planField).text = String.format(
            App.instance.state.subscriptionType.displayString,
            App.instance.state.daysLeftInTrial)

    }

    private fun showPrivacyPolicy() {
        Amplitude.getInstance().logEvent("Privacy Policy Page")
        // ACTION_VIEW with an http URI is handed to whichever app opens web links.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse("http://app-site.example/privacypolicy.html"))
        startActivity(intent)
    }

    companion object {

        /**
         * JvmStatic lets Java callers use MoreFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(
            ) =
            MoreFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
