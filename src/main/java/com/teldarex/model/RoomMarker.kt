/*
 * Groups rooms that share one map position and renders their pin icon. Rooms are appended with
 * add. getMarkerBitmap then merges the types of all rooms into a bit set, picks the matching pin
 * drawable, copies it into a mutable bitmap and draws white text on it: the start time for a
 * single room, or "+1" when several share the spot.
 */
package com.teldarex.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.google.android.gms.maps.model.LatLng
import com.teldarex.R
import java.text.SimpleDateFormat

class RoomMarker(val location: LatLng) {
    /**
     * Each type gets its own bit, so any mix maps to one number; for example, AA and CMA together
     * give 1 or 4 = 5.
     */
    private val FLAG_AA = 1
    private val FLAG_NA = 1 shl 1
    private val FLAG_CMA = 1 shl 2
    private val FLAG_AL = 1 shl 3

    val rooms: MutableList<Room> = mutableListOf()
    val name get() = if (rooms.size > 0) rooms[0].roomName else ""

    fun add(room: Room) {
        rooms.add(room)
    }

    fun getMarkerBitmap(context: Context): Bitmap {
        // Takes the union over every room, so rooms of different types at one spot set several
        // bits.
        var flags = 0
        for (room in rooms) {
            if (room.isAA) flags = flags or FLAG_AA
            if (room.isNA) flags = flags or FLAG_NA
            if (room.isCMA) flags = flags or FLAG_CMA
            if (room.isAL) flags = flags or FLAG_AL
        }

        val resources = context.resources
        // All fifteen non-empty combinations have a drawable. The else branch is reached only with
        // flags 0, when there are no rooms or none has any of the four types.
        val resId = when (flags) {
            FLAG_AA -> R.drawable.ic_pin_aa
            FLAG_NA -> R.drawable.ic_pin_na
            FLAG_CMA -> R.drawable.ic_pin_cma
            FLAG_AL -> R.drawable.ic_pin_al
            FLAG_AA or FLAG_CMA -> R.drawable.ic_pin_aa_cma
            FLAG_AA or FLAG_NA -> R.drawable.ic_pin_aa_na
            FLAG_AA or FLAG_NA or FLAG_CMA -> R.drawable.ic_pin_aa_na_cma
            FLAG_NA or FLAG_CMA -> R.drawable.ic_pin_na_cma

            FLAG_AA or FLAG_AL -> R.drawable.ic_pin_aa_al
            FLAG_NA or FLAG_AL -> R.drawable.ic_pin_na_al
            FLAG_CMA or FLAG_AL -> R.drawable.ic_pin_cma_al
            FLAG_AA or FLAG_NA or FLAG_AL-> R.drawable.ic_pin_aa_na_al
            FLAG_AA or FLAG_CMA or FLAG_AL -> R.drawable.ic_pin_aa_cma_al
            FLAG_AA or FLAG_NA or FLAG_CMA or FLAG_AL -> R.drawable.ic_pin_aa_na_cma_al
            FLAG_NA or FLAG_CMA or FLAG_AL -> R.drawable.ic_pin_na_cma_al

            else -> R.drawable.ic_pin_aa
        }

        val immutableBmp = BitmapFactory.decodeResource(resources, resId)
        // Canvas needs a mutable bitmap, and decoded resources are immutable by default, hence the
        // copy.
        val bmp = immutableBmp.copy(immutableBmp.config, true)
        val canvas = Canvas(bmp)
        val paint = Paint()

        // With several rooms the text centre moves left to 90% of half the width, for example 45
        // instead of 50 on a 100-pixel pin.
        val centerX = (bmp.width / 2) * (if (rooms.size > 1) 0.9f else 1f)
        var y = bmp.height * 0.4f

        val line1: String
        val line2: String
        if (rooms.size == 1) {
            val room = rooms[0]
            if (room.startTime != null) {
                line1 = SimpleDateFormat("h:mm").format(room.startTime)
                line2 = SimpleDateFormat("a").format(room.startTime)
            } else {
                line1 = "?"
                line2 = ""
            }
        } else {
            y = bmp.height / 2f
            line1 = "+1"
            line2 = ""
        }

        // Grow the text until its ascent fills the wanted share of the pin height
        paint.textSize = 0f
        val textRatio = if (rooms.size > 1) 0.25f else 0.2f
        // fontMetrics.ascent is negative, so it is negated. With one room on a 100-pixel pin, the
        // loop stops at the first whole size whose ascent reaches 20 pixels.
        while (-paint.fontMetrics.ascent < bmp.height * textRatio) {
            paint.textSize = paint.textSize + 1f
        }
        paint.color = Color.WHITE
        paint.isAntiAlias = true

        val rect = Rect()
        paint.getTextBounds(line1, 0, line1.length, rect)
        canvas.drawText(line1, centerX - rect.width() / 2, y, paint)
        // The second line sits one text height, ascent plus descent, below the first baseline.
        val line2Y = y + (-paint.fontMetrics.ascent + paint.fontMetrics.descent)
        paint.getTextBounds(line2, 0, line2.length, rect)
        canvas.drawText(line2, centerX - rect.width() / 2, line2Y, paint)
        return bmp
    }
}
