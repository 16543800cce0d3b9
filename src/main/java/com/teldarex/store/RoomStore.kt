package com.teldarex.store

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.teldarex.App
import com.teldarex.QUERY_MILES_LIMIT
import com.teldarex.QUERY_RESULT_LIMIT
import com.teldarex.R
import com.teldarex.ROOM_CACHE_TTL
import com.teldarex.RxBus
import com.teldarex.event.LocationUpdatedEvent
import com.teldarex.event.RoomsUpdatedEvent
import com.teldarex.event.RoomsUpdatingEvent
import com.teldarex.model.Room
import com.teldarex.model.RoomFilter
import com.teldarex.service.APIService
import com.teldarex.service.SearchRequest
import com.teldarex.service.SearchResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Meetings around AppState.location, fetched from the search service and cached for
 * ROOM_CACHE_TTL. A new location fetches again at once.
 */
class RoomStore {

    private val localCache = LocalCache<RoomList>("roomList", ROOM_CACHE_TTL)

    private val service: APIService by lazy {
        Retrofit.Builder()
                .baseUrl(App.instance.getString(R.string.api_base_url))
                .addConverterFactory(MoshiConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(APIService::class.java)
    }

    var isRefreshing = false
        private set

    init {
        RxBus.listen(LocationUpdatedEvent::class.java).subscribe { refresh(it.location) }
    }

    /**
     * The cached meetings that the filter accepts, by start time. With no fresh cache this starts
     * a fetch and answers empty until RoomsUpdatedEvent.
     */
    val rooms: List<Room>
        get() {
            val cached = localCache.get()?.list
            if (cached == null) {
                if (!isRefreshing) refresh(App.instance.state.location)
                return emptyList()
            }
            val filter = RoomFilter(App.instance)
            return cached.filter { filter.accept(it) }.sortedBy { it.startTime }
        }

    /**
     * Runs on the main thread, and the answer is handed back there too, so the events reach
     * subscribers that touch views.
     */
    private fun refresh(location: LatLng) {
        isRefreshing = true
        RxBus.publish(RoomsUpdatingEvent(Unit))
        val request = SearchRequest(App.instance.user.analyticUserId, location.latitude.toString(),
                location.longitude.toString(), QUERY_MILES_LIMIT)
        service.doSearch(request).enqueue(object : Callback<SearchResponse> {
            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                val meetings = response.body()?.meetings
                if (meetings == null) App.instance.log("RoomStore: search failed with ${response.code()}")
                finish(meetings?.take(QUERY_RESULT_LIMIT)?.map { Room.from(it) } ?: emptyList())
            }

            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                App.instance.log("RoomStore: search failed $t")
                finish(emptyList())
            }
        })
    }

    /**
     * A failed search is kept as no meetings, so the page shows its empty state until the cache
     * expires instead of asking again at once.
     */
    private fun finish(rooms: List<Room>) {
        localCache.set(RoomList(rooms))
        isRefreshing = false
        RxBus.publish(RoomsUpdatedEvent())
    }
}
