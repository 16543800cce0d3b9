/*
 * Shows the details of one meeting room, passed in through an intent extra, and offers actions on
 * it. onCreate reads the room once, then fills the screen along one of two branches. Remote rooms
 * get web and phone details with join and call buttons. In-person rooms get an address, a distance
 * and a map, which arrives later through onMapReady. The remaining actions are directions, a
 * weekly calendar reminder, a bookmark and a dated check-in; each saving action shows a snackbar
 * whose undo reverses that one change. Calendar access is asked for first, and
 * onRequestPermissionsResult calls setReminder again once it is granted.
 */
package com.teldarex.ui

import android.Manifest
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.amplitude.api.Amplitude
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.teldarex.App
import com.teldarex.DISTANCE_FORMAT
import com.teldarex.INITIAL_ZOOM
import com.teldarex.R
import com.teldarex.TIME_FORMAT
import com.teldarex.distanceTo
import com.teldarex.dayOfWeek
import com.teldarex.model.CheckIn
import com.teldarex.model.Room
import com.teldarex.model.RoomMarker

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.json.JSONObject

/**
 * Implementing OnMapReadyCallback lets getMapAsync(this) deliver the map to onMapReady, and only
 * the in-person branch of onCreate asks for it.
 */
class RoomDetailActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * onRequestPermissionsResult matches this code to know that a calendar request has returned
     * and the reminder should be retried.
     */
    private val REQUEST_CALENDAR_PERMISSION = 123
    /**
     * Assigned in onCreate from the intent extra; every handler and callback reads it, so none may
     * run before onCreate.
     */
    private lateinit var room: Room

    companion object {

        private const val KEY_ROOM = "ROOM"

        /**
         * Stores the room under KEY_ROOM, the same key onCreate reads back, so launching through
         * here keeps the two sides in step.
         */
        fun newIntent(context: Context, room: Room): Intent {
            val intent = Intent(context, RoomDetailActivity::class.java)
            intent.putExtra(KEY_ROOM, room)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_detail)

        room = intent.getParcelableExtra(KEY_ROOM)

        // Falls back to the current time when startTime is null, so the title always has a time.
        findViewById<TextView>(R.id.titleField).text = "${room.dayOfWeek}, ${TIME_FORMAT.format(room.startTime ?: Date())}"
        findViewById<TextView>(R.id.nameField).text = room.roomName
        findViewById<TextView>(R.id.organizationField).text = room.organization
        findViewById<TextView>(R.id.organizationField).setTextColor(room.organizationColor)

        // INVISIBLE keeps the directions button's space in the layout, while GONE removes the join
        // and call buttons entirely. Remote rooms show each of those only when isWeb or isPhone is
        // set.
        if (room.isRemote) {
            findViewById<LinearLayout>(R.id.getDirectionsButton).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.joinButton).visibility = if (room.isWeb) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.callButton).visibility = if (room.isPhone) View.VISIBLE else View.GONE
        } else {
            findViewById<LinearLayout>(R.id.getDirectionsButton).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.joinButton).visibility = View.GONE
            findViewById<LinearLayout>(R.id.callButton).visibility = View.GONE
        }

        if (room.isRemote) {
            // Joins webAddress, then the phone number and then the labelled notes, each after a
            // blank line only when present. With webAddress "x" and no phone or notes, this gives
            // "x\n\n", and trim reduces it to "x".
            var address = "${room.webAddress}${if (room.phoneNumber.isNotEmpty()) {
                "\n\n${room.phoneNumber}"
            } else {
                ""
            }}\n\n${if(room.notes.isNotEmpty()) {
                "${getString(R.string.roomdetail_notes)} ${room.notes}"
            } else {
                ""
            }}"

            findViewById<TextView>(R.id.addressField).text = address.trim()

            findViewById<TextView>(R.id.locationField).visibility = View.GONE
            // A room flagged both web and phone gets the web label and icon, because isWeb is
            // checked first.
            findViewById<TextView>(R.id.remoteLabel).text = getText(if (room.isWeb) {
                R.string.room_web
            } else {
                R.string.room_phone
            })
            findViewById<ImageView>(R.id.remoteIcon).setImageResource(if (room.isWeb) {
                R.drawable.ic_web
            } else {
                R.drawable.ic_phone_bg
            })

            findViewById<TextView>(R.id.distanceField).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.remotePanel).visibility = View.GONE
            findViewById<TextView>(R.id.locationField).visibility = View.VISIBLE
            // A blank address1 hides the location line rather than showing an empty one.
            if (room.address1.isNotBlank()) {
                findViewById<TextView>(R.id.locationField).text = room.address1.toUpperCase()
            } else {
                findViewById<TextView>(R.id.locationField).visibility = View.GONE
            }
            findViewById<TextView>(R.id.addressField).text = "${room.address2} ${room.city} ${room.state}"

            // Measures from the location held in the app state, in the user's chosen unit, then
            // appends that unit's short suffix to the formatted number.
            val roomDistance = room.location.distanceTo(App.instance.state.location, App.instance.user.distanceType)
            val distance = "${DISTANCE_FORMAT.format(roomDistance)}${App.instance.user.distanceType.toShortString()}"
            findViewById<TextView>(R.id.distanceField).text = distance

            // Only this branch requests the map, so onMapReady never runs for remote rooms.
            val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
            mapFragment.getMapAsync(this)
        }

        findViewById<TextView>(R.id.attributesField).text = room.attributes
        findViewById<LinearLayout>(R.id.warningLabel).visibility = if (room.suspended) View.VISIBLE else View.GONE

        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }

        // Listeners are attached to all buttons, but the visibility set above decides which ones
        // can actually be tapped.
        findViewById<LinearLayout>(R.id.getDirectionsButton).setOnClickListener { getDirections() }
        findViewById<TextView>(R.id.reminderButton).setOnClickListener { setReminder() }
        findViewById<TextView>(R.id.bookmarkButton).setOnClickListener { bookmarkRoom() }
        findViewById<TextView>(R.id.checkinButton).setOnClickListener { promptForCheckIn() }
        findViewById<LinearLayout>(R.id.joinButton).setOnClickListener { joinWebMeeting() }
        findViewById<LinearLayout>(R.id.callButton).setOnClickListener { dialIntoMeeting() }
    }

    private fun joinWebMeeting() {
        // Opens address1 as a URI and does nothing when no installed app can handle the view
        // intent.
        val address = Uri.parse(room.address1)
        val intent = Intent(Intent.ACTION_VIEW, address)
        if (intent.resolveActivity(packageManager) != null) startActivity(intent)
    }

    private fun dialIntoMeeting() {
        // Viewing a tel: URI hands the number to a dialer, where the user still has to place the
        // call.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("tel:${room.phoneNumber}")
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to the page logs the view again, tagged with the
        // room's organization.
        Amplitude.getInstance().logEvent("Room Detail Page", JSONObject().put("program", room.organization))
    }

    private fun promptForCheckIn() {
        val user = App.instance.user

        // The picker opens on today's date. The chosen date then replaces only the year, month and
        // day of a fresh calendar, so the check-in keeps the current time of day.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(this, { datePicker: DatePicker, pickedYear: Int, pickedMonth: Int, pickedDay: Int ->
            val localCalendar = Calendar.getInstance()
            localCalendar.set(Calendar.YEAR, pickedYear)
            localCalendar.set(Calendar.MONTH, pickedMonth)
            localCalendar.set(Calendar.DAY_OF_MONTH, pickedDay)

            val checkIn = CheckIn(room, localCalendar.time)

            // The list is copied and reassigned rather than changed in place, so the store's
            // setter receives the new list. A check-in equal to one already stored is dropped, and
            // no snackbar appears.
            val newCheckIns = arrayListOf<CheckIn>()
            newCheckIns.addAll(App.instance.checkInStore.checkIns)

            if (!newCheckIns.contains(checkIn)) {
                newCheckIns.add(checkIn)
                App.instance.checkInStore.checkIns = newCheckIns

                val snackbar = Snackbar.make(findViewById<TextView>(R.id.checkinButton),
                        this@RoomDetailActivity.getString(R.string.roomdetail_checked_in),
                        Snackbar.LENGTH_SHORT)
                snackbar.setAction(this@RoomDetailActivity.getString(R.string.roomdetail_undo), {
                    // Undo removes only this check-in from a fresh copy of the current list, so
                    // check-ins added in the meantime survive.
                    val newCheckIns = arrayListOf<CheckIn>()
                    newCheckIns.addAll(App.instance.checkInStore.checkIns)
                    newCheckIns.remove(checkIn)
                    App.instance.checkInStore.checkIns = newCheckIns
                })
                snackbar.show()
            }
        }, year , month, day)
        dialog.show()
    }

    private fun bookmarkRoom() {
        // Undo removes the room by equality from a copy of the current bookmarks, using the same
        // copy-and-reassign pattern as check-ins.
        App.instance.bookmarkStore.add(room)
        val snackbar = Snackbar.make(findViewById<TextView>(R.id.checkinButton),
                this@RoomDetailActivity.getString(R.string.roomdetail_bookmarked),
                Snackbar.LENGTH_SHORT)
        snackbar.setAction(this@RoomDetailActivity.getString(R.string.roomdetail_undo), {
            val newBookmarks = arrayListOf<Room>()
            newBookmarks.addAll(App.instance.bookmarkStore.bookmarks)
            newBookmarks.remove(room)
            App.instance.bookmarkStore.bookmarks = newBookmarks
        })
        snackbar.show()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // The reminder is retried only when both calendar permissions are now granted; if
            // either is refused, nothing further happens.
            REQUEST_CALENDAR_PERMISSION -> {
                if (hasCalendarPermissions()) {
                    setReminder()
                }
            }
        }
    }

    private fun hasCalendarPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
    }

    private fun setReminder() {
        if (!hasCalendarPermissions()) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), REQUEST_CALENDAR_PERMISSION)

        } else {
            // Moves today forward to the room's weekday, which assumes room.dayOfWeek.dayOfWeek
            // uses Calendar's numbering. For example, today Friday (6) and room Monday (2) give 2
            // - 6 = -4, and adding 7 lands three days ahead. The same weekday gives 0, which means
            // today even if the start time has already passed.
            val roomDay = Calendar.getInstance()
            val startDay = roomDay.get(Calendar.DAY_OF_WEEK)
            val endDay = room.dayOfWeek.dayOfWeek

            val roomTime = Calendar.getInstance()
            roomTime.time = room.startTime

            // Get the number of days away the event occurs
            val daysAway = endDay - startDay
            roomDay.add(Calendar.DATE, daysAway)
            if (daysAway < 0) roomDay.add(Calendar.DATE, 7)
            // The time is copied as a 12-hour HOUR plus AM_PM, so both fields are needed to get it
            // right. Milliseconds are left at their current value.
            roomDay.set(Calendar.SECOND, 0)
            roomDay.set(Calendar.HOUR, roomTime.get(Calendar.HOUR))
            roomDay.set(Calendar.MINUTE, roomTime.get(Calendar.MINUTE))
            roomDay.set(Calendar.AM_PM, roomTime.get(Calendar.AM_PM))

            // Builds a weekly repeating event lasting one hour, in the device's time zone, in the
            // calendar chosen by getDefaultCalendarId.
            val values = ContentValues().apply {
                put(CalendarContract.Events.DTSTART, roomDay.timeInMillis)
                put(CalendarContract.Events.TITLE, getString(R.string.roomdetail_remindertitle, room.roomName))
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                put(CalendarContract.Events.CALENDAR_ID, getDefaultCalendarId())
                put(CalendarContract.Events.RRULE, "FREQ=WEEKLY")
                put(CalendarContract.Events.DURATION, "+P1H")

            }

            // insert returns the new event's URI, which the undo action passes to delete to remove
            // exactly that event.
            val uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
            val reminderButton = findViewById<TextView>(R.id.reminderButton)
            val snackbar = Snackbar.make(reminderButton, getString(R.string.roomdetail_reminder_added, room.roomName), Snackbar.LENGTH_SHORT)
            snackbar.setAction(getString(R.string.roomdetail_undo), {
                contentResolver.delete(uri, null, null)
            })
            snackbar.show()
        }
    }

    private fun getDefaultCalendarId(): Int {
        // Takes the first calendar whose IS_PRIMARY is positive, closes the cursor on both exit
        // paths, and returns 0 when none qualifies.
        val projection = arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY)

        val calCursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"), projection, null, null, null)
        while (calCursor.moveToNext()) {
            val _id = calCursor.getInt(0)
            val isPrimary = calCursor.getInt(1)

            if (isPrimary > 0) {
                calCursor.close()
                return _id
            }
        }

        calCursor.close()

        return 0
    }

    /**
     * Restricting the intent to the Google Maps package means that, when Maps is missing,
     * startActivity throws ActivityNotFoundException, which is caught and turned into a toast.
     */
    private fun getDirections() {
        // Create a Uri from an intent string. Use the result to create an Intent.
        val gmmIntentUri = Uri.parse("google.navigation:q=" + room.location.latitude + ',' + room.location.longitude)

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps")

        // Attempt to start an activity that can handle the Intent
        try {
            startActivity(mapIntent)
        } catch (e: ActivityNotFoundException) {
            val toast = Toast.makeText(this, R.string.err_maps_not_available, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onMapReady(map: GoogleMap?) {
        // Centres the camera on the room at INITIAL_ZOOM, then adds a marker built from a
        // RoomMarker holding just this room. The anchor (0.5, 1.0) puts the bottom centre of the
        // bitmap on the location.
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(room.location, INITIAL_ZOOM))

        val marker = RoomMarker(room.location)
        marker.add(room)
        val bitmap = marker.getMarkerBitmap(this)

        map?.addMarker(MarkerOptions()
                .position(marker.location)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 1.0f)
                .title(marker.name))
    }
}
