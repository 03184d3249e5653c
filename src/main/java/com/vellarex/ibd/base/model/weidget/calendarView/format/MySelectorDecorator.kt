/*
 * Paints each selected day cell with the app's primary colour and white text. Unselected cells are
 * left unchanged, and so is every cell when the activity is null.
 */
package com.vellarex.ibd.base.model.weidget.calendarView.format

import android.app.Activity
import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.weidget.calendarView.CalendarDay
import com.vellarex.ibd.base.model.weidget.calendarView.DayViewDecorator

/** Selected days on the primary colour. */
class MySelectorDecorator(private val activity: Activity?) : DayViewDecorator {
    override fun decorate(day: CalendarDay, selected: Boolean, cell: TextView) {
        if (!selected || activity == null) return
        cell.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        cell.setTextColor(Color.WHITE)
    }
}
