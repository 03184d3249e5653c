/*
 * Wraps a single bus-position query as a suspend callable: invoking it sends the stored request,
 * inside a one-element list, to getLineStationBusInfoV2 and returns the raw response.
 */
package com.vellarex.ibd.smart.model.custom.bus.virtualstation

import com.vellarex.customize.bus.http.bean.LineStationBusPositionBean
import com.vellarex.customize.bus.http.bean.LineStationBusPositionReq
import com.vellarex.customize.bus.http.bean.HttpResponse
import com.vellarex.customize.bus.http.http.realTimeBusService

class StationViewRequestLineStationBusInfoResponse (private val params:LineStationBusPositionReq){
    suspend operator fun invoke(): HttpResponse<List<LineStationBusPositionBean>> {
        return realTimeBusService.getLineStationBusInfoV2(
                listOf(params)
        )
    }
}
