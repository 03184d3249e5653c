package com.vellarex.ibd.base.model.util

import java.text.SimpleDateFormat
import java.util.Locale

// Shared formats. Their getters clash on the JVM with the getDateFormat*() functions, so they sit apart.

val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

val dateFormatMinute = SimpleDateFormat("HH:mm", Locale.CHINA)

val dateFormatDateAndMinute = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

val dateFormatDefault = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

/** Today as yyyy-MM-dd. */
val currentDate: String get() = getCurrentDate()
