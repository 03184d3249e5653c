package com.vellarex.ibd.base.model.weidget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged

/** A one-field editor that checks its trimmed length against [minLength]..[maxLength]. */
class EditTextView(context: Context) : AppCompatEditText(context) {
    var minLength = 0
    var maxLength = Int.MAX_VALUE
        set(value) {
            field = value
            filters = arrayOf(InputFilter.LengthFilter(value))
        }

    var textString: String
        get() = text?.toString()?.trim().orEmpty()
        set(value) = setText(value)

    /** True when the length fits; otherwise the field shows why. */
    val isThroughVerification: Boolean
        get() = (textString.length in minLength..maxLength).also { if (!it) error = lengthError() }

    /** Shows the length rule while the user types. */
    fun showTextError() = doAfterTextChanged { error = if (textString.length in minLength..maxLength) null else lengthError() }

    fun setDrowables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) =
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)

    private fun lengthError() = "请输入${minLength}-${maxLength}个字符"
}
