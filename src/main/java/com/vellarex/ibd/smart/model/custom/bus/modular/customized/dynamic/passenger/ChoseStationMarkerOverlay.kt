package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng

/**
 * The boarding (green) and alighting (red) stations of a ride; each marker's object is its Station.
 * [showName] shows their names on the map, [fitCamera] moves the camera onto both.
 */
class ChoseStationMarkerOverlay(private val mapView: MapView, private val showName: Boolean = false, private val fitCamera: Boolean = false) {
    private val markers = ArrayList<Marker>()

    /** [clear] removes the stations set before. */
    fun setStation(up: Station, down: Station, clear: Boolean = false) {
        if (clear) markers.forEach { it.remove() }.also { markers.clear() }
        listOf(up to BitmapDescriptorFactory.HUE_GREEN, down to BitmapDescriptorFactory.HUE_RED).forEach { (s, hue) ->
            val marker = mapView.map.addMarker(MarkerOptions().position(s.getLatLng()).title(s.stationName).icon(BitmapDescriptorFactory.defaultMarker(hue)))
            marker.`object` = s
            if (showName) marker.showInfoWindow()
            markers.add(marker)
        }
        if (fitCamera) mapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(up.getLatLng()).include(down.getLatLng()).build(), 100))
    }
}
