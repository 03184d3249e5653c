/*
 * Places one marker per bike station on the map, each icon rendered from a BikeStationView.
 * Markers are added one at a time and kept in markerList. There is no click handling, and
 * zoomToSpan leaves the camera alone.
 */
package com.vellarex.xian.intelligence.travel.view.bicycle

import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import com.vellarex.ibd.smart.model.custom.bus.modular.order.scheduling.OverlayManager
import com.vellarex.xian.intelligence.travel.http.BikeStation
import com.vellarex.xian.intelligence.travel.http.getLatLng

class BikeOverlay(mapView: MapView) : OverlayManager(mapView) {
    var data: List<BikeStation>? = null
    override fun addToMap() {
        mapView?.let {
            removeAllMarkers()
            // A null data only clears the old markers.
            data?.forEach { item ->
                markerList.add(
                    it.map.addMarker(
                        MarkerOptions().position(item.getLatLng()).icon(BitmapDescriptorFactory.fromView(BikeStationView(mapView!!.context,item)))
                            .anchor(0.5f, 1.0f).zIndex(2f)
                    )
                )
            }
        }
    }

    override fun zoomToSpan() {

    }


}
