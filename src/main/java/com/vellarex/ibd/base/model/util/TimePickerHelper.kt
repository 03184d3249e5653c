/*
 * Shows the platform date and time pickers and hands back both the picked numbers and their
 * formatted text.
 */
package com.vellarex.ibd.base.model.util

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.util.Calendar
import java.util.Locale

object TimePickerHelper {
    /** Picks a date between [minDate] and [maxDate] (millis, 0 = open), starting at [date] (yyyy-MM-dd). */
    fun showDatePicker(
        context: Context, maxDate: Long = 0, minDate: Long = 0, date: String? = null,
        callback: (year: Int, month: Int, day: Int, date: String) -> Unit,
    ) {
        val c = Calendar.getInstance()
        // The dialog starts at today unless date parses to a positive time in millis.
        getTimeFromString(date, getDateFormatDate()).takeIf { it > 0 }?.let { c.timeInMillis = it }
        val dialog = DatePickerDialog(context, { _, y, m, d ->
            callback(y, m + 1, d, String.format(Locale.CHINA, "%04d-%02d-%02d", y, m + 1, d))
        }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        // 0 means no bound, so only positive limits are applied.
        if (minDate > 0) dialog.datePicker.minDate = minDate
        if (maxDate > 0) dialog.datePicker.maxDate = maxDate
        dialog.show()
    }

    /** Picks a time; the text is HH:mm. */
    fun showTimePicker(context: Context, callback: (hour: Int, minute: Int, time: String) -> Unit) {
        val c = Calendar.getInstance()
        // true selects the 24-hour clock, matching the HH:mm text.
        TimePickerDialog(context, { _, h, m ->
            callback(h, m, String.format(Locale.CHINA, "%02d:%02d", h, m))
        }, c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE], true).show()
    }
}
