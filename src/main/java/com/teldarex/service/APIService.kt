/*
 * Declares a Retrofit endpoint that posts a SearchRequest as a JSON body and returns a deferred
 * Call yielding a SearchResponse.
 */
package com.teldarex.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface APIService {

    @Headers("Content-Type: application/json")
    @POST("unauthorized-access-is-a-criminal-act")
    fun doSearch(@Body request: SearchRequest): Call<SearchResponse>

}
