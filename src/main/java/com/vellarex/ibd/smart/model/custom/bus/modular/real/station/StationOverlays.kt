/*
 * Provides the station screen's map overlays. StationOverlay keeps one marker per station, each
 * carrying its StationMap as the marker object. It repaints every title and colour whenever the
 * list or the checked station changes. WalkStepOverlay draws a single dotted walking line,
 * removing the previous one first. The two interfaces carry a tap on another stop and a save
 * request with its quick-address key.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.station

import android.graphics.Color
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.route.WalkRouteResult
import com.vellarex.customize.bus.http.bean.StationMap
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.ibd.base.model.cache.UserLoginCache

/** Stations as markers (marker.object = the StationMap); the checked one in another colour; saved home/company stops tagged. */
class StationOverlay(private val mapView: MapView) {
    private val markers = ArrayList<Marker>()
    var checkedStation: StationMap? = null
        private set

    fun setStationList(list: List<StationMap>) {
        // Old markers leave the map before new ones are added, so repeated calls do not stack
        // markers.
        markers.forEach { it.remove() }
        markers.clear()
        list.forEach { station ->
            markers.add(mapView.map.addMarker(MarkerOptions().position(station.getLatLng()).title(station.stationName)).also { it.`object` = station })
        }
        // New markers get their colour and home or company tag immediately.
        setMarkStationTag()
    }

    fun setCheckStation(station: StationMap) {
        checkedStation = station
        setMarkStationTag()
    }

    /**
     * This is public so the host can retitle the markers after a quick address changes.
     */
    fun setMarkStationTag() {
        val home = UserLoginCache.getQuickAddress("quick_address_home")?.id
        val company = UserLoginCache.getQuickAddress("quick_address_company")?.id
        markers.forEach { marker ->
            val station = marker.`object` as StationMap
            // Home is tested before company, so a stop saved as both shows the home tag.
            val tag = when (station.stationId) {
                home -> "（家）"
                company -> "（公司）"
                else -> ""
            }
            marker.title = station.stationName + tag
            // The checked station is drawn red and every other station azure.
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(
                if (station.stationId == checkedStation?.stationId) BitmapDescriptorFactory.HUE_RED else BitmapDescriptorFactory.HUE_AZURE))
        }
    }
}

/** The walk from the user to the checked station. */
class WalkStepOverlay(private val mapView: MapView) {
    private var line: Polyline? = null

    fun setStep(result: WalkRouteResult) {
        line?.remove()
        // Only the first path is drawn. With no paths, the old line is still removed and nothing
        // replaces it.
        val path = result.paths.firstOrNull() ?: return
        val points = ArrayList<LatLng>()
        // The start and target positions bracket the step points, so the line reaches both ends.
        points.add(result.startPos.getLatLng())
        path.steps.forEach { step -> step.polyline.forEach { points.add(LatLng(it.latitude, it.longitude)) } }
        points.add(result.targetPos.getLatLng())
        line = mapView.map.addPolyline(PolylineOptions().addAll(points).width(12f).color(Color.GRAY).setDottedLine(true))
    }
}

interface SwitchStationListener {
    fun switchStation(station: StationMap)
}

/** code: the quick-address key ("quick_address_home" / "quick_address_company"). */
interface SaveAddressListener {
    fun saveAddress(stationMap: StationMap, code: String)
}
