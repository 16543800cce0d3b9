/*
 * Shows a screen of meeting-room filter controls and keeps them in step with a RoomFilter and the
 * user's distance units. Each switch and checkbox writes its state straight into the roomFilter
 * field, while distance, units and time of day are chosen from PopupDialog lists anchored to the
 * tapped label. updateUI copies the stored values back into every control, and updateTitlebar
 * recounts the active filters. Closing or going back publishes a FilterUpdatedEvent on RxBus
 * carrying the field, so listeners get the filter as it stands when the screen is left.
 */
package com.teldarex.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.teldarex.App
import com.teldarex.DISTANCE_OPTIONS_KM
import com.teldarex.DISTANCE_OPTIONS_MILES
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.event.FilterUpdatedEvent
import com.teldarex.px
import com.teldarex.model.DistanceType
import com.teldarex.model.RoomFilter
import com.teldarex.model.TimeOfDayType

class RoomFilterActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate, before any listener can run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var roomFilter: RoomFilter

    companion object {
        /**
         * Builds a plain Intent with no extras; the screen loads its state from RoomFilter(this)
         * rather than from the intent.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, RoomFilterActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_filter)

        roomFilter = RoomFilter(this)

        val closeButton = this.findViewById<ImageView>(R.id.filterCloseButton)
        closeButton.setOnClickListener {
            // Publishing before finish, as onBackPressed also does, means both ways out notify
            // RxBus subscribers with the current filter.
            RxBus.publish(FilterUpdatedEvent(roomFilter))
            this.finish()
        }

        val clearButton = this.findViewById<TextView>(R.id.filterClearButton)
        clearButton.setOnClickListener {
            // Reset runs on a separate RoomFilter built from the context, and updateUI then reads
            // its values through another new instance.
            RoomFilter(this).reset()
            updateUI()
        }

        // Each program switch reads its checked state after the click has toggled it and writes it
        // into the field. Only the title bar is refreshed, not the whole form.
        val filter_program_aa = this.findViewById<SwitchCompat>(R.id.filter_program_aa)
        filter_program_aa.setOnClickListener {
            roomFilter.includeAA = findViewById<SwitchCompat>(R.id.filter_program_aa).isChecked
            updateTitlebar()
        }
        val filter_program_na = this.findViewById<SwitchCompat>(R.id.filter_program_na)
        filter_program_na.setOnClickListener {
            roomFilter.includeNA = findViewById<SwitchCompat>(R.id.filter_program_na).isChecked
            updateTitlebar()
        }
        val filter_program_cma = this.findViewById<SwitchCompat>(R.id.filter_program_cma)
        filter_program_cma.setOnClickListener {
            roomFilter.includeCMA = findViewById<SwitchCompat>(R.id.filter_program_cma).isChecked
            updateTitlebar()
        }
        val filter_program_al = this.findViewById<SwitchCompat>(R.id.filter_program_al)
        filter_program_al.setOnClickListener {
            roomFilter.includeAL = findViewById<SwitchCompat>(R.id.filter_program_al).isChecked
            updateTitlebar()
        }

        // The meeting-flag checkboxes follow the same pattern: click, copy isChecked into the
        // matching RoomFilter property, then recount the filters in the title.
        val filter_flag_womenstag = this.findViewById<CheckBox>(R.id.filter_flag_womenstag)
        filter_flag_womenstag.setOnClickListener {
            roomFilter.womensStag = findViewById<CheckBox>(R.id.filter_flag_womenstag).isChecked
            updateTitlebar()
        }
        val filter_flag_menstag = this.findViewById<CheckBox>(R.id.filter_flag_menstag)
        filter_flag_menstag.setOnClickListener {
            roomFilter.mensStag = findViewById<CheckBox>(R.id.filter_flag_menstag).isChecked
            updateTitlebar()
        }
        val filter_flag_bookstudy = this.findViewById<CheckBox>(R.id.filter_flag_bookstudy)
        filter_flag_bookstudy.setOnClickListener {
            roomFilter.bookStudy = findViewById<CheckBox>(R.id.filter_flag_bookstudy).isChecked
            updateTitlebar()
        }
        val filter_flag_stepstudy = this.findViewById<CheckBox>(R.id.filter_flag_stepstudy)
        filter_flag_stepstudy.setOnClickListener {
            roomFilter.stepStudy = findViewById<CheckBox>(R.id.filter_flag_stepstudy).isChecked
            updateTitlebar()
        }
        val filter_flag_speaker = this.findViewById<CheckBox>(R.id.filter_flag_speaker)
        filter_flag_speaker.setOnClickListener {
            roomFilter.speaker = findViewById<CheckBox>(R.id.filter_flag_speaker).isChecked
            updateTitlebar()
        }
        val filter_flag_closed = this.findViewById<CheckBox>(R.id.filter_flag_closed)
        filter_flag_closed.setOnClickListener {
            roomFilter.closed = findViewById<CheckBox>(R.id.filter_flag_closed).isChecked
            updateTitlebar()
        }
        val filter_flag_lgtbq = this.findViewById<CheckBox>(R.id.filter_flag_lgtbq)
        filter_flag_lgtbq.setOnClickListener {
            roomFilter.lgtbq = findViewById<CheckBox>(R.id.filter_flag_lgtbq).isChecked
            updateTitlebar()
        }
        val filter_flag_young = this.findViewById<CheckBox>(R.id.filter_flag_young)
        filter_flag_young.setOnClickListener {
            roomFilter.youngPeople = findViewById<CheckBox>(R.id.filter_flag_young).isChecked
            updateTitlebar()
        }
        val filter_flag_chips = this.findViewById<CheckBox>(R.id.filter_flag_chips)
        filter_flag_chips.setOnClickListener {
            roomFilter.chips = findViewById<CheckBox>(R.id.filter_flag_chips).isChecked
            updateTitlebar()
        }
        val filter_flag_meditation = this.findViewById<CheckBox>(R.id.filter_flag_meditation)
        filter_flag_meditation.setOnClickListener {
            roomFilter.meditation = findViewById<CheckBox>(R.id.filter_flag_meditation).isChecked
            updateTitlebar()
        }
        val filter_flag_spanish = this.findViewById<CheckBox>(R.id.filter_flag_spanish)
        filter_flag_spanish.setOnClickListener {
            roomFilter.spanish = findViewById<CheckBox>(R.id.filter_flag_spanish).isChecked
            updateTitlebar()
        }
        val filter_flag_wheelchair = this.findViewById<CheckBox>(R.id.filter_flag_wheelchair)
        filter_flag_wheelchair.setOnClickListener {
            roomFilter.wheelchair = findViewById<CheckBox>(R.id.filter_flag_wheelchair).isChecked
            updateTitlebar()
        }

        // The in-person and remote switches are handled like the program switches.
        val filter_location_inperson = this.findViewById<SwitchCompat>(R.id.filter_location_inperson)
        filter_location_inperson.setOnClickListener {
            roomFilter.includeInPerson = findViewById<SwitchCompat>(R.id.filter_location_inperson).isChecked
            updateTitlebar()
        }

        val filter_location_remote = this.findViewById<SwitchCompat>(R.id.filter_location_remote)
        filter_location_remote.setOnClickListener {
            roomFilter.includeRemote = findViewById<SwitchCompat>(R.id.filter_location_remote).isChecked
            updateTitlebar()
        }

        // These three labels are not edited directly; tapping one opens a popup list anchored to
        // it.
        val filter_dist = this.findViewById<TextView>(R.id.filter_dist)
        filter_dist.setOnClickListener {
            promptForDistance()
        }
        val filter_units = this.findViewById<TextView>(R.id.filter_units)
        filter_units.setOnClickListener {
            promptForUnits()
        }
        val filter_timeofday = this.findViewById<TextView>(R.id.filter_timeofday)
        filter_timeofday.setOnClickListener {
            promptForTimeOfDay()
        }

        // Click listeners are used instead of checked-change listeners, so setting isChecked here
        // does not fire them and does not write back into the filter.
        updateUI()
    }

    override fun onBackPressed() {
        RxBus.publish(FilterUpdatedEvent(roomFilter))
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Passing 0, 0 turns off the transition animation when the screen is left.
        overridePendingTransition(0, 0)
    }

    private fun promptForUnits() {
        // The order of this array is the order of the popup rows, and the tapped position indexes
        // back into it.
        val types = arrayOf(DistanceType.MILES, DistanceType.KILOMETERS)

        // The popup is anchored to the tapped view and moved up by 40.px.
        val miniDialog = PopupDialog(this, this.findViewById<TextView>(R.id.filter_units))
        miniDialog.setVerticalOffset(-40.px)

        // Picking units changes distanceType on App.instance.user, not on the filter, so the
        // choice outlives this screen.
        miniDialog.setItems(types, AdapterView.OnItemClickListener { parent, v, position, id ->
            App.instance.user.distanceType = types[position]
            // The distance and unit labels are rebuilt from the view tags, which updateUI sets;
            // updateUI then rewrites both labels from the user's new distanceType.
            this.findViewById<TextView>(R.id.filter_dist).text = distanceString(this.findViewById<TextView>(R.id.filter_dist).tag as Int, this.findViewById<TextView>(R.id.filter_units).tag as DistanceType)
            this.findViewById<TextView>(R.id.filter_units).text = (this.findViewById<TextView>(R.id.filter_units).tag as DistanceType).toString()
            miniDialog.dismiss()
            updateUI()
        })
        miniDialog.show()
    }

    private fun promptForTimeOfDay() {
        // Rows appear in this order, and the chosen position picks the TimeOfDayType stored in the
        // filter.
        val times = arrayOf(TimeOfDayType.MORNING, TimeOfDayType.AFTERNOON, TimeOfDayType.EVENING, TimeOfDayType.ALL)

        val miniDialog = PopupDialog(this, this.findViewById<TextView>(R.id.filter_timeofday))
        miniDialog.setVerticalOffset(-40.px)

        miniDialog.setItems(times, AdapterView.OnItemClickListener { parent, v, position, id ->
            roomFilter.timeOfDay = times[position]
            // The label is set at once; updateUI then reads it back from a fresh RoomFilter.
            this.findViewById<TextView>(R.id.filter_timeofday).text = times[position].toString()
            miniDialog.dismiss()
            updateUI()
        })
        miniDialog.show()
    }

    private fun promptForDistance() {

        val displayOptions = ArrayList<String>()
        // Units come from the tag set in updateUI, not from user directly.
        val type = this.findViewById<TextView>(R.id.filter_units).tag as DistanceType
        // The unit decides which option list is shown, so the rows are in the units the user
        // currently sees.
        val distances = if (type == DistanceType.MILES) DISTANCE_OPTIONS_MILES else DISTANCE_OPTIONS_KM

        for (i in distances.indices) {
            // Each row is the number, a space, then type.toShortString(), unlike distanceString,
            // which leaves out the space.
            displayOptions.add("${distances[i]} ${type.toShortString()}")
        }
        val miniDialog = PopupDialog(this, this.findViewById<TextView>(R.id.filter_dist))
        miniDialog.setVerticalOffset(-40.px)

        miniDialog.setItems(displayOptions.toTypedArray(), AdapterView.OnItemClickListener { parent, v, position, id ->
            roomFilter.maxDistance = DISTANCE_OPTIONS_MILES[position]
            this.findViewById<TextView>(R.id.filter_dist).text = distanceString(this.findViewById<TextView>(R.id.filter_dist).tag as Int, this.findViewById<TextView>(R.id.filter_units).tag as DistanceType)

            miniDialog.dismiss()
            updateUI()
        })
        miniDialog.show()
    }

    private fun updateUI() {
        // This local shadows the field, so the controls are filled from a freshly built RoomFilter
        // rather than from the activity's instance.
        val roomFilter = RoomFilter(this)

        val user = App.instance.user

        (this.findViewById<SwitchCompat>(R.id.filter_program_aa)).isChecked = roomFilter.includeAA
        (this.findViewById<SwitchCompat>(R.id.filter_program_na)).isChecked = roomFilter.includeNA
        (this.findViewById<SwitchCompat>(R.id.filter_program_cma)).isChecked = roomFilter.includeCMA
        (this.findViewById<SwitchCompat>(R.id.filter_program_al)).isChecked = roomFilter.includeAL

        (this.findViewById<SwitchCompat>(R.id.filter_location_inperson)).isChecked = roomFilter.includeInPerson
        (this.findViewById<SwitchCompat>(R.id.filter_location_remote)).isChecked = roomFilter.includeRemote


        // indexOf returns -1 when the stored distance is not a miles option, and Math.max turns
        // that into 0, so the first option is shown instead of causing an out-of-range index.
        val distanceIndex = Math.max(DISTANCE_OPTIONS_MILES.indexOf(roomFilter.maxDistance), 0)
        // the stored distance is a miles option; show the option at the same index in the user's units
        val shownDistance = if (user.distanceType == DistanceType.MILES) DISTANCE_OPTIONS_MILES[distanceIndex] else DISTANCE_OPTIONS_KM[distanceIndex]
        this.findViewById<TextView>(R.id.filter_dist).text = distanceString(shownDistance, user.distanceType)
        // The tag keeps the stored miles value, not the number shown, whenever the units are
        // kilometers.
        this.findViewById<TextView>(R.id.filter_dist).tag = roomFilter.maxDistance

        this.findViewById<TextView>(R.id.filter_units).text = user.distanceType.toString()
        // promptForDistance and the units popup read the current unit from this tag.
        this.findViewById<TextView>(R.id.filter_units).tag = user.distanceType

        this.findViewById<TextView>(R.id.filter_timeofday).text = roomFilter.timeOfDay.toString()
        this.findViewById<TextView>(R.id.filter_timeofday).tag = roomFilter.timeOfDay

        (this.findViewById<CheckBox>(R.id.filter_flag_womenstag)).isChecked = roomFilter.womensStag
        (this.findViewById<CheckBox>(R.id.filter_flag_menstag)).isChecked = roomFilter.mensStag
        (this.findViewById<CheckBox>(R.id.filter_flag_bookstudy)).isChecked = roomFilter.bookStudy
        (this.findViewById<CheckBox>(R.id.filter_flag_stepstudy)).isChecked = roomFilter.stepStudy
        (this.findViewById<CheckBox>(R.id.filter_flag_speaker)).isChecked = roomFilter.speaker
        (this.findViewById<CheckBox>(R.id.filter_flag_closed)).isChecked = roomFilter.closed
        (this.findViewById<CheckBox>(R.id.filter_flag_lgtbq)).isChecked = roomFilter.lgtbq
        (this.findViewById<CheckBox>(R.id.filter_flag_chips)).isChecked = roomFilter.chips
        (this.findViewById<CheckBox>(R.id.filter_flag_young)).isChecked = roomFilter.youngPeople
        (this.findViewById<CheckBox>(R.id.filter_flag_meditation)).isChecked = roomFilter.meditation
        (this.findViewById<CheckBox>(R.id.filter_flag_spanish)).isChecked = roomFilter.spanish
        (this.findViewById<CheckBox>(R.id.filter_flag_wheelchair)).isChecked = roomFilter.wheelchair

        // The title bar is refreshed last, after every control has been set.
        updateTitlebar()
    }

    /**
     * Reads the roomFilter field, not the instance built in updateUI. INVISIBLE, rather than GONE,
     * keeps the clear button's space in the layout when the filter is still at its defaults.
     */
    private fun updateTitlebar() {
        // clear button
        this.findViewById<TextView>(R.id.filterClearButton).visibility = if (roomFilter.isDefault()) View.INVISIBLE else View.VISIBLE

        // titlebar
        var string = getString(R.string.filter_title)
        // A count of 0 leaves the bare title; a count of 3 adds " (3)" after it.
        val filterCount = roomFilter.filterCount()
        if (filterCount > 0) {
            string = "$string ($filterCount)"
        }
        this.findViewById<TextView>(R.id.titleLabel).text = string
    }

    /**
     * Joins the number and the short unit with no space between them; for example, a distance of
     * 10 becomes "10" followed directly by type.toShortString().
     */
    private fun distanceString(distance: Int, type: DistanceType): String {
        return "$distance${type.toShortString()}"
    }
}
