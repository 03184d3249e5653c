/*
 * Thin suspend wrappers over getDynamicBusService() that return the raw service result. A few
 * helpers run a request inside safeRequest themselves. Those helpers check code 0, then push the
 * data into a page or a callback.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import androidx.fragment.app.Fragment
import com.vellarex.customize.bus.http.bean.ConnectionAreaOrderCanBuyRequest
import com.vellarex.customize.bus.http.bean.FlexibilityCalculatePriceRequest
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.bean.NearDynamicLineResponse
import com.vellarex.customize.bus.http.bean.ShiftsListRequest
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.domain.request.DynamicConnectionAreaStationRequest
import com.vellarex.ibd.base.domain.request.HotStationRequest
import com.vellarex.ibd.base.domain.request.NearDynamicLineRequest

/** Requests of the V3 pages; the plain ones run inside safeRequest. */
internal suspend fun lineInfoRequest(request: NearDynamicLineRequest) = getDynamicBusService().lineInfo(request)

/**
 * Wraps the bare uuid in a LineUuidRequest.
 */
internal suspend fun busPositionRequest(lineUuid: String) = getDynamicBusService().busPosition(LineUuidRequest(lineUuid))

internal suspend fun lineStationRequest(request: DynamicConnectionAreaStationRequest) = getDynamicBusService().stations(request)

/** The user's trips on the line not yet over. */
internal suspend fun journeyRequest(line: NearDynamicLineResponse) = getDynamicBusService().journey(LineUuidRequest(line.lineBasicInfoDto.lineUuid))

/**
 * shiftsRequest and fetchShifts make the same shifts call.
 */
internal suspend fun shiftsRequest(request: ShiftsListRequest) = getDynamicBusService().shifts(request)

internal suspend fun fetchShifts(request: ShiftsListRequest) = getDynamicBusService().shifts(request)

internal suspend fun fetchSeatSurplus(request: ConnectionAreaOrderCanBuyRequest) = getDynamicBusService().seats(request)

internal suspend fun Fragment.flexibilityCalculatePriceResponse(request: FlexibilityCalculatePriceRequest) = getDynamicBusService().price(request)

internal suspend fun hotStationResponse(request: HotStationRequest) = getDynamicBusService().hotStations(request)

/**
 * The body is a map with the single key busPlateNumber.
 */
internal suspend fun taskSettingResponse(busPlateNumber: String) = getDynamicBusService().task(mapOf("busPlateNumber" to busPlateNumber))

internal suspend fun calLinesRequest(lineUuid: String) = getDynamicBusService().lines(LineUuidRequest(lineUuid))

/** Puts the shift's stations on the picker and asks for its hot stations. */
internal suspend fun loadLineStations(request: DynamicConnectionAreaStationRequest, page: SelectStationV3Fragment) {
    val response = safeRequest { getDynamicBusService().stations(request) }
    // On failure it shows the message and returns before touching the page. showLongToast's return
    // value is what gets returned.
    if (response.code != 0) return page.showLongToast(response.message)
    val list = response.data.orEmpty()
    // The order is: markers get the list, then the hot-station area is initialised, then hot
    // stations are requested for the same list.
    page.stationMarkerOverlay.setStation(list)
    page.initHotStation()
    page.requestHotStation(list)
}

/** Seats left on the shift (the line's seats when no shift runs), to [onSuccess]. */
internal suspend fun departureSeatSurplusAsync(
    downStationUuid: String, lineType: String, shiftUuid: String, upStationUuid: String, onSuccess: (String) -> Unit
) {
    val response = safeRequest { getDynamicBusService().seats(ConnectionAreaOrderCanBuyRequest("", shiftUuid, upStationUuid, downStationUuid)) }
    // A null body or ticketCount is reported as "0". A non-zero code calls nothing.
    if (response.code == 0) onSuccess(response.data?.ticketCount ?: "0")
}

internal suspend fun lineStationAsync(onSuccess: (List<Station>, String) -> Unit, request: DynamicConnectionAreaStationRequest) {
    val response = safeRequest { getDynamicBusService().stations(request) }
    // A null message reaches onSuccess as "". A non-zero code calls nothing.
    if (response.code == 0) onSuccess(response.data.orEmpty(), response.message ?: "")
}
