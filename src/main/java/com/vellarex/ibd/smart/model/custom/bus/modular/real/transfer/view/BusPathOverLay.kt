/*
 * Draws one bus plan on the map. The setters store the path and endpoints. addToMap draws and
 * records every marker, line and point. zoomToSpan frames the recorded points. removeAll takes all
 * map objects off and forgets the points. Calling addToMap again without removeAll draws
 * everything a second time. So the order is: setters, addToMap, zoomToSpan, and removeAll before
 * any redraw.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.view

import android.graphics.Color
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusPath
import com.vellarex.ibd.base.model.bean.PoiInfo

/** Draws a bus plan: walks in grey, rides in blue, boarding stops, start and end. */
class BusPathOverLay(private val mapView: MapView) {
    private var busPath: BusPath? = null
    private var start: PoiInfo? = null
    private var end: PoiInfo? = null
    private val markers = ArrayList<Marker>()
    private val lines = ArrayList<Polyline>()
    private val points = ArrayList<LatLng>()

    fun setBusPath(path: BusPath) {
        busPath = path
    }

    fun setStart(poi: PoiInfo?) {
        start = poi
    }

    fun setEnd(poi: PoiInfo?) {
        end = poi
    }

    fun removeAll() {
        markers.forEach { it.remove() }
        lines.forEach { it.remove() }
        markers.clear()
        lines.clear()
        points.clear()
    }

    /**
     * A null point list becomes empty, and polyline then skips it.
     */
    private fun List<LatLonPoint>?.latLngs() = this?.map { LatLng(it.latitude, it.longitude) } ?: emptyList()

    private fun polyline(list: List<LatLng>, color: Int) {
        // A line of fewer than two points is neither drawn nor counted for zooming.
        if (list.size < 2) return
        // Every drawn point is recorded so zoomToSpan covers the whole plan.
        points.addAll(list)
        lines.add(mapView.map.addPolyline(PolylineOptions().addAll(list).width(14f).color(color)))
    }

    private fun marker(poi: PoiInfo?, title: String, hue: Float) {
        // A null start or end draws no marker.
        poi ?: return
        val at = LatLng(poi.lat, poi.lng)
        points.add(at)
        markers.add(mapView.map.addMarker(MarkerOptions().position(at).title(title).snippet(poi.name)
            .icon(BitmapDescriptorFactory.defaultMarker(hue))))
    }

    fun addToMap() {
        marker(start, "起点", BitmapDescriptorFactory.HUE_GREEN)
        marker(end, "终点", BitmapDescriptorFactory.HUE_RED)
        busPath?.steps?.forEach { step ->
            step.walk?.steps?.forEach { polyline(it.polyline.latLngs(), Color.GRAY) }
            // Only the first line alternative of each ride is drawn.
            step.busLines?.firstOrNull()?.let { line ->
                polyline(line.polyline.latLngs(), Color.parseColor("#FF1E88E5"))
                val stop = line.departureBusStation
                // The boarding-stop marker is titled with the line's full name, and the stop name
                // goes in the snippet.
                marker(PoiInfo(stop.busStationName, "", stop.latLonPoint.latitude, stop.latLonPoint.longitude), line.busLineName, BitmapDescriptorFactory.HUE_AZURE)
            }
        }
    }

    fun zoomToSpan() {
        if (points.isEmpty()) return
        val bounds = LatLngBounds.Builder().apply { points.forEach { include(it) } }.build()
        // The camera animates to the bounds with 100 px padding. With nothing drawn, it stays put.
        mapView.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
    }
}
