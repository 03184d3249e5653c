package com.vellarex.customize.bus.http.bean

/** One face-boarding ride; consumeMoney in fen. */
data class FaceBusData(
    val orderNumber: String = "",
    val recordDatetime: String = "",
    val routeNumber: String = "",
    val carNumber: String = "",
    val consumeMoney: String = "0"
)
