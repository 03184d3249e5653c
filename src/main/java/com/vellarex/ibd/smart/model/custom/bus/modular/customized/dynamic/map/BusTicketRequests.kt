package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.map

import com.vellarex.customize.bus.http.bean.ConnectionAreaOrderCanBuyRequest
import com.vellarex.customize.bus.http.bean.FlexibilityCalculatePriceRequest
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.domain.request.DynamicConnectionAreaStationRequest

/** Requests of the buy-on-board page (V1); the plain ones run inside safeRequest. */
internal suspend fun taskSettingRequest(busPlateNumber: String) = getDynamicBusService().task(mapOf("busPlateNumber" to busPlateNumber))

internal suspend fun calLinesRequest(lineUuid: String) = getDynamicBusService().lines(LineUuidRequest(lineUuid))

internal suspend fun flexibilityPriceRequest(request: FlexibilityCalculatePriceRequest) = getDynamicBusService().price(request)

/** Seats left on the shift (the line's seats when no shift runs), to [onSuccess]; a refusal is shown. */
internal suspend fun departureSeatSurplusRequest(
    downStationUuid: String, lineType: String, shiftUuid: String, upStationUuid: String,
    page: DynamicBusTicketFragment, onSuccess: (String) -> Unit
) {
    val lineUuid = page.taskSetting?.lineUuid.orEmpty()
    val response = safeRequest { getDynamicBusService().seats(ConnectionAreaOrderCanBuyRequest(lineUuid, shiftUuid, upStationUuid, downStationUuid)) }
    if (response.code == 0) onSuccess(response.data?.ticketCount ?: "0") else page.showLongToast(response.message)
}

/** The stations of the bus's line (of its running shift, if any). */
internal suspend fun requestLineStationRequest(callback: (List<Station>, String) -> Unit, page: DynamicBusTicketFragment) {
    val task = page.taskSetting
    val response = safeRequest {
        getDynamicBusService().stations(DynamicConnectionAreaStationRequest("1", task?.lineUuid.orEmpty(), task?.shiftUuid.orEmpty()))
    }
    if (response.code == 0) callback(response.data.orEmpty(), response.message ?: "") else page.showLongToast(response.message)
}
