package com.vellarex.ibd.smart.model.custom.bus.modular.order.scheduling

import com.amap.api.maps.MapView
import com.amap.api.maps.model.Marker

/** Markers that a subclass puts on [mapView] (addToMap) and keeps in markerList, so that they can be taken off again. */
abstract class OverlayManager(val mapView: MapView?) {
    val markerList: MutableList<Marker> = ArrayList()

    abstract fun addToMap()

    abstract fun zoomToSpan()

    fun removeAllMarkers() {
        markerList.forEach { it.remove() }
        markerList.clear()
    }
}
