/*
 * Turns a horizontal drag on the row into the content panel's translationX. The value is clamped
 * between zero and minus the button panel's width, and it snaps open or shut on release.
 * onInterceptTouchEvent records where the finger went down, and onTouchEvent measures moves from
 * that point, so both must see the same gesture. setDragLocked switches all of this off and closes
 * the row.
 */
package com.teldarex.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * A row whose second child, the content panel, slides left under the finger to reveal the first
 * child, the button panel, behind it. Released past half the panel's width it stays open.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

    private var dragLocked = false
    private var downX = 0f
    private var startTranslation = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Children are looked up by index on each use, so the layout needs at least two: the buttons
     * first and the content on top.
     */
    private val buttonPanel: View get() = getChildAt(0)
    private val contentPanel: View get() = getChildAt(1)

    fun setDragLocked(locked: Boolean) {
        dragLocked = locked
        if (locked) contentPanel.translationX = 0f
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (dragLocked) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                startTranslation = contentPanel.translationX
            }
            // Takes the gesture from the children only once the finger has moved sideways past the
            // touch slop. Shorter moves and taps still reach views inside the panels.
            MotionEvent.ACTION_MOVE -> return Math.abs(event.x - downX) > touchSlop
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragLocked) return super.onTouchEvent(event)
        // Worked case: with a 200 px button panel, open is -200, and a drag of -260 from closed
        // clamps to -200. On release, -150 stays open because it is below -100, while -80 snaps
        // back to 0.
        val open = -buttonPanel.width.toFloat()
        when (event.actionMasked) {
            // Claims the gesture when no child took the down event, so the moves that follow come
            // here.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE ->
                contentPanel.translationX = Math.min(0f, Math.max(open, startTranslation + event.x - downX))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                contentPanel.translationX = if (contentPanel.translationX < open / 2) open else 0f
        }
        return true
    }
}
