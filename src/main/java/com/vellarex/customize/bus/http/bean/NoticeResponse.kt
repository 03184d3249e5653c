package com.vellarex.customize.bus.http.bean

/** A banner notice of one channel; router is the action opened on a tap (may be empty). */
data class NoticeResponse(
    val id: String = "",
    val title: String = "",
    val image: String = "",
    val router: String = "",
    val sort: Int = 0
)
