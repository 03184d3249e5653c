/*
 * Draws one orange marker per bus position, titled with the plate. Each update replaces the whole
 * set by removing the previous markers first.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.trip

import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.vellarex.customize.bus.http.bean.BusPositionInfo
import com.vellarex.ibd.base.model.util.toDoubleSafely

/** The buses on the map, one marker each, moved to each new position. */
class BusPositionOverlay(private val mapView: MapView) {
    /**
     * internal, so code elsewhere in the module can read the current markers.
     */
    internal val markers = ArrayList<Marker>()

    fun setPosition(list: List<BusPositionInfo>) {
        // Removing first means the map shows exactly the buses in the latest list.
        removeBus()
        list.forEach {
            markers.add(mapView.map.addMarker(MarkerOptions().position(LatLng(it.lat.toDoubleSafely(), it.lng.toDoubleSafely()))
                .title(it.plate).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))))
        }
    }

    fun removeBus() {
        markers.forEach { it.remove() }
        markers.clear()
    }
}
