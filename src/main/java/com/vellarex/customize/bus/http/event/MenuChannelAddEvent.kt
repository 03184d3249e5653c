package com.vellarex.customize.bus.http.event

/** Posted by a MenuChannelFragment once it has loaded; channelTag is that fragment's toString(), count its items. */
data class MenuChannelAddEvent(val channelTag: String, val loadStatus: NoticeStatus, val count: Int)
