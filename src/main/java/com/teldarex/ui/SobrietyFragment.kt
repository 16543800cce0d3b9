/*
 * Shows the user's sobriety details (sobriety date, time since it, current step and recent meeting
 * attendance) and lets each be changed through popups or a date picker. Every picker writes
 * straight to App.instance.user and then calls updateUI, which rereads the user and the check-in
 * store and rewrites all fields, so the screen keeps no state of its own. onViewCreated wires the
 * clicks and may show a rating dialog. onResume refreshes the fields, logs an analytics event and
 * shows the remote meetings notice until it is acknowledged. View lookups go through requireView,
 * so these methods must run only while the view exists.
 */
package com.teldarex.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.TextSwitcher
import android.widget.TextView
import com.amplitude.api.Amplitude
import com.teldarex.App
import com.teldarex.R
import com.teldarex.RATING_POPUP_SEQUENCE
import com.teldarex.px
import com.teldarex.model.AttendanceType
import com.teldarex.model.DateType
import org.json.JSONObject
import java.util.Calendar

class SobrietyFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = SobrietyFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sobriety, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The factory must be in place before updateUI calls setText on this switcher, which first
        // happens from onResume after this method; it builds the switcher's child views from
        // component_steptext.
        requireView().findViewById<TextSwitcher>(R.id.stepSwitcher).setFactory {
            layoutInflater.inflate(R.layout.component_steptext, null, false)
        }

        // Both animations are cut to 200 ms, so the old step text fades out while the new one
        // fades in.
        requireView().findViewById<TextSwitcher>(R.id.stepSwitcher).inAnimation =
            AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
        requireView().findViewById<TextSwitcher>(R.id.stepSwitcher).inAnimation.duration = 200L

        requireView().findViewById<TextSwitcher>(R.id.stepSwitcher).outAnimation =
            AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
        requireView().findViewById<TextSwitcher>(R.id.stepSwitcher).outAnimation.duration = 200L

        // Each label and its field open the same prompt, so a tap on either part of a row works.
        requireView().findViewById<TextView>(R.id.birthdayField).setOnClickListener { promptForBirthday() }
        requireView().findViewById<TextView>(R.id.birthdayLabel).setOnClickListener { promptForBirthday() }
        requireView().findViewById<TextView>(R.id.timeLabel).setOnClickListener { promptForDateType() }
        requireView().findViewById<TextView>(R.id.timeField).setOnClickListener { promptForDateType() }
        requireView().findViewById<TextView>(R.id.attendanceLabel).setOnClickListener { promptForAttendanceType() }
        requireView().findViewById<TextView>(R.id.attendanceField).setOnClickListener { promptForAttendanceType() }
        requireView().findViewById<TextView>(R.id.stepField).setOnClickListener { promptForStep() }
        requireView().findViewById<TextView>(R.id.setStepField).setOnClickListener { promptForStep() }
        requireView().findViewById<TextView>(R.id.stepLabel).setOnClickListener { promptForStep() }

        // Runs on every view creation, so the rating counter advances each time the screen is
        // built, not each time it resumes.
        checkForRating()
    }

    /**
     * Counts openings of this screen and shows the rating dialog when the new count equals an
     * entry of RATING_POPUP_SEQUENCE; for example, if the sequence held 3 and the stored count was
     * 2, this opening stores 3 and shows the dialog. Once ratingComplete is set, or while the
     * fragment has no activity, the counter stops advancing.
     */
    private fun checkForRating() {
        val appState = App.instance.state
        val activity = activity
        if (!appState.ratingComplete && activity != null) {
            val openedCount = appState.sobrietyOpenedCount + 1
            appState.sobrietyOpenedCount = openedCount
            for (count in RATING_POPUP_SEQUENCE) {
                if (count == openedCount) {
                    RatingsDialog(activity).show()
                }
            }
        }
    }

    /**
     * Offers years or days for the time display; the chosen DateType is stored on the user before
     * the popup closes and the fields redraw.
     */
    private fun promptForDateType() {
        val options = arrayOf(DateType.YEARS, DateType.DAYS)

        val context = requireContext()
        val anchor = requireView().findViewById<TextView>(R.id.timeLabel)

        val dialog = PopupDialog(context, anchor).apply {
            setVerticalOffset(-20.px)

            // position indexes options directly, so the popup lists items in the same order as the
            // array.
            setItems(options, AdapterView.OnItemClickListener { _, _, position, _ ->
                App.instance.user.dateType = options[position]
                dismiss()
                updateUI()
            })
        }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        updateUI()
        val user = App.instance.user

        // org.json accepts this single-quoted text; the event reports YES or NO for whether a
        // sobriety date and a step have been set.
        Amplitude.getInstance()
                .logEvent("Sobriety Page", JSONObject("{'sobriety_date_set':'" + (if(user.getBirthdaySpecified()) "YES" else "NO") + "', " +
                        "'step_set':'" + (if(!user.getStepSpecified()) "NO" else "YES") + "'}"))

        // Called on each resume, so the notice reappears until its OK button has been pressed.
        showRemoteMeetingsDialog()
    }

    /**
     * Shows the remote meetings notice with its middle sentence in bold. Only the OK button sets
     * remoteMeetingsDialogShown; closing the dialog any other way leaves the flag false.
     */
    private fun showRemoteMeetingsDialog() {
        val context = context ?: return
        val appState = App.instance.state
        if (appState.remoteMeetingsDialogShown) {
            return
        }

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_remotemeetings, null)

        val content = StyleableString(context)
        content.append(context.getText(R.string.remotedialog_content1))
        content.append(" ")
        // The style covers only the text just appended, because StyleableString spans the last
        // appended length.
        content.append(context.getText(R.string.remotedialog_content2), R.style.bold)
        content.append(" ")
        content.append(context.getText(R.string.remotedialog_content3))

        view.findViewById<TextView>(R.id.content).text = content

        AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.button_ok) { dialog, _ ->
                    App.instance.state.remoteMeetingsDialogShown = true
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Same flow as promptForDateType; the chosen type sets the window of days over which updateUI
     * counts check-ins.
     */
    private fun promptForAttendanceType() {
        val options = arrayOf(AttendanceType.SEVEN_DAY_ATTENDANCE, AttendanceType.THIRTY_DAY_ATTENDANCE, AttendanceType.NINETY_DAY_ATTENDANCE)

        val context = requireContext()
        val anchor = requireView().findViewById<TextView>(R.id.attendanceLabel)

        val dialog = PopupDialog(context, anchor).apply {
            setVerticalOffset(-20.px)

            setItems(options, AdapterView.OnItemClickListener { _, _, position, _ ->
                App.instance.user.attendanceType = options[position]
                dismiss()
                updateUI()
            })
        }

        dialog.show()
    }

    private fun promptForStep() {
        // Steps 1 to 12 are offered; updateUI treats a step of 0 or below as not set.
        val steps = arrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)

        val context = requireContext()
        val anchor = requireView().findViewById<TextView>(R.id.stepField)

        val dialog = PopupDialog(context, anchor).apply {
            // Limits the popup to three visible rows and aligns it to the top and end of the step
            // field.
            maxRows = 3
            setHorizontalOffset(0)
            setVerticalOffset(-50.px)
            setDropDownGravity(Gravity.TOP or Gravity.END)
            setItems(steps, AdapterView.OnItemClickListener { _, _, position, _ ->
                App.instance.user.step = steps[position]
                dismiss()
                updateUI()
            })
        }
        dialog.show()
    }

    /**
     * Opens a date picker seeded with the stored sobriety date and saves the picked date back to
     * the user.
     */
    private fun promptForBirthday() {
        data class LocalDate(val year: Int, val month: Int, val day: Int)

        val user = App.instance.user

        val calendar = Calendar.getInstance()
        calendar.time = user.birthday
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
        // unchanged; the local LocalDate only groups the three values.
        val birthdayDate = LocalDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])

        DatePickerDialog(
                requireActivity(),
                DatePickerDialog.OnDateSetListener { _, y, m, d ->
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.YEAR, y)
                    cal.set(Calendar.MONTH, m)
                    cal.set(Calendar.DAY_OF_MONTH, d)
                    val date = cal.time

                    user.birthday = date
                    updateUI()
                },
                birthdayDate.year,
                birthdayDate.month,
                birthdayDate.day
        ).show()
    }

    /**
     * The single refresh point, called after each picker and on resume; it rewrites every field
     * from the current user and check-ins.
     */
    private fun updateUI() {
        val user = App.instance.user

        requireView().findViewById<TextSwitcher>(R.id.stepSwitcher).setText(user.getStepText())

        requireView().findViewById<TextView>(R.id.timeLabel).text = user.getTimeTypeText()
        // A step of 0 or below shows SET instead of a number.
        requireView().findViewById<TextView>(R.id.stepField).text = if (user.step > 0) user.step.toString() else "SET"
        requireView().findViewById<TextView>(R.id.attendanceLabel).text = user.getAttendanceTypeText()
        requireView().findViewById<TextView>(R.id.birthdayField).text = user.getBirthdayText()
        requireView().findViewById<TextView>(R.id.timeField).text = user.getTimeSinceBirthdayText()
        // Exactly one of setStepField and stepField is visible; INVISIBLE keeps the hidden one's
        // layout space so the row does not shift.
        requireView().findViewById<TextView>(R.id.setStepField).visibility =
                if (user.getStepSpecified()) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.stepField).visibility =
                if (user.getStepSpecified()) View.VISIBLE else View.INVISIBLE

        // update meetings attended count
        val checkIns = App.instance.checkInStore.checkIns
        val attendanceType = App.instance.user.attendanceType

        val cal = Calendar.getInstance()
        // The window starts attendanceType.days + 1 days before now, at the current time of day;
        // with days = 7 and now at noon on the 10th, it starts at noon on the 2nd, and any
        // check-in at or after that instant, including a future one, is counted.
        cal.add(Calendar.DATE, -attendanceType.days - 1)
        val startDate = cal.time

        var attendancecount = 0
        for (checkIn in checkIns) {
            if (!checkIn.date.before(startDate)) {
                attendancecount++
            }
        }
        requireView().findViewById<TextView>(R.id.attendanceField).text = attendancecount.toString()
    }
}
