package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import com.vellarex.customize.bus.http.bean.ListRequest
import com.vellarex.customize.bus.http.bean.RecentBusByLineRequest
import com.vellarex.customize.bus.http.http.getRealTimeBusService

/** The nearest bus coming to the boarding stop of each ride of a plan. */
suspend fun requestRecentBusByLineResponse(list: List<RecentBusByLineRequest>) =
    getRealTimeBusService().recentBus(ListRequest(list))
