/*
 * Receives the field and its current text when back is pressed while typing.
 */
package com.teldarex.store

interface EditTextImeBackListener {
    fun onImeBack(ctrl: KeyboardEditText, text: String)
}
