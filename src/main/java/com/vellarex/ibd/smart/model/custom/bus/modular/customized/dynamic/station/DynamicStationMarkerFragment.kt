/*
 * Shows a map on which the user picks a bus station for a line and reports the pick over EventBus.
 * After the map finishes loading, it either draws stations passed in the arguments as JSON (load
 * type 3) or hands a line-direction request to loadLineStation. In both cases it also asks
 * DispatchAreaPresenter for the line's areas, which onDispatchAreaSuccess filters into the polygon
 * overlay. A station is chosen by tapping a marker, by dragging the map under the center pin, or
 * through a DynamicPoiEvent tagged for this instance. When model is 1 the pick is posted at once
 * and bus positions are polled; otherwise the pick is posted on commit.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.DispatchArea
import com.vellarex.customize.bus.http.bean.HttpResponse
import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DispatchAreaPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.GpsUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.DynamicMapStationChoseEvent
import com.vellarex.ibd.smart.model.custom.bus.event.getLatLng
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.DynamicPoiEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.DynamicPoiSearchFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.custom_fragment_dynamic_station_map.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicStationMarkerFragment : BaseFragment(),
    DispatchAreaPresenter.DispatchAreaCallback {
    /**
     * Holds the station list that getNearStation scans. It is lateinit and set only in
     * initRootView, so it is usable once the view exists.
     */
    lateinit var stationMarkerOverlay: DynamicStationMarkerOverlay
    private lateinit var polygonOverlay: DynamicPolygonOverlay
    /**
     * Latest selection, coming from a marker tap or a nearest-station lookup. Commit does nothing
     * while this is null.
     */
    private var choseStation: Station? = null
    /**
     * Set by ACTION_MOVE and cleared by ACTION_DOWN, so that only a drag, not a plain tap, picks a
     * station on ACTION_UP.
     */
    private var isTouch = false
    /**
     * Read from "arg2" (default 0). When it is 1, search is hidden, each pick is posted
     * immediately and bus polling starts.
     */
    private var model = 0
    /**
     * Stays false until the map-loaded callback runs; formScreenLatLng ignores touches before
     * then.
     */
    private var isMapLoaded = false
    private lateinit var mapView: MapView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so the subscription spans the
        // fragment's whole life rather than its view's.
        EventBus.getDefault().register(this)
        // The presenter is created and bound before any view exists. Its results come back through
        // the DispatchAreaCallback methods below.
        dispatchAreaPresenter = DispatchAreaPresenter()
        dispatchAreaPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        dispatchAreaPresenter.unBindView()
    }
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater!!.inflate(R.layout.custom_fragment_dynamic_station_map, container, false)
        // These privacy consent calls run before mapView.onCreate, so the map SDK has consent
        // before the map is created.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        mapView = view.findViewById(R.id.mapView)
        mapView.onCreate(savedInstanceState)
        // The overlays are built only after mapView.onCreate, so they wrap an initialised map.
        stationMarkerOverlay = DynamicStationMarkerOverlay(mapView)
        polygonOverlay = DynamicPolygonOverlay(mapView)
        busPositionAngleOverlay = BusPositionAngleOverlay(mapView)

        return view
    }

    override fun initChildView() {
        model = requireArguments().getInt("arg2", 0)
        // "arg3" defaults to 1; only 0 hides linearLayout6.
        val showPoi = requireArguments().getInt("arg3", 1)
        if (showPoi == 0) linearLayout6.visibility = View.GONE
        if (model == 1) tv_search.visibility = View.GONE
        val uiSettings = mapView.map.uiSettings
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isTiltGesturesEnabled = false
        uiSettings.isCompassEnabled = false
        uiSettings.isScaleControlsEnabled = true
        uiSettings.logoPosition = 0
        uiSettings.isGestureScaleByMapCenter = true
        uiSettings.isMyLocationButtonEnabled = false
        // Starts the camera at the cached user location at zoom 18, before any station is known.
        mapView.map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                UserLocationCache.getLocationLatLng(), 18f)
        )
        setLocationPoint()

    }
    private lateinit var dispatchAreaPresenter: DispatchAreaPresenter

    // Polls bus positions for the line every 6 seconds
    private fun requestBusPosition() {
        val lineUuid = requireArguments().getString("object","")
        // Uses the view lifecycle scope, so the polling loop stops with the view rather than with
        // the fragment.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val response: HttpResponse<List<MapBusPosition>?> =
                safeRequest { requestBusPositionResponse(lineUuid) }
            // A non-zero code keeps the previous bus positions. Null data clears them by passing
            // an empty list.
            if (response.code == 0) {
                busPositionAngleOverlay.setPosition(response.data ?: listOf())
            }
            // Each run schedules the next after 6 s; the loop ends when the view's lifecycleScope
            // is cancelled on view destroy.
            delay(6000)
            requestBusPosition()
        }
    }

    private lateinit var busPositionAngleOverlay: BusPositionAngleOverlay

    private fun setLocationPoint() {
        val locationStyle = MyLocationStyle()
        locationStyle.interval(3000)
        locationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locked)
        )
        locationStyle.myLocationType(5)
        locationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        locationStyle.showMyLocation(true)
        mapView.map.myLocationStyle = locationStyle
        mapView.map.isMyLocationEnabled = true
    }

    override fun initListener() {
        tv_search.setOnClickListener {
            val bundle = Bundle()
            // The overlays' current data travels as JSON. toString() is sent as "arg1" and comes
            // back as the event tag that onDynamicPoiEvent matches.
            bundle.putString("object",Gson().toJson(polygonOverlay.data))
            bundle.putString("object2",Gson().toJson(stationMarkerOverlay.data))
            bundle.putString("arg1", toString())
            val context = requireContext()
            // The bundle is already built, but a fast second tap returns here without opening the
            // search screen.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(context, DynamicPoiSearchFragment::class.java.name,"搜索站点",bundle)
        }

        // All data loading starts here, once the map has finished loading, and isMapLoaded unlocks
        // drag selection.
        mapView.map.setOnMapLoadedListener {

            isMapLoaded = true
            val loadType = requireArguments().getInt("arg1", 1)
            val lineUuid = requireArguments().getString("object","")
            // Load type 3 takes stations from "object2", centers the camera on the first one at
            // zoom 15, then selects the station nearest the cached user location.
            if(loadType==3){
                val stations = BaseModelApplication.gson.fromJson<List<Station>>(requireArguments().getString("object2","")?:"",
                    object : TypeToken<List<Station>>() {}.type)
                mapView.map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        stations.first().getLatLng(), 15f
                    )
                )
                stationMarkerOverlay.setStation(stations)
               loadNearStation(UserLocationCache.getLocationLatLng())
            }else{
                // Other load types request the line's stations with direction "1".
                requestLineStation(LineDirectionRequest(lineUuid!!, "1"))
            }
            // Dispatch areas are requested whichever branch ran.
            dispatchAreaPresenter.getLineDetails(LineUuidRequest(lineUuid!!))
            if (model == 1) requestBusPosition()
        }
        // Every marker is assumed to carry a Station as its object. Returning true marks the click
        // as handled, so the map's default marker handling does not run.
        mapView.map.setOnMarkerClickListener { marker ->
            choseStation = marker.getObject() as Station
            tv_station.text = choseStation?.stationName
            station_name_tv.text = choseStation?.stationName
            // Recenters on the station while keeping the current zoom.
            mapView.map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    choseStation!!.getLatLng(), mapView.map.cameraPosition.zoom
                )
            )
            if (model == 1) {
                EventBus.getDefault()
                    .post(DynamicMapStationChoseEvent(requireArguments().getInt("arg1", 2), choseStation!!, model))
                LogUtil.i("map", "首页模式触发站点移动")
            }
            true
        }
        mapView.map.setOnMapTouchListener {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    isTouch = false
                }

                MotionEvent.ACTION_MOVE -> {
                    isTouch = true
                }
                // A tap without movement leaves isTouch false and changes nothing.
                MotionEvent.ACTION_UP -> {
                    if (isTouch) {
                        formScreenLatLng()
                        LogUtil.i("dmap", "屏幕点击")
                    }
                }
            }

        }
        tv_commit.setOnClickListener {
            if (choseStation != null) {
                // Posts the pick and closes the screen. When nothing is chosen, the button does
                // nothing.
                EventBus.getDefault()
                    .post(DynamicMapStationChoseEvent(requireArguments().getInt("arg1", 1), choseStation!!,model))
                finishThis()
            }
        }
    }
    private fun requestLineStation(lineDirectionRequest: LineDirectionRequest) {
        // Runs in the fragment's lifecycleScope, not the view's.
        lifecycleScope.launch(Dispatchers.Main) {
            loadLineStation(lineDirectionRequest, this@DynamicStationMarkerFragment)
        }
    }

    // Picks the station nearest to the bottom tip of the center pin
    private fun formScreenLatLng() {
        if (isMapLoaded) {
            val ivCenter = iv_center ?: return
            // The screen point is the horizontal middle of the pin's bottom edge. For example,
            // left 500, width 40, top 800 and height 60 give the point (520, 860).
            val coordinate = mapView.map.projection.fromScreenLocation(
                Point(
                    ivCenter.left + ivCenter.width / 2,
                    ivCenter.top + ivCenter.height
                )
            )
            loadNearStation(coordinate)
        }
    }
    /**
     * Updates both station labels and moves the camera to the station at the current zoom. In
     * model 1 it also posts the pick. When there are no stations, nothing changes.
     */
    fun loadNearStation(latLng: LatLng){
        val station = getNearStation(latLng)
        if (station != null) {
            choseStation = station
            tv_station.text = choseStation?.stationName
            station_name_tv.text = choseStation?.stationName
            LogUtil.i("map", "model = $model  ")
            if (model == 1) {
                EventBus.getDefault()
                    .post(DynamicMapStationChoseEvent(requireArguments().getInt("arg1", 1), choseStation!!,model))
                LogUtil.i("map", "model = $model  move 首页模式触发站点移动")
            }
            mapView.map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    station.getLatLng(), mapView.map.cameraPosition.zoom
                )
            )
        }
    }
    /**
     * Uses a linear scan with GpsUtils.getDistance. The strict less-than keeps the first of equal
     * distances: for distances 120, 80 and 80, the second station wins.
     */
    private fun getNearStation(origin: LatLng): Station? {
        if (stationMarkerOverlay.data.isEmpty()) return null
        var nearDistance = Double.MAX_VALUE
        var station: Station? = null
        stationMarkerOverlay.data.forEach {
            val distance : Double = GpsUtils.getDistance(
                origin.latitude,
                origin.longitude,
                it.getLatLng().latitude,
                it.getLatLng().longitude
            )
            if (distance < nearDistance) {
                nearDistance = distance
                station = it
            }
        }
        return station
    }

    /**
     * Map lifecycle calls are forwarded so the MapView pauses, resumes and is destroyed with the
     * fragment.
     */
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

    /**
     * Load type 1 keeps area types "1" and "3", and load types 2 and 3 keep types "2" and "3". For
     * example, areas of types "1", "2" and "3" under load type 2 keep the last two. Any other load
     * type keeps none.
     */
    override fun onDispatchAreaSuccess(data: ResultBean<List<DispatchArea>>) {
        if (data.code == 0) {
            val areaList: MutableList<DispatchArea> = mutableListOf()
            // Missing arguments fall back to load type 1.
            val loadType = arguments?.getInt("arg1", 1)?:1
            data.data.forEach {
                when(loadType){
                    1 -> if (it.dispatchAreaType == "1"||it.dispatchAreaType == "3") areaList.add(it)
                    2,3 -> if (it.dispatchAreaType == "2"||it.dispatchAreaType == "3") areaList.add(it)
                }
            }
            // An empty filtered list leaves the polygon overlay as it was.
            if(areaList.isNotEmpty()) polygonOverlay.setData(areaList)
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        // Failures only show the message as a long toast.
        showLongToast(msg)
    }


    /**
     * Request start and finish need no handling here.
     */
    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    /**
     * Acts only on events whose tag equals this instance's toString(), the value sent to the
     * search screen. It then selects the station nearest the chosen POI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDynamicPoiEvent(event: DynamicPoiEvent){
        if(event.tag == toString()){
            loadNearStation(event.poiInfo.getLatLng())
            showLongToast("已为您切换至最近乘车点")
        }
    }

}
