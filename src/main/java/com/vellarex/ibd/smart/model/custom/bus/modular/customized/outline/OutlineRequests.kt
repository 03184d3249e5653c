package com.vellarex.ibd.smart.model.custom.bus.modular.customized.outline

import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.customBusApiService

/** Loads the line's stations in one direction into the page's chart, then its route onto the map. */
suspend fun fetchLineStations(request: LineDirectionRequest, page: OutlineInfoFragment) {
    val result = safeRequest { customBusApiService.lineStations(request) }
    if (result.code != 0) return page.showLongToast(result.message)
    page.showLineCharts(result.data.orEmpty())
    page.lineTracePointPresenter.getLineTracePoint(request)
}
