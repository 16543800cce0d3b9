/*
 * Value holder that pairs a name string with a placeId string.
 */
package com.teldarex.model

data class PlaceRow(val name: String, val placeId: String){

}
