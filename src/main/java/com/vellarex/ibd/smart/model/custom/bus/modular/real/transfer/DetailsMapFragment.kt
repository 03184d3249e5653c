/*
 * Shows one walking route on a map as a blue polyline with start and end markers, then frames the
 * camera around all its points. initRootView creates the MapView. initChildView draws on it, so it
 * must run afterwards. onResume, onPause and onDestroyView pass the fragment lifecycle on to the
 * map.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.google.gson.reflect.TypeToken
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.setBaseSetting
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication

/** A walking route ("walkLatLng": its points as JSON) on the map. */
class DetailsMapFragment : BaseFragment() {
    private lateinit var mapView: MapView

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mapView = MapView(inflater.context)
        // MapView needs onCreate with the saved state before it can show anything.
        mapView.onCreate(savedInstanceState)
        return mapView
    }

    override fun initChildView() {
        val points: List<LatLng> = CustomBusApplication.getGson().fromJson(
            arguments?.getString("walkLatLng") ?: "", object : TypeToken<List<LatLng>>() {}.type
        ) ?: return
        // An empty array also leaves the map without the base settings.
        if (points.isEmpty()) return
        mapView.setBaseSetting()
        mapView.map.addPolyline(PolylineOptions().addAll(points).width(16f).color(Color.parseColor("#FF1E88E5")))
        mapView.map.addMarker(MarkerOptions().position(points.first()).title("起点"))
        mapView.map.addMarker(MarkerOptions().position(points.last()).title("终点"))
        val bounds = LatLngBounds.Builder().apply { points.forEach { include(it) } }.build()
        // The bounds are padded by 100 px, and moveCamera jumps without animating.
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed before super releases the fragment's view.
        mapView.onDestroy()
        super.onDestroyView()
    }
}
