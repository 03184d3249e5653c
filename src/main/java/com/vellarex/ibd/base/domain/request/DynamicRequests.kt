package com.vellarex.ibd.base.domain.request

/** The stations of a dynamic line for one shift (departureTime = shiftId; "" = every station). */
data class DynamicConnectionAreaStationRequest(val upOrDown: String, val lineUuId: String, val departureTime: String) {
    /** The buy-on-board page's names. */
    constructor(systemUuid: String, lineUuid: String, shiftLineUuid: String, shiftUuid: String) :
            this(systemUuid, lineUuid, shiftUuid.ifEmpty { shiftLineUuid })
}

data class HotStationRequest(val upLineOrDown: String?, val lineUuid: String)

/** The nearest of the lines lineUuIds to (lat, lnt). */
data class NearDynamicLineRequest(val lat: String, val lineUuIds: List<String>, val lnt: String)

/** The lines published under a page (tab) name, with their areas, nearest to (lat, lng) first. */
data class LinesByPublishTabNameReq(val publishTabName: String, val lat: String, val lng: String)
