/*
 * Shows rooms from the shared room store as a scrolling list and as grouped map pins, with a
 * weekday tab bar, a place-search panel and a swipeable card pager for a tapped pin. Bus events
 * drive the screen: an updating event empties the list and shows progress, while updated and
 * filter events call refresh, which rebuilds the list, markers, empty-state and progress views.
 * Picking a tab publishes a filter event, and this fragment's own filter subscription then
 * refreshes. Search text goes to Places autocomplete one request at a time, and picking a row sets
 * the app's location and name. The map arrives asynchronously, so marker code returns early until
 * onMapReady stores it.
 */
package com.teldarex.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import com.amplitude.api.Amplitude
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse
import com.google.android.libraries.places.compat.PlaceBufferResponse
import com.google.android.libraries.places.compat.Places
import com.teldarex.App
import com.teldarex.INITIAL_ZOOM
import com.teldarex.R
import com.teldarex.RxBus
import com.teldarex.ZOOM_PADDING_PX
import com.teldarex.event.FilterUpdatedEvent
import com.teldarex.event.RoomsUpdatedEvent
import com.teldarex.event.RoomsUpdatingEvent
import com.teldarex.event.TabVisibilityEvent
import com.teldarex.dayOfWeek
import com.teldarex.px
import com.teldarex.hideKeyboard
import com.teldarex.model.PlaceRow
import com.teldarex.model.Room
import com.teldarex.model.RoomFilter
import com.teldarex.model.RoomMarker
import com.teldarex.setCurrentLocation

import io.reactivex.disposables.Disposable

import java.util.Date

import kotlinx.android.synthetic.main.fragment_rooms.*

import org.json.JSONObject

class RoomsFragment : BaseFragment(), OnMapReadyCallback {

  /**
   * Assigned only in onMapReady. refreshMarkers checks isInitialized first, and the search-here
   * button only becomes visible from a camera-idle listener that onMapReady installs.
   */
  private lateinit var map:GoogleMap
  private lateinit var roomUpdatedListener: Disposable
  private lateinit var roomUpdatingListener: Disposable
  private lateinit var filterUpdateListener: Disposable
  /**
   * Posts work to run after the current callback or layout pass, as in the list scroll and
   * entering search mode.
   */
  private val handler = Handler()
  /**
   * Pins currently on the map, one per distinct room location. refreshMarkers removes and clears
   * them before drawing new ones.
   */
  private val markers:MutableList<Marker> = mutableListOf()
  private var currentLocationMarker:Marker? = null
  /**
   * Non-null while an autocomplete request is in flight. Text changes during that time only set
   * the pending flag, so any number of keystrokes collapse into one follow-up search.
   */
  private var searchRequest: Task<AutocompletePredictionBufferResponse>? = null
  private var hasPendingSearchRequest = false
  /**
   * Set true just before refreshMarkers moves the camera, so the idle callback that follows does
   * not treat the move as the user's and show the search-here button. Each idle callback resets
   * it.
   */
  var autoMapMove = false
  /**
   * Created on first use and needs an attached activity, because activity!! throws otherwise.
   * PlaceListViewHolder also uses it to look up picked places.
   */
  val geoDataClient by lazy { Places.getGeoDataClient(activity!!) }

