/*
 * Draws dispatch areas through DynamicPolygonOverlay and tests a map point against the same area
 * data it drew. The test returns whether an area holds the point and that area's id, or an empty
 * id when none does.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.map

import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.DispatchArea
import com.vellarex.customize.bus.http.bean.DispatchAreaCheck
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicPolygonOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.points

/** Operating areas on the map that can tell which of them holds a point. */
class PolygonOverlay(mapView: MapView) {
    private val overlay = DynamicPolygonOverlay(mapView)

    fun setData(list: ArrayList<DispatchArea>) = overlay.setData(list)

    /** The first area holding the point (ray casting over its edges). */
    fun isInArea(point: LatLng): DispatchAreaCheck {
        val area = overlay.data.firstOrNull { area ->
            val p = area.points()
            var inside = false
            for (i in p.indices) {
                val a = p[i]
                // b is the previous vertex, wrapping to the last one for i = 0, so the edges close
                // the polygon.
                val b = p[(i + p.size - 1) % p.size]
                // Counts edges that straddle the point's latitude and cross it east of the point;
                // an odd count means inside. The latitude test also keeps the division from ever
                // being by zero.
                if ((a.latitude > point.latitude) != (b.latitude > point.latitude) &&
                    point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude
                ) inside = !inside
            }
            inside
        }
        return DispatchAreaCheck(area != null, area?.dispatchAreaUuid.orEmpty())
    }
}
