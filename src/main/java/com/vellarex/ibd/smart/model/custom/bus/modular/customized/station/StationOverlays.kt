/*
 * Two overlays that own what they draw. StationOverlay keeps its markers and the station list;
 * LineOverlay keeps one polyline. Each setData first removes what the overlay drew before, so
 * repeated calls replace rather than stack.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.station

import android.graphics.Color
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.vellarex.customize.bus.http.bean.PointLatLng
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.ibd.base.model.util.toDoubleSafely

/** The stations of a line as markers (each marker's object is its Station); the camera fits them. */
class StationOverlay(private val mapView: MapView) {
    /**
     * Readable from outside, but changed only through setData.
     */
    var data: List<Station> = emptyList()
        private set
    private val markers = ArrayList<Marker>()

    fun setData(list: List<Station>) {
        // Markers are cleared before the new list is stored. An empty list therefore removes every
        // marker and empties data without moving the camera.
        removeAllMarkers()
        data = list
        if (list.isEmpty()) return
        list.forEach { markers.add(mapView.map.addMarker(MarkerOptions().position(it.getLatLng()).title(it.stationName)).apply { `object` = it }) }
        // The bounds cover every station, and the camera fits them with 80 px padding.
        val bounds = LatLngBounds.Builder().apply { list.forEach { include(it.getLatLng()) } }.build()
        mapView.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80))
    }

    fun removeAllMarkers() {
        markers.forEach { it.remove() }
        markers.clear()
    }
}

/** The route of a line as one polyline. */
class LineOverlay(private val mapView: MapView) {
    private var line: Polyline? = null

    fun setData(points: List<PointLatLng>) {
        // Any previous route is removed before the new one is drawn.
        removeAllMarkers()
        line = mapView.map.addPolyline(PolylineOptions().addAll(points.map { LatLng(it.lat.toDoubleSafely(), it.lng.toDoubleSafely()) })
            .width(10f).color(Color.parseColor("#52C2EA")))
    }

    fun removeAllMarkers() {
        line?.remove()
        line = null
    }
}
