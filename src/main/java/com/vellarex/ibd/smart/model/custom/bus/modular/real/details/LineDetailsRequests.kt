package com.vellarex.ibd.smart.model.custom.bus.modular.real.details

import com.vellarex.customize.bus.http.bean.BusStation
import com.vellarex.customize.bus.http.bean.ReportMenuClickRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.ibd.base.domain.request.LineStationRemarksReq

/** Remarks of a line direction's stations (e.g. 招手停, a hail stop). */
suspend fun getZhaoShouTingRequest(req: LineStationRemarksReq) = getRealTimeBusService().stationRemarks(req)

/** Counts a tap on a menu link; a failure is dropped. */
suspend fun reportMenuClickRequest(bean: ReportMenuClickRequest) = safeRequest { getRealTimeBusService().reportMenuClick(bean) }

interface StationChangedListener {
    fun onStationChanged(currentStation: BusStation?)
}
