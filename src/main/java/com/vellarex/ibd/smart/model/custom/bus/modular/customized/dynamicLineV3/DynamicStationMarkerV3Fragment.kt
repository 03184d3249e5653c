/*
 * Builds an AMap MapView with two overlays. Dispatch areas arrive through the
 * DispatchAreaPresenter callback, and the shift's stations come from a coroutine request. The
 * required order is: onCreate binds the presenter and registers on EventBus, initRootView creates
 * the map and overlays, then initChildView sets up the camera and marker taps and starts both
 * loads. Shift-change events reload the stations, and each new load cancels the previous one. The
 * MapView lifecycle is forwarded from onResume, onPause and onDestroyView.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.DispatchArea
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DispatchAreaPresenter
import com.vellarex.ibd.base.domain.request.DynamicConnectionAreaStationRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.smart.model.custom.bus.event.DynamicMapStationChoseEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.SwitchCurrentPosition
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.SwitchUpAndDown
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicPolygonOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicStationMarkerOverlay
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The line page's map (args lineUuid, departureTimeUuid = shiftId): the areas and the shift's stations; a tapped
 * station is posted as the boarding station (model 1). Follows SwitchUpAndDown (another shift) and SwitchCurrentPosition.
 */
class DynamicStationMarkerV3Fragment : BaseFragment(), DispatchAreaPresenter.DispatchAreaCallback {
    /**
     * Assigned in initRootView; initChildView and the station code use it afterwards.
     */
    private lateinit var mapView: MapView
    private lateinit var stations: DynamicStationMarkerOverlay
    private lateinit var areas: DynamicPolygonOverlay
    private val areaPresenter = DispatchAreaPresenter()
    /**
     * Holds the latest station load, so switching shifts cancels the one in flight and an older
     * response cannot overwrite newer stations.
     */
    private var stationsJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        areaPresenter.bindView(this)
        // Registration lasts from onCreate to onDestroy, the fragment's lifetime rather than its
        // view's.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        areaPresenter.unBindView()
        super.onDestroy()
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The privacy consent calls are made before the MapView is constructed.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        // The MapView needs onCreate with the saved state; its other lifecycle calls are forwarded
        // below.
        mapView = MapView(requireContext()).apply { onCreate(savedInstanceState) }
        stations = DynamicStationMarkerOverlay(mapView)
        areas = DynamicPolygonOverlay(mapView)
        return mapView
    }

    override fun initChildView() {
        mapView.map.uiSettings.isZoomControlsEnabled = false
        // The camera starts at zoom 14 on the cached user location.
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(UserLocationCache.getLocationLatLng(), 14f))
        // Returning true consumes every marker click, so the map's default marker handling does
        // not run. Markers whose object is not a Station post nothing.
        mapView.map.setOnMarkerClickListener { marker ->
            (marker.`object` as? Station)?.let { EventBus.getDefault().post(DynamicMapStationChoseEvent(1, it, 1)) }
            true
        }
        val lineUuid = requireArguments().getString("lineUuid", "")
        areaPresenter.getLineDetails(LineUuidRequest(lineUuid))
        // The first shift comes from the departureTimeUuid argument, or "" when it is absent.
        loadStations(requireArguments().getString("departureTimeUuid", ""))
    }

    /**
     * Runs in lifecycleScope, so it is cancelled with the fragment. A non-zero code shows the
     * message, and null data is passed on as an empty list.
     */
    private fun loadStations(shiftId: String) = lifecycleScope.launch {
        val response = safeRequest { lineStationRequest(DynamicConnectionAreaStationRequest("1", requireArguments().getString("lineUuid", ""), shiftId)) }
        if (response.code == 0) stations.setStation(response.data.orEmpty()) else showLongToast(response.message)
    }.also { stationsJob?.cancel(); stationsJob = it }

    /** Centres the map on the station nearest to [latLng]. */
    fun loadNearStation(latLng: LatLng) {
        // Scans every loaded station for the smallest distance. If no stations are loaded, nothing
        // happens.
        stations.data.minByOrNull { getDistance(it.getLatLng(), latLng) }?.let {
            mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(it.getLatLng(), 16f))
        }
    }

    /**
     * MAIN mode keeps the map calls on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShiftChanged(event: SwitchUpAndDown) {
        loadStations(event.shiftId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCurrentPosition(event: SwitchCurrentPosition) {
        mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(UserLocationCache.getLocationLatLng(), 16f))
    }

    override fun onDispatchAreaSuccess(data: ResultBean<List<DispatchArea>>) {
        // Non-zero codes are ignored, as are the onFail callbacks below.
        if (data.code == 0) areas.setData(data.data.orEmpty())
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
        // The map is destroyed before super.onDestroyView.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

    override fun onFail(presenter: Any?, msg: String?) {}
}
