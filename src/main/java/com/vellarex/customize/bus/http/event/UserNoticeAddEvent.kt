package com.vellarex.customize.bus.http.event

/** Posted by a UserNoticeFragment once it has loaded; noticeTag is that fragment's toString(). */
data class UserNoticeAddEvent(val noticeTag: String, val status: NoticeStatus)
