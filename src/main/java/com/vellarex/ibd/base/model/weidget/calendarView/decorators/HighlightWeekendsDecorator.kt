/*
 * Colours Saturday and Sunday cells red unless they are selected, so a selected weekend keeps
 * whatever colour it was given before.
 */
package com.vellarex.ibd.base.model.weidget.calendarView.decorators

import android.graphics.Color
import android.widget.TextView
import com.vellarex.ibd.base.model.weidget.calendarView.CalendarDay
import com.vellarex.ibd.base.model.weidget.calendarView.DayViewDecorator
import org.threeten.bp.DayOfWeek

/** Saturdays and Sundays in red. */
class HighlightWeekendsDecorator : DayViewDecorator {
    override fun decorate(day: CalendarDay, selected: Boolean, cell: TextView) {
        if (!selected && day.date.dayOfWeek.let { it == DayOfWeek.SATURDAY || it == DayOfWeek.SUNDAY }) cell.setTextColor(Color.RED)
    }
}
