package com.vellarex.ibd.base.model.weidget.calendarView.bean

/** What a calendar day shows under its number: price (yuan), tickets left, time. */
data class DateTicketInfo(val date: String, val price: String, val surplus: Int, val time: String)
