/*
 * Describes a stop by name, title and string coordinates; latLng builds an AMap LatLng from them
 * on every read.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.travel

import com.amap.api.maps.model.LatLng
import com.vellarex.ibd.base.model.util.toDoubleSafely

data class TravelStation(
    val stationName: String = "",
    val title: String = "",
    val lat: String = "",
    val lng: String = "",
) {
    val latLng get() = LatLng(lat.toDoubleSafely(), lng.toDoubleSafely())
}
