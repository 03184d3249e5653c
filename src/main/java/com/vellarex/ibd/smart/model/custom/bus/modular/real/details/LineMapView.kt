/*
 * Wraps an AMap MapView that shows one line: the route polyline, azure station markers, orange bus
 * markers, and coloured traffic segments between neighbouring stations. The host must forward
 * onCreate, onResume, onPause and onDestroyView to the inner map. onCreate must also come before
 * the setters, because it installs the marker click handler. setLineDetailsInfo clears the whole
 * map, so buses and traffic have to be set again after it. The camera follows the current station,
 * shifted by how much of the map the sheet covers.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.details

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.vellarex.customize.bus.http.bean.BusPositionBean
import com.vellarex.customize.bus.http.bean.BusStation
import com.vellarex.customize.bus.http.bean.LineDetailsInfoBean
import com.vellarex.customize.bus.http.bean.LineTraffic
import com.vellarex.ibd.base.model.base.setBaseSetting
import com.vellarex.ibd.base.model.util.toDoubleSafely

/** The line on a map: its route, stations (a tap picks one), buses and traffic. */
class LineMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val mapView = MapView(context).also { addView(it) }
    private var info: LineDetailsInfoBean? = null
    private var current: BusStation? = null
    private var listener: StationChangedListener? = null
    private val busMarkers = ArrayList<Marker>()
    private val trafficLines = ArrayList<Polyline>()
    /**
     * Starts at 2 until onMapShowStatusChanged is called, and scales the camera offset.
     */
    private var showStatus = 2

    private fun BusStation.latLng() = LatLng(latitude.toDoubleSafely(), longitude.toDoubleSafely())

    fun onCreate(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        mapView.setBaseSetting()
        // Returning true consumes every marker click, so the map's default handling is skipped.
        // Only markers whose object is a BusStation change the current station and notify the
        // listener.
        mapView.map.setOnMarkerClickListener { marker ->
            (marker.`object` as? BusStation)?.let {
                setCurrentStation(it)
                listener?.onStationChanged(it)
            }
            true
        }
    }

    fun onResume() = mapView.onResume()

    fun onPause() = mapView.onPause()

    fun onDestroyView() = mapView.onDestroy()

    fun setStationChangedListener(l: StationChangedListener) {
        listener = l
    }

    fun setLineDetailsInfo(details: LineDetailsInfoBean) {
        info = details
        // clear removes every overlay, including bus markers and traffic lines, so both lists are
        // emptied to match instead of removing each item again.
        mapView.map.clear()
        busMarkers.clear()
        trafficLines.clear()
        // The route follows lineMapList when present. Without it, the stations are joined in order
        // by straight segments.
        val route = details.lineMapList?.map { LatLng(it.latitude.toDoubleSafely(), it.longitude.toDoubleSafely()) }
            ?: details.lineStationList.map { it.latLng() }
        mapView.map.addPolyline(PolylineOptions().addAll(route).width(12f).color(Color.parseColor("#FF1E88E5")))
        details.lineStationList.forEach { station ->
            mapView.map.addMarker(MarkerOptions().position(station.latLng()).title(station.stationName)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))).`object` = station
        }
        // Reapplies the previously selected station so the camera moves to it. With no station
        // selected, the camera stays where it is.
        setCurrentStation(current)
    }

    fun setCurrentStation(station: BusStation?) {
        current = station
        moveToCurrent()
    }

    /** 0 the sheet is down, 1 half up, 2 up: the station is kept in the part of the map left visible. */
    fun onMapShowStatusChanged(status: Int) {
        showStatus = status
        moveToCurrent()
    }

    private fun moveToCurrent() {
        val at = current?.latLng() ?: return
        // Moves the centre south by 0.004 degrees per status step, so the station sits higher in
        // the visible part. For example, status 2 shifts it 0.008 degrees and status 0 centres it
        // exactly. Zoom is fixed at 15.
        mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(at.latitude - showStatus * 0.004, at.longitude), 15f))
    }

    fun setBusPosition(list: List<BusPositionBean>) {
        // Only the old bus markers are removed, so the route and station markers stay in place.
        busMarkers.forEach { it.remove() }
        busMarkers.clear()
        list.forEach {
            busMarkers.add(mapView.map.addMarker(MarkerOptions().position(LatLng(it.latitude.toDoubleSafely(), it.longitude.toDoubleSafely()))
                .title(it.busNum).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))))
        }
    }

    fun setLineTraffic(list: List<LineTraffic>) {
        trafficLines.forEach { it.remove() }
        trafficLines.clear()
        // Without line info, the old segments are still cleared but nothing new is drawn.
        val stations = info?.lineStationList ?: return
        list.forEach { t ->
            val i = stations.indexOfFirst { it.seq == t.seq }
            // A segment needs a station and the next one, so unknown seqs and the last station are
            // skipped, and status "1" draws nothing. For example, status "3" on the third station
            // draws a red segment from stations[2] to stations[3], and any other status draws
            // yellow.
            if (i < 0 || i + 1 >= stations.size || t.status == "1") return@forEach
            val color = if (t.status == "3") Color.parseColor("#FFE53935") else Color.parseColor("#FFFDD835")
            trafficLines.add(mapView.map.addPolyline(PolylineOptions().add(stations[i].latLng(), stations[i + 1].latLng()).width(14f).color(color)))
        }
    }
}
