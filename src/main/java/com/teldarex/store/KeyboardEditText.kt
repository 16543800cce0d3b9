/*
 * An edit field that reports back-key presses to the single listener set through
 * setOnEditTextImeBackListener, passing along the field's current text. These presses reach
 * onKeyPreIme before the input method can consume them.
 */
package com.teldarex.store

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent

class KeyboardEditText : AppCompatEditText {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var mOnImeBack: EditTextImeBackListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {

        // Only the key-up half of the press triggers the callback, so one press notifies once, and
        // nothing happens while no listener is set.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            mOnImeBack?.onImeBack(this, this.text.toString())
        }

        return super.dispatchKeyEvent(event)
    }

    fun setOnEditTextImeBackListener(listener: EditTextImeBackListener) {
        mOnImeBack = listener
    }
}
