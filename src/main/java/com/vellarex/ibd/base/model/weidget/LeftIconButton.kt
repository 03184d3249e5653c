package com.vellarex.ibd.base.model.weidget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A clickable row: its icon (drawableStart) on the left, then its text. */
class LeftIconButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        isClickable = true
        isFocusable = true
    }
}
