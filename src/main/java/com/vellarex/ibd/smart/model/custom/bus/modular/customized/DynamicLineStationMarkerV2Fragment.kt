/*
 * Shows the stations of the line held by the parent fragment's DynamicLineV2ViewModel as markers
 * on an AMap map. A tapped station becomes the boarding station in that shared view model. The
 * MapView is created in initRootView, and its lifecycle is forwarded by hand from onResume,
 * onPause and onDestroyView.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicStationMarkerOverlay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** The V2 line page's map: the line's stations; a tapped one becomes the boarding station. */
class DynamicLineStationMarkerV2Fragment : BaseFragment() {
    /**
     * Scoped to the parent fragment, so this map and the parent page share one view model; the
     * fragment must be hosted as a child fragment.
     */
    private val viewModel: DynamicLineV2ViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private lateinit var mapView: MapView

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Privacy display and consent are reported to the map SDK before the MapView is created.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        mapView = MapView(requireContext()).apply { onCreate(savedInstanceState) }
        return mapView
    }

    override fun initChildView() {
        val overlay = DynamicStationMarkerOverlay(mapView)
        // Centres the map on the user's cached location at zoom 14, not on the line's stations.
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(UserLocationCache.getLocationLatLng(), 14f))
        mapView.map.setOnMarkerClickListener { marker ->
            (marker.`object` as? Station)?.let { viewModel.updateCurrentStation(it) }
            // Returning true consumes the tap, so the SDK's default marker handling does not run;
            // markers whose object is not a Station change nothing.
            true
        }
        // Collection is tied to the view lifecycle and stops at onDestroyView; because stations is
        // a StateFlow, the current list is drawn at once.
        viewModel.stations.onEach { overlay.setStation(it) }.launchIn(viewLifecycleOwner.lifecycleScope)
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
        // The map is destroyed before super, while its view still exists.
        mapView.onDestroy()
        super.onDestroyView()
    }
}
