/*
 * Builds styled text piece by piece. Each append records the length of what it added in lastSize,
 * and applySize or applyStyle then span exactly that trailing range. A style call must therefore
 * come right after the append it targets, because any later append moves the range.
 */
package com.teldarex.ui

import android.content.Context
import android.support.annotation.StyleRes
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.TextAppearanceSpan

class StyleableString(val context: Context) : SpannableStringBuilder() {
    // length of the most recently appended text; spans are applied to that range
    var lastSize = 0

    /**
     * The value goes to RelativeSizeSpan as a multiplier of the surrounding text size, so 1.5f
     * enlarges the last piece by half; after appending Hello and then a space, only the space is
     * affected.
     */
    fun applySize(dp: Float): SpannableStringBuilder {
        this.setSpan(RelativeSizeSpan(dp), length - lastSize, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun applyStyle(@StyleRes style: Int) {
        this.setSpan(TextAppearanceSpan(context, style), length - lastSize, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun append(text: CharSequence, @StyleRes style: Int) {
        append(text)
        applyStyle(style)
    }

    /**
     * A null append adds nothing and sets lastSize to 0, so a following apply call spans an empty
     * range.
     */
    override fun append(text: CharSequence?): SpannableStringBuilder {
        if(text == null) {
            lastSize = 0
            return this
        } else {
            super.append(text)

            lastSize = text.length
            return this
        }
    }

    /**
     * These overloads throw instead of appending, so lastSize changes only through
     * append(CharSequence?).
     */
    override fun append(text: CharSequence?, what: Any?, flags: Int): SpannableStringBuilder {
        throw NotImplementedError("Use Append(CharSequence)")
    }

    override fun append(text: CharSequence?, start: Int, end: Int): SpannableStringBuilder {
        throw NotImplementedError("Use Append(CharSequence)")
    }

    override fun append(text: Char): SpannableStringBuilder {
        throw NotImplementedError("Use Append(CharSequence)")
    }
}
