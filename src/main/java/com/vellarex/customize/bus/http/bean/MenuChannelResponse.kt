package com.vellarex.customize.bus.http.bean

/** A server-fed menu entry; router is a "/native?pagePath=..." action or a web address. */
data class MenuChannelResponse(
    val id: String = "",
    val name: String = "",
    val icon: String = "",
    val router: String = "",
    val needLogin: String = "0",
    val sort: Int = 0
)
