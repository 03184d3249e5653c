/*
 * Map tab that plots hot points and draws a circle of the chosen travel distance around the user's
 * location. The presenter is created and bound in onCreate; initRootView creates the MapView,
 * initChildView sets up the map and overlay and requests hot points, and initListener wires the
 * controls. All drawing and camera moves are skipped until isMapLoaded is set, so the map-loaded
 * listener and onHotPointSuccess both call setData(1500), and whichever runs last draws the hot
 * points. MapView lifecycle calls are forwarded from the fragment's own callbacks.
 */
package com.vellarex.xian.intelligence.travel.modular.trip.satisfiedtraveling

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.HotPointResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.custom.hotpoint.HotPointPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.xian.intelligence.travel.R
import com.vellarex.xian.intelligence.travel.view.PageChangeListener
import kotlinx.android.synthetic.main.satisfied_traveling.*

/**
 * des:  随心行
 */
class SatisfiedTravelingFragment : BaseFragment(), PageChangeListener,
    HotPointPresenter.HotPointCallback {

    // Assigned in initRootView; being lateinit, any read before that throws.
    private lateinit var mapView: MapView

    override fun getTabName(): String =
        "随心行"

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater!!.inflate(R.layout.satisfied_traveling, container, false)
        // The AMap SDK expects these privacy flags to be set before the map is used, so they
        // precede mapView.onCreate.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        mapView = rootView.findViewById(R.id.mapView)
        mapView.onCreate(savedInstanceState)
        return rootView
    }

    override fun initChildView() {
        val map = mapView.map
        // Zoom is held between 11 and 19; the radio buttons use 12 to 14, inside that range.
        map.minZoomLevel = 11f
        map.maxZoomLevel = 19f
        val uiSettings = map.uiSettings
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isTiltGesturesEnabled = false
        uiSettings.isCompassEnabled = true
        uiSettings.isScaleControlsEnabled = true
        uiSettings.logoPosition = 2
        uiSettings.isGestureScaleByMapCenter = true
        // Created before the hot-point query, so the overlay exists when setData first runs.
        satisfiedTravelingOverlay = SatisfiedTravelingOverlay(mapView)

        // The result arrives in onHotPointSuccess or onFail.
        mHotPointPresenter.queryHotPointList("SXX")


    }

    // True once a move is seen after the last ACTION_DOWN.
    private var isTouch = false
    override fun initListener() {
        Log.d("SatisfiedTraveling", "initListener")
        // A larger distance gets a lower zoom so the circle still fits: 1500 m at 14, 3000 m at
        // 13, 4500 m at 12.
        rg_satisfied_travel.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rb1 -> {
                    setData(1500)
                    moveCurrentLocation(UserLocationCache.getLocationLatLng(), 14f)
                }

                R.id.rb2 -> {
                    setData(3000)
                    moveCurrentLocation(UserLocationCache.getLocationLatLng(), 13f)
                }

                R.id.rb3 -> {
                    setData(4500)
                    moveCurrentLocation(UserLocationCache.getLocationLatLng(), 12f)
                }
            }
        }
        // The flag is set first so the camera move and setData below are not skipped; lastPoint is
        // set only here, so later circles stay centered on this load-time position.
        mapView.map.setOnMapLoadedListener {
            isMapLoaded = true

            UserLocationCache.getLocationLatLng().also {
                lastPoint = it
                Log.d("hutao", "地图加载完成${it.latitude}----${it.longitude}")
                moveCurrentLocation(lastPoint!!, 14f)
            }
            setData(1500)

        }
        // Recenters on the current cached location without redrawing the circle.
        location_iv.setOnClickListener {
            moveCurrentLocation(UserLocationCache.getLocationLatLng(), 14f)
        }
        mapView.map.setOnMapTouchListener { ev ->
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    isTouch = false
                }

                MotionEvent.ACTION_MOVE -> {
                    isTouch = true
                }

                MotionEvent.ACTION_UP -> {
                    if (isTouch) {
                    }
                }
            }
        }
    }

    private var isMapLoaded = false
    private var lastPoint: LatLng? = null
    // The parameter shadows the field; a call made before the map loads is dropped, not queued.
    private fun moveCurrentLocation(lastPoint: LatLng, f: Float) {
        if (isMapLoaded) {
            mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, f))
        }
    }

    // CircleOptions radius is in meters, centered on lastPoint, with the same color for fill and
    // stroke.
    private fun circle(radius: Int) {
        if (isMapLoaded) {
            mapView.map.addCircle(
                CircleOptions()
                    .center(lastPoint)
                    .fillColor(resources.getColor(R.color.colorPrimaryAlpha))
                    .strokeColor(resources.getColor(R.color.colorPrimaryAlpha))
                    .strokeWidth(8f)
                    .radius(radius.toDouble())
            )

        }
    }

    // Empty until the first successful response, so earlier draws show only the circle.
    private var hotList = ArrayList<HotPointResponse>()
    // clear removes every overlay, including the previous circle, so markers and circle are
    // redrawn after it; e.g. choosing rb2 replaces the 1500 m circle with a 3000 m one.
    private fun setData(travelDistnance: Int) {

        if (isMapLoaded) {
            mapView.map.clear()
            Log.d("hutao", "${travelDistnance}米")
            satisfiedTravelingOverlay.data = hotList
            satisfiedTravelingOverlay.addToMap()
            circle(travelDistnance)
        }
    }

    // Code 0 is success; the map resets to the 1500 m circle whatever button is checked, and if
    // the map has not loaded, the stored list is drawn by the map-loaded listener.
    override fun onHotPointSuccess(data: ResultBean<ArrayList<HotPointResponse>>) {
        if (data.code == 0) {
            hotList = data.data
            setData(1500)
        } else {
            showLongToast(data.message)
        }
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {

    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }


    override fun onPageChanged(obj: String) {

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    // The map is destroyed with the view, since initRootView creates a new MapView each time.
    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with bindView in onCreate.
        mHotPointPresenter.unBindView()
    }

    private lateinit var satisfiedTravelingOverlay: SatisfiedTravelingOverlay
    private lateinit var mHotPointPresenter: HotPointPresenter

    // The presenter is bound here, before initChildView uses it to query hot points.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHotPointPresenter = HotPointPresenter()
        mHotPointPresenter.bindView(this)
    }
}
