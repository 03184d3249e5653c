package com.vellarex.ibd.smart.model.custom.bus.event

import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.base.model.bean.PoiInfo

/** A station picked on a map: type 1 boarding, else alighting; model 1 = picked on an embedded map. */
class DynamicMapStationChoseEvent(val type: Int, val station: Station, val model: Int = 0, val lastStation: Station? = null)

fun PoiInfo.getLatLng() = LatLng(lat, lng)
