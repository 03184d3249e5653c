/*
 * Suspend calls for the trip page. loadLineStation also draws its result, while the other calls
 * return the raw result for the caller to check.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.trip

import com.amap.api.maps.MapView
import com.vellarex.customize.bus.http.bean.BusPositionReq
import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.bean.TicketInfoRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getOrderApiService
import com.vellarex.ibd.base.domain.request.FixedLineBusTimePredictRequest
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.StationOverlay

/** The trip page's backend calls (api/order). */
private val api get() = getOrderApiService()

/** Puts the stations of the ticket's line direction on the trip page's map (marker.object = the Station). */
suspend fun loadLineStation(parameter: LineDirectionRequest, callBack: UserTripFragment) {
    val result = safeRequest { api.lineStations(parameter) }
    val stations = result.data
    // Stations are drawn only on success, with data, and while the fragment still has a view,
    // because the request can finish after the view is gone. Otherwise nothing happens and no
    // error is shown.
    if (result.code == 0 && stations != null && callBack.view != null)
        StationOverlay(callBack.requireView().findViewById<MapView>(R.id.mapView)).setData(stations)
}

suspend fun busPositionResponse(req: BusPositionReq) = api.busPosition(req)

suspend fun fixedLineBusTimePredictResponse(request: FixedLineBusTimePredictRequest) = api.busTimePredict(request)

suspend fun shiftTaskResponse(request: TicketInfoRequest) = api.shiftTask(request)
