package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station

import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService

/** Buses of the line on the road now. */
internal suspend fun requestBusPositionResponse(lineUuid: String) = getDynamicBusService().busPosition(LineUuidRequest(lineUuid))

/** Puts the line's stations on the page's map. */
internal suspend fun loadLineStation(request: LineDirectionRequest, page: DynamicStationMarkerFragment) {
    val response = safeRequest { getDynamicBusService().directionStations(request) }
    if (response.code == 0) page.stationMarkerOverlay.setStation(response.data.orEmpty()) else page.showLongToast(response.message)
}
