/*
 * A notice for the user: its id, title, content and publish time.
 */
package com.vellarex.customize.bus.http.bean

data class UserNoticeResponse(
    val id: String = "",
    val title: String = "",
    val content: String = "",
    val publishTime: String = ""
)
