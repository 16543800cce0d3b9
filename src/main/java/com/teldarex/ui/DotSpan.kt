/*
 * Draws a filled circle centered horizontally beneath each line it spans, using the span's color
 * when nonzero and otherwise the paint's current color, which is restored afterwards.
 */
package com.teldarex.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/**
 * Span to add a dot aligned in the horizontal center below the text.
 */
class DotSpan(private val radius: Float, private val color: Int, private val padding: Int = 0) : LineBackgroundSpan {
    constructor() : this(3f, 0, 0)
    constructor(color: Int) : this(3f, color, 0)
    constructor(radius: Float) : this(radius, 0, 0)

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        charSequence: CharSequence,
        start: Int, end: Int, lineNum: Int
    ) {
        val oldColor = paint.color

        if (color != 0) {
            paint.color = color
        }

        // The center x uses integer division: left 0, right 101, bottom 40 and radius 3 put the
        // dot at (50, 43).
        canvas.drawCircle(((left + right) / 2).toFloat(), (bottom + radius + padding).toFloat(), radius, paint)

        paint.color = oldColor
    }

    companion object {

        var DEFAULT_RADIUS = 3f
            private set
    }
}
