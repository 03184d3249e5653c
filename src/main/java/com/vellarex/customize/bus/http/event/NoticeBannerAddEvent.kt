package com.vellarex.customize.bus.http.event

/** Posted by a notice banner once it has loaded (or failed); noticeTag is the banner fragment's toString(). */
data class NoticeBannerAddEvent(val channelCode: String, val loadStatus: NoticeStatus, val noticeTag: String)