  companion object {
    @JvmStatic
    fun newInstance(): RoomsFragment {
      val fragment = RoomsFragment()
      val args = Bundle()
      fragment.arguments = args
      return fragment
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {}
    // Subscribed in onCreate and kept until onDestroy, so they outlive view recreation. An
    // updating event blanks the list and shows progress until the matching updated event calls
    // refresh.
    roomUpdatingListener = RxBus.listen(RoomsUpdatingEvent::class.java).subscribe {
      listView.adapter = RoomAdapter(emptyList(), context!!)
      progressBar.visibility = View.VISIBLE
    }

    roomUpdatedListener = RxBus.listen(RoomsUpdatedEvent::class.java).subscribe {
      refresh()
    }
    filterUpdateListener = RxBus.listen(FilterUpdatedEvent::class.java).subscribe {
      refresh()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    roomUpdatedListener.dispose()
    filterUpdateListener.dispose()
    roomUpdatingListener.dispose()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_rooms, container, false)
  }

  /**
   * The search bar is reset to the location name on each refresh. The no-results view shows only
   * when the store is not refreshing and has zero rooms. For example, isRefreshing true with zero
   * rooms gives progress and no empty message.
   */
  private fun refresh() {

    App.instance.log("RoomsFragment:refresh " + App.instance.roomStore.isRefreshing)
    searchBarField.setText(App.instance.state.locationName)
    refreshList()
    refreshMarkers()
    roomsNoResults.visibility = if (App.instance.roomStore.isRefreshing == false &&
      App.instance.roomStore.rooms.size == 0) View.VISIBLE else View.GONE
    progressBar.visibility = if (App.instance.roomStore.isRefreshing == true) View.VISIBLE else View.GONE
  }

  /**
   * Replaces the list adapter. When the selected tab is today, it also scrolls to the next
   * meeting. Date.day counts 0 for Sunday up to 6 for Saturday, which matches the tab order in
   * onTabSelected.
   */
  private fun refreshList() {

    if (context == null) {
      return
    }
    val rooms = App.instance.roomStore.rooms
    listView.adapter = RoomAdapter(rooms, context!!)

    val date = Date()
    if (rooms.isNotEmpty()) {
      if (tabs.selectedTabPosition == date.day) {
        // Defaults to row 0, so the loop starts at index 1. It picks the first room starting later
        // in this hour or in a later hour. Example: at 14:20 with starts of 13:00, 14:10 and
        // 14:30, index 2 is chosen.
        var nextMeeting = 0
        if (rooms.size > 1) {
          for (i in 1..(rooms.size - 1)) {
            val startTime = rooms[i].startTime
            if (startTime != null) {
              if (startTime.hours == date.hours && startTime.minutes >= date.minutes) {
                nextMeeting = i
                break
              }
              // First room starting in a later hour
              if (startTime.hours > date.hours) {
                nextMeeting = i
                break
              }
            }
          }
        }
        // Posted so the scroll runs after the new adapter is laid out. The null check covers a
        // view that was destroyed before the post runs.
        handler.post {
          if (listView != null) {
            (listView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(nextMeeting, 0)
          }
        }
      }
    }
  }

  private fun refreshMarkers() {
    if (context == null) {
      return
    }
    if (!this::map.isInitialized) {
      return
    }
    // Groups rooms by exact LatLng, so rooms at identical coordinates share one pin. Example:
    // three rooms, two at the same point, give two pins.
    val locations = hashMapOf<LatLng, RoomMarker>()
    for (room in App.instance.roomStore.rooms) {
      when {
        locations.containsKey(room.location) -> locations[room.location]?.add(room)
        else -> {
          val marker = RoomMarker(room.location)
          marker.add(room)
          locations[room.location] = marker
        }
      }
    }
    for (marker in markers) {
      marker.remove()
    }
    markers.clear()


    val tempBounds: LatLngBounds.Builder = LatLngBounds.Builder()
    for (marker in locations.values) {
      // The bottom-centre anchor puts the pin's tip on the location. The tag carries the
      // RoomMarker that the marker click handler reads.
      val bitmap = marker.getMarkerBitmap(context!!)
      val newMarker = map.addMarker(MarkerOptions().position(marker.location).icon(
        BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 1.0f).title(marker.name))
      newMarker.tag = marker
      markers.add(newMarker)
      tempBounds.include(marker.location)
    }
    // Camera fitting is skipped when there are no pins, so bounds are never built empty.
    if (markers.size > 0) {
      autoMapMove = true
      try {
        // The padding is in pixels around the bounds of all pins.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(tempBounds.build(), ZOOM_PADDING_PX))
      } catch (throwable: IllegalStateException) {
        // A map that is not laid out (or hidden behind the list) has no size, so the screen's is used
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(tempBounds.build(), resources.displayMetrics.widthPixels,
          resources.displayMetrics.heightPixels, ZOOM_PADDING_PX))
      }
    }
    // The user's own position gets a plain default marker, replaced on each refresh.
    currentLocationMarker?.remove()
    currentLocationMarker = map.addMarker(MarkerOptions().position(App.instance.state.location))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (context == null) {
      return
    }

    // The dayOfWeek number is reduced by 1 to give the 0-based tab index. Selecting before the
    // listener is attached means this initial selection publishes no FilterUpdatedEvent.
    tabs.getTabAt(RoomFilter(context!!).dayOfWeek.dayOfWeek - 1)?.select()

    // Attached after the initial select, so only user taps (or later programmatic selects) publish
    // filter events.
    tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(p0: TabLayout.Tab?) {
      }

      override fun onTabUnselected(p0: TabLayout.Tab?) {
      }

      // Builds a fresh RoomFilter and sets its day from the tab position. Positions outside 0–6
      // give an empty day name.
      override fun onTabSelected(tab: TabLayout.Tab?) {
        if (context == null) {
          return
        }
        val filter = RoomFilter(context!!)
        filter.dayOfWeek = when (tab?.position) {
          0 -> "Sunday"
          1 -> "Monday"
          2 -> "Tuesday"
          3 -> "Wednesday"
          4 -> "Thursday"
          5 -> "Friday"
          6 -> "Saturday"
          else -> ""
        }
        RxBus.publish(FilterUpdatedEvent(filter))
      }

    })

