package com.vellarex.ibd.base.model.weidget.calendarView

import org.threeten.bp.LocalDate

/** A day of the calendar. */
data class CalendarDay(val date: LocalDate) : Comparable<CalendarDay> {
    /** yyyy-MM-dd */
    val dateToString: String get() = date.toString()

    override fun compareTo(other: CalendarDay) = date.compareTo(other.date)

    companion object {
        @JvmStatic
        fun from(year: Int, month: Int, day: Int) = CalendarDay(LocalDate.of(year, month, day))
    }
}

/** Changes how a day cell looks. */
fun interface DayViewDecorator {
    fun decorate(day: CalendarDay, selected: Boolean, cell: android.widget.TextView)
}
