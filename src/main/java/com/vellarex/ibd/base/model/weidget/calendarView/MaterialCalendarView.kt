/*
 * Builds the calendar from plain views. draw() clears the layout and, for each month from min's
 * month through max's, adds a title and a seven-column grid of day cells. Selection, decorator and
 * description changes redraw at once, while range changes made through State take effect only at
 * commit(). Selected days live in a sorted set, so selectedDate is the earliest one. Each cell
 * gets its default colour first, and the decorators then run on it in the order they were added.
 */
package com.vellarex.ibd.base.model.weidget.calendarView

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.vellarex.ibd.base.model.weidget.calendarView.bean.DateTicketInfo
import org.threeten.bp.LocalDate

/**
 * A calendar of the days from the minimum to the maximum date, month by month; a tap selects a day
 * (SELECTION_MODE_SINGLE) or toggles it (multiple). Each day cell is tagged with its date (yyyy-MM-dd)
 * and shows the price and tickets left given by addDayDescription; days outside the range are not
 * selectable.
 */
class MaterialCalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var selectionMode = SELECTION_MODE_SINGLE
    var showOtherDates = 0
    private var min = LocalDate.now()
    /**
     * The range defaults to today through 31 days ahead until State changes it.
     */
    private var max = min.plusDays(31)
    /**
     * CalendarDay compares by date, so the set keeps date order and holds each day once.
     */
    private val selected = sortedSetOf<CalendarDay>()
    private val decorators = ArrayList<DayViewDecorator>()
    /**
     * Keyed by the same yyyy-MM-dd string as dateToString, so each description finds its cell. A
     * later entry for a date replaces the earlier one.
     */
    private val descriptions = HashMap<String, DateTicketInfo>()

    init {
        orientation = VERTICAL
    }

    val selectedDate: CalendarDay? get() = selected.firstOrNull()
    val selectedDates: List<CalendarDay> get() = selected.toList()

    fun setSelectedDate(date: LocalDate) {
        selected.clear()
        selected.add(CalendarDay(date))
        draw()
    }

    fun clearSelection() {
        selected.clear()
        draw()
    }

    fun addDecorators(vararg list: DayViewDecorator) {
        decorators.addAll(list)
        draw()
    }

    fun addDayDescription(list: List<DateTicketInfo>) {
        list.forEach { descriptions[it.date] = it }
        draw()
    }

    fun state() = State()

    inner class State {
        fun edit() = this
        // These setters only record the new bound, and returning the State lets calls chain into
        // commit().
        fun setMinimumDate(day: CalendarDay) = apply { min = day.date }
        fun setMaximumDate(day: CalendarDay) = apply { max = day.date }
        fun commit() = draw()
    }

    private fun draw() {
        removeAllViews()
        // Starts at the first of min's month, so partly covered months are drawn whole. Example:
        // min 15 Mar and max 15 Apr draw March and April, with the days outside the range greyed.
        var month = min.withDayOfMonth(1)
        while (!month.isAfter(max)) {
            addView(TextView(context).apply { text = "${month.year}年${month.monthValue}月"; gravity = Gravity.CENTER })
            val grid = GridLayout(context).apply { columnCount = 7 }
            // DayOfWeek runs Monday=1 to Sunday=7, so mod 7 puts Sunday first. A month starting on
            // a Wednesday (3) gets three blank cells.
            repeat(month.dayOfWeek.value % 7) { grid.addView(TextView(context), cellParams()) }
            for (d in 1..month.lengthOfMonth()) grid.addView(cell(CalendarDay(month.withDayOfMonth(d))), cellParams())
            addView(grid)
            month = month.plusMonths(1)
        }
    }

    /**
     * A weight of 1 on both specs makes the seven columns share the width evenly.
     */
    private fun cellParams() = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f))

    private fun cell(day: CalendarDay) = TextView(context).apply {
        val info = descriptions[day.dateToString]
        val inRange = !day.date.isBefore(min) && !day.date.isAfter(max)
        tag = day.dateToString
        gravity = Gravity.CENTER
        // Example: price "20" and surplus 5 on the 12th give "12\n¥20\n余5".
        text = day.date.dayOfMonth.toString() + (info?.let { "\n¥${it.price}\n余${it.surplus}" } ?: "")
        setTextColor(if (inRange) Color.DKGRAY else Color.LTGRAY)
        // Decorators run after the default colour, so they override it, and a later decorator
        // overrides an earlier one.
        decorators.forEach { it.decorate(day, day in selected, this) }
        if (inRange) setOnClickListener {
            if (selectionMode == SELECTION_MODE_SINGLE) selected.clear()
            // In single mode the set is cleared first, so remove fails and the day is added back:
            // tapping the selected day keeps it selected. In the other mode a tap toggles the day.
            if (!selected.remove(day)) selected.add(day)
            draw()
        }
    }

    companion object {
        const val SELECTION_MODE_SINGLE = 1
    }
}