    // onMapReady is called back later, once the map is ready.
    val mapFragment = childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment

    mapFragment.getMapAsync(this)

    roomsFilterButton.setOnClickListener {
      startActivity(RoomFilterActivity.newIntent(context!!))
      activity?.overridePendingTransition(0, 0)
    }
    roomsViewToggle.setOnClickListener {
      toggleView()
    }
    // Sets the app location to the map's centre. The button hides until the next user camera move
    // makes it reappear.
    searchHereButton.setOnClickListener {
      searchHereButton.visibility = View.GONE
      App.instance.state.location = map.cameraPosition.target
    }
    searchBarField.setText(App.instance.state.locationName)
    // Only gaining focus is handled. exitSearchMode moves focus to focusHack, so tapping the field
    // again re-enters search mode.
    searchBarField.setOnFocusChangeListener { view: View, focussed: Boolean ->
      if (focussed) {
        enterSearchMode()
      }
    }

    searchBarField.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      // Searches only while the panel is visible, so text set by refresh or exitSearchMode, when
      // the panel is gone, starts no request.
      override fun afterTextChanged(p0: Editable?) {
        if (searchPanel.visibility == View.VISIBLE) {

          App.instance.log("RoomsFragment:Location:search: " + p0)
          updateSearch()
        }
      }
    })
    roomsCancelButton.setOnClickListener {
      exitSearchMode()
    }
    searchList.layoutManager = LinearLayoutManager(context)
    listView.layoutManager = LinearLayoutManager(context)
    roomPager.setPadding(30.px, 0, 30.px, 0)
    roomPager.clipToPadding = false
    roomsNoResults.visibility = View.GONE
    // The first view with no chosen location asks for device location. Otherwise the current store
    // is shown at once.
    if (!App.instance.state.locationSet) {
      useUsersLocationWithPermission()
    } else {
      refresh()
    }
  }

  private fun updateSearch() {
    App.instance.log("RoomsFragment:updateSearch")
    if (activity == null) {
      return
    }

    val searchTerm = searchBarField.text.toString()

    // Skips blank text and the current-location label that couldNotFindLocation writes into the
    // bar.
    if (searchTerm.isBlank() || searchTerm == getString(R.string.place_list_current_location)) {
      return
    }
    if (searchRequest != null) {
      hasPendingSearchRequest = true
      App.instance.log("RoomsFragment:updateSearch:hasPendingSearchRequest")
      return
    }
    searchRequest = geoDataClient.getAutocompletePredictions(searchTerm, null, null)
    searchRequest!!.addOnCompleteListener {
      App.instance.log("RoomsFragment:updateSearch:searchRequestCallback")
      // If the fragment has detached, the result buffer is still released and no views are
      // touched.
      if (context == null) {
        if (it.isSuccessful) {
          it.result?.release()
        }
        return@addOnCompleteListener
      }
      if (!it.isSuccessful) {
        App.instance.log("RoomsFragment:updateSearch:searchRequestCallback:fail")
      } else {
        val placeList: MutableList<PlaceRow> = mutableListOf()
        App.instance.log("RoomsFragment:updateSearch:searchRequestCallback:Success ${placeList.size}")
        it.result?.forEach { prediction ->
          val name = prediction.getFullText(null).toString().replace(", USA", "")
          placeList.add(PlaceRow(name, "${prediction.placeId}"))
        }
        searchList.adapter = PlaceAdapter(
          this@RoomsFragment,placeList)
      }
      // Cleared before the pending check so the follow-up updateSearch can start a real request
      // instead of deferring again. The buffer is released last, after its strings have been
      // copied into rows.
      searchRequest = null
      if (hasPendingSearchRequest) {
        hasPendingSearchRequest = false
        updateSearch()
      }
      if (it.isSuccessful) {
        it.result?.release()
      }
    }
  }

  /**
   * Logs an analytics event each time the page resumes. It reports LIST when the list overlay is
   * visible and MAP otherwise, together with the location name.
   */
  override fun onResume() {
    super.onResume()
    val experience = JSONObject()
      .put("experience", if (listView.visibility == View.VISIBLE) {
        "LIST"
      } else {
        "MAP"
      })
      .put("location", App.instance.state.locationName)
    Amplitude.getInstance().logEvent("Rooms Page", experience)
  }

  /**
   * Restores the centred bar showing the location name and brings back the filter and toggle
   * buttons. Moving focus to focusHack makes a later tap on the field a new focus gain. Publishes
   * that the tabs may show again.
   */
  fun exitSearchMode() {
    searchPanel.visibility = View.GONE
    searchBarField.hint = ""
    searchBarField.setText(App.instance.state.locationName)
    searchBarField.gravity = Gravity.CENTER
    roomsFilterButton.visibility = View.VISIBLE
    roomsViewToggle.visibility = View.VISIBLE
    roomsCancelButton.visibility = View.GONE
    focusHack.requestFocus()
    hideKeyboard(activity!!)
    RxBus.publish(TabVisibilityEvent(true))
  }


  /**
   * Posted, so the UI switch happens after the focus-change callback returns. The empty adapter
   * still shows the current-location row.
   */
  private fun enterSearchMode() {
    handler.post {
      searchList.adapter = PlaceAdapter(this, emptyList())
      searchBarField.hint = context!!.getString(R.string.search_bar_hint)
      searchBarField.setText("")
      searchBarField.gravity = Gravity.START or Gravity.CENTER_VERTICAL
      roomsFilterButton.visibility = View.GONE
      roomsViewToggle.visibility = View.GONE
      roomsCancelButton.visibility = View.VISIBLE
      searchPanel.visibility = View.VISIBLE
      RxBus.publish(TabVisibilityEvent(false))
    }
  }

  /**
   * The list overlays the map. Hiding it shows the map, and the icon switches to name the other
   * mode.
   */
  private fun toggleView() {

    if (listView.visibility == View.VISIBLE) {
      listView.visibility = View.INVISIBLE
      roomsViewToggle.setImageResource(R.drawable.ic_list)
    } else {
      listView.visibility = View.VISIBLE
      roomsViewToggle.setImageResource(R.drawable.ic_map)
    }

  }

  /**
   * Centres on the stored location at the initial zoom. The marker click handler returns true to
   * consume the click.
   */
  override fun onMapReady(gMap: GoogleMap) {
    map = gMap
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(App.instance.state.location, INITIAL_ZOOM))
    map.setOnMarkerClickListener {
      if (it.tag is RoomMarker) {
        showRooms(it.tag as RoomMarker)
      } else {
        App.instance.log("RoomsFragment: marker tag was not a RoomMarker - {$it}")
      }
      true
    }
    map.setOnMapClickListener {
      hideRooms()
    }
    // The idle listener is installed after a 2000 ms delay, so the camera settling at start-up
    // never shows the search-here button. After that, any idle not flagged by autoMapMove fades
    // the button in.
    Handler().postDelayed({
      autoMapMove = false
      map.setOnCameraIdleListener {
        if (autoMapMove == false) {
          if (searchHereButton.visibility != View.VISIBLE) {
            searchHereButton.visibility = View.VISIBLE
            searchHereButton.animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
          }
        }
        autoMapMove = false
      }
    }, 2000)
    // Markers are drawn here only if a location is already set.
    if (App.instance.state.locationSet) {
      refreshMarkers()
    }
  }

  /**
   * The pager is set GONE only when the slide-out ends, so it stays visible while the animation
   * plays.
   */
  private fun hideRooms() {

    val slideOut = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out)

    slideOut.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationEnd(p0: Animation?) {
        roomPager.visibility = View.GONE
      }

      override fun onAnimationRepeat(p0: Animation?) {
      }

      override fun onAnimationStart(p0: Animation?) {
      }
    })
    roomPager.startAnimation(slideOut)
  }

  /**
   * Slides in only when the pager was hidden. Tapping another pin while cards are showing just
   * swaps the adapter.
   */
  private fun showRooms(marker: RoomMarker) {
    val animate = roomPager.visibility != View.VISIBLE
    roomPager.visibility = View.VISIBLE
    roomPager.adapter = RoomCardPagerAdapter(marker.rooms, R.drawable.ic_bookmark, {
      room ->
            App.instance.bookmarkStore.add(room)
            Snackbar.make(roomPager, getString(R.string.roomdetail_bookmarked), Snackbar.LENGTH_LONG)
                    .setAction(resources.getString(R.string.roomdetail_undo)) {
                        val bookmarks = mutableListOf<Room>()
                        bookmarks.addAll(App.instance.bookmarkStore.bookmarks)
                        bookmarks.remove(room)
                        App.instance.bookmarkStore.bookmarks = bookmarks
                    }
                    .show()
    })
    if (animate) {
      roomPager.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_slide_in))
    }

  }

  /**
   * Ignores the request code and results. useUsersLocation runs either way, and its callback shows
   * a toast if no location was set.
   */
  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<String>, grantResults: IntArray) {
    useUsersLocation()
  }

  fun useUsersLocationWithPermission() {
    if (ContextCompat.checkSelfPermission(App.instance,
                                          Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

      requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
      App.instance.log("RoomsFragment:updateSearch:locationSelected:currentLocation:No permission")

      return
    }
    useUsersLocation()
  }

  /**
   * The toast appears only when no location was set and the activity is still attached and not
   * finishing.
   */
  private fun useUsersLocation() {
    setCurrentLocation(App.instance) { wasSet ->
      if (!wasSet && activity != null && activity?.isFinishing == false) {
        val toast = Toast.makeText(activity!!, R.string.message_could_not_find_location, Toast.LENGTH_LONG)
        toast.show()
      }
    }
  }

  /**
   * Row 0 is always the current-location entry with a null place id, and predictions shift down by
   * one. Example: three predictions give four rows, and position 2 binds items[1].
   */
  class PlaceAdapter(val roomsFragment: RoomsFragment, val items: List<PlaceRow>) :
    RecyclerView.Adapter<PlaceListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceListViewHolder {
      val inflater = LayoutInflater.from(roomsFragment.context)
      val view = inflater.inflate(R.layout.row_place_list, parent, false)
      return PlaceListViewHolder(roomsFragment, view)
    }

    override fun getItemCount(): Int {
      return items.size + 1
    }

    override fun onBindViewHolder(holder: PlaceListViewHolder, position: Int) {
      if (position == 0) {
        holder.nameField.text = roomsFragment.context!!.getString(R.string.place_list_current_location)
        holder.placeId = null
      } else {
        val item = items[position - 1]
        holder.nameField.text = item.name
        holder.placeId = item.placeId
      }
    }

  }

  /**
   * A click on a row with no place id takes the device-location path. Otherwise the place is
   * fetched by id, and the row's displayed text becomes the location name.
   */
  class PlaceListViewHolder(val roomsFragment: RoomsFragment, val view: View) :
    RecyclerView.ViewHolder(view) {

    var nameField: TextView = view.findViewById(R.id.nameField)
    var placeId: String? = null

    init {
      view.setOnClickListener {
        if (placeId == null) {
          couldNotFindLocation()
        } else {
          roomsFragment.geoDataClient.getPlaceById(placeId).addOnCompleteListener { it:Task<PlaceBufferResponse> ->
            try {
              // getResult throws ApiException when the task failed, which sends control to
              // couldNotFindLocation. On success the location, then the name, is stored before
              // search mode closes.
              val placeInfo = it.getResult(ApiException::class.java)
              if (it.isSuccessful && placeInfo != null && placeInfo.count > 0) {
                App.instance.state.location = placeInfo[0].latLng
                App.instance.state.locationName = nameField.text.toString()
                roomsFragment.exitSearchMode()
              }
              it.result?.release()
            } catch (e: ApiException) {
              couldNotFindLocation()
            }
          }
        }
      }
    }

    /**
     * Also serves the current-location row. It blanks the list, shows progress and requests device
     * location. The label is set after exitSearchMode so it overrides the location name
     * exitSearchMode writes, and the hidden panel keeps it from starting a search.
     */
    fun couldNotFindLocation() {
      App.instance.log("RoomsFragment:updateSearch:locationSelected:currentLocation")

      roomsFragment.listView.adapter = RoomAdapter(emptyList(), view.context)
      roomsFragment.progressBar.visibility = View.VISIBLE
      roomsFragment.useUsersLocationWithPermission()
      roomsFragment.exitSearchMode()
      roomsFragment.searchBarField.setText(view.context.getString(R.string.place_list_current_location))
    }
  }

}
