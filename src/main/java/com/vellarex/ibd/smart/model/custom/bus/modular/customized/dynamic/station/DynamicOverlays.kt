package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station

import android.graphics.Color
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.vellarex.customize.bus.http.bean.DispatchArea
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.ibd.base.model.util.toDoubleSafely

/** A bus of a dynamic line on the road: position and heading (degrees from north). */
data class MapBusPosition(
    val busUuid: String = "", val busPlateNumber: String = "", val lat: String = "", val lng: String = "", val angle: Float = 0f
)

/** The points of an area's "lng,lat;lng,lat;..." text. */
fun DispatchArea.points(): List<LatLng> = lngLat.split(";").filter { it.contains(",") }
    .map { it.split(",").let { (lng, lat) -> LatLng(lat.toDoubleSafely(), lng.toDoubleSafely()) } }

/** The stations of a line as markers; each marker's object is its Station. */
class DynamicStationMarkerOverlay(private val mapView: MapView) {
    var data: List<Station> = emptyList()
        private set
    private val markers = ArrayList<Marker>()

    fun setStation(list: List<Station>) {
        markers.forEach { it.remove() }
        markers.clear()
        data = list
        list.forEach { markers.add(mapView.map.addMarker(MarkerOptions().position(it.getLatLng()).title(it.stationName)).apply { `object` = it }) }
    }
}

/** The operating areas of a line: polygons, or polylines for a line that runs on its route (runningMode "1"). */
class DynamicPolygonOverlay(private val mapView: MapView) {
    var data: List<DispatchArea> = emptyList()
        private set
    private val shapes = ArrayList<Any>()

    fun setData(list: List<DispatchArea>) = setData(list, "2")

    fun setData(list: List<DispatchArea>, runningMode: String) {
        shapes.forEach { (it as? Polygon)?.remove(); (it as? Polyline)?.remove() }
        shapes.clear()
        data = list
        list.forEach {
            shapes.add(
                if (runningMode == "1") mapView.map.addPolyline(PolylineOptions().addAll(it.points()).width(8f).color(Color.parseColor("#52C2EA")))
                else mapView.map.addPolygon(PolygonOptions().addAll(it.points()).strokeWidth(6f)
                    .strokeColor(Color.parseColor("#52C2EA")).fillColor(Color.parseColor("#2052C2EA")))
            )
        }
    }
}

/** The buses of a line, each turned to its heading. */
class BusPositionAngleOverlay(private val mapView: MapView) {
    private val markers = ArrayList<Marker>()

    fun setPosition(list: List<MapBusPosition>) {
        markers.forEach { it.remove() }
        markers.clear()
        list.forEach {
            markers.add(mapView.map.addMarker(MarkerOptions().position(LatLng(it.lat.toDoubleSafely(), it.lng.toDoubleSafely()))
                .title(it.busPlateNumber).rotateAngle(-it.angle).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))))
        }
    }
}
