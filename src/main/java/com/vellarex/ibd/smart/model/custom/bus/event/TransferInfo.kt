package com.vellarex.ibd.smart.model.custom.bus.event

import com.amap.api.services.core.LatLonPoint
import com.vellarex.ibd.base.model.bean.PoiInfo

/** A searched trip, kept in the transfer history. */
data class TransferInfo(val start: PoiInfo, val end: PoiInfo)

fun PoiInfo.getLatLngPoint() = LatLonPoint(lat, lng)
