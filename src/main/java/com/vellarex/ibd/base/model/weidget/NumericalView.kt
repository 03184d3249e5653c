package com.vellarex.ibd.base.model.weidget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.doOnTextChanged
import com.vellarex.ibd.base.model.util.toIntSafely

/** A count the user sets with "-" and "+" (see NumericalBase). */
class NumericalView(context: Context, attrs: AttributeSet?) : NumericalBase(context, attrs) {
    fun interface TextChangedListener {
        fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    }

    fun setLisenter(listener: TextChangedListener) {
        number.doOnTextChanged { s, start, before, count -> listener.onTextChanged(s, start, before, count) }
    }

    /** The highest count: maxValue, else default (a caller that gives one number gives its cap); the count is kept within it. */
    fun setValueSetting(default: String? = null, maxValue: String? = null) {
        (maxValue ?: default)?.let { max = it.toIntSafely(max) }
        setNumber(value)
    }
}
