/*
 * Wraps the dynamic-bus calls of the V2 trip and station pages. The one-line functions return the
 * raw response. The two longer ones check the code themselves, toast any failure, and then update
 * or close the page.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.vellarex.customize.bus.http.bean.FlexibilityCalculatePriceRequest
import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.bean.OrderInfoRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.domain.request.HotStationRequest

/** Requests of the V2 pages; the plain ones run inside safeRequest. */
internal suspend fun userOrderRefundResponse(orderUuid: String) = getDynamicBusService().refundRule(OrderInfoRequest(orderUuid))

/**
 * A trip whose order has no id sends an empty one.
 */
internal suspend fun dynamicBusOrderTrackResponse(page: DynamicTripV2Fragment) = getDynamicBusService().track(OrderInfoRequest(page.order.orderUuid.orEmpty()))

internal suspend fun dynamicBusRefundResp(page: DynamicTripV2Fragment) = getDynamicBusService().refundRule(OrderInfoRequest(page.order.orderUuid.orEmpty()))

/** Cancels the trip's order; the page closes once it is cancelled. */
internal suspend fun dynamicBusRefundConfirm(page: DynamicTripV2Fragment) {
    val response = safeRequest { getDynamicBusService().cancel(OrderInfoRequest(page.order.orderUuid.orEmpty())) }
    // The toast shows either way; only a code of 0 closes the page after it.
    page.showLongToast(if (response.code == 0) "订单已取消" else response.message)
    if (response.code == 0) page.finishThis()
}

internal suspend fun Fragment.flexibilityCalculatePriceResponse(request: FlexibilityCalculatePriceRequest) = getDynamicBusService().price(request)

internal suspend fun hotStationResponse(request: HotStationRequest) = getDynamicBusService().hotStations(request)

/** Puts the stations of the line's direction on the picker and asks for its hot stations. */
internal suspend fun requestLineStationBody(request: LineDirectionRequest, page: SelectStationFragment) {
    val response = safeRequest { getDynamicBusService().directionStations(request) }
    // On failure the toast is shown and nothing on the page changes.
    if (response.code != 0) return page.showLongToast(response.message)
    val list = response.data.orEmpty()
    // Markers come first, then a line through the stations in list order, then the hot-station
    // setup before its request, which gets the same station list.
    page.stationMarkerOverlay.setStation(list)
    page.addLine(list.map { it.getLatLng() })
    page.initHotStation()
    page.requestHotStation(list)
}
