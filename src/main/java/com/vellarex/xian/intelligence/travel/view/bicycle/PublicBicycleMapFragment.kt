/*
 * Shows an AMap map of nearby public bikes around a centre pin and refreshes it as the user moves
 * the map. Once the map loads, it centres on a passed latLng or on the cached user location. Each
 * search stores the queried point in lastPoint before asking BikeNearbyPresenter for stations. A
 * reply with code 0 goes to BikeOverlay, which redraws the markers, and failures show a toast.
 * Resume, pause and destroy are forwarded to the MapView.
 */
package com.vellarex.xian.intelligence.travel.view.bicycle

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.xian.intelligence.travel.R
import com.vellarex.xian.intelligence.travel.http.BikeNearByRequest
import com.vellarex.xian.intelligence.travel.http.BikeStation
import com.vellarex.xian.intelligence.travel.presenter.BikeNearbyPresenter
import kotlinx.android.synthetic.main.fragment_public_bicycle_map.*

class PublicBicycleMapFragment : BaseMvpFragment<BikeNearbyPresenter.BikeCallback, BikeNearbyPresenter>(),
    BikeNearbyPresenter.BikeCallback {

    private lateinit var mapView: MapView

    private lateinit var bikeOverlay: BikeOverlay
    // Set only by the map-loaded listener; pin drags and the locate button do nothing until then.
    private var isMapLoaded: Boolean = false
    // Optional centre passed in the arguments under "latLng"; when it is absent, the cached user
    // location is used.
    private var latLng: LatLng? = null
    private var lastPoint: LatLng? = null
    // True once a move event arrives after the last down event, so a plain tap without dragging
    // triggers no search.
    private var isTouch: Boolean = false

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_public_bicycle_map, container, false)

        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        // 找到 MapView
        mapView = view.findViewById(R.id.mapView)
        // 必须要写
        mapView.onCreate(savedInstanceState)
        arguments?.let {
            latLng = it.getParcelable("latLng")
        }

        return view
    }

    override fun initChildView() {
        super.initChildView()
        val aMap = mapView.map
        //设置地图放大级别
        aMap.minZoomLevel = 14f
        // Zoom is limited to 14–19, which contains the level 17 used by every camera move in this
        // fragment.
        aMap.maxZoomLevel = 19f

        val mUiSettings: UiSettings = aMap.uiSettings //实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false)
        mUiSettings.isTiltGesturesEnabled = false//不允许倾斜视角
        mUiSettings.isCompassEnabled = true

        // 如果要设置定位的默认状态，可以在此处进行设置
        mUiSettings.isScaleControlsEnabled = true //设置比例尺是否一直显示
        mUiSettings.isGestureScaleByMapCenter = true
        mUiSettings.logoPosition = 2 //设置logo位置
        mUiSettings.isGestureScaleByMapCenter = true //以地图中心点缩放
        // This first move runs before the map has loaded; the load listener moves the camera again
        // to the passed or cached point.
        mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(UserLocationCache.getLocationLatLng(), 17f))
        // Created here so it exists before any search reply can reach onBikeSuccess.
        bikeOverlay= BikeOverlay(mapView)
    }

    override fun initListener() {
        super.initListener()
        mapView.map.setOnMapLoadedListener {
            isMapLoaded = true
            // 移动到指定位置
            if (latLng != null) {
                lastPoint = latLng
                mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
            } else {
                lastPoint = UserLocationCache.getLocationLatLng()
                mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 17f))
            }
            // The camera is still moving, so the target itself is searched, not the pin's point.
            search(lastPoint!!)
        }
        mapView.map.setOnMapTouchListener { event ->
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    this.isTouch = true
                }

                MotionEvent.ACTION_DOWN -> {
                    this.isTouch = false
                }

                // Only a drag ends in a search, and it uses the point under the pin rather than
                // the touch position.
                MotionEvent.ACTION_UP -> {
                    if (this.isTouch) {
                        formScreenLatlng()
                    }
                }
            }
        }
        location_iv.setOnClickListener {

            // Recentres on the cached user location and searches there, the same as the load path
            // without a passed latLng.
            if (isMapLoaded) {
                lastPoint = UserLocationCache.getLocationLatLng()
                mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 17f))
                search(lastPoint!!)

            }
        }

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    // The MapView is destroyed before the fragment's own view teardown runs.
    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * 根据屏幕上标记点底部中心的坐标获取经纬度并搜索附近单车
     */
    private fun formScreenLatlng() {
        if (isMapLoaded) {
            // Uses the bottom centre of the pin view: a view at left 500, width 60, top 800 and
            // height 80 gives the screen point (530, 880), which the projection turns into a map
            // coordinate.
            val x = marker.left + marker.width / 2
            val y = marker.top + marker.height
            val lng = mapView.map.projection.fromScreenLocation(Point(x, y))
            search(lng)

        }
    }

    private fun search(latLng: LatLng) {
        this.lastPoint = latLng
      // Coordinates are sent as decimal strings built with Double.toString.
      presenter.getNearbyBike(BikeNearByRequest(latLng.latitude.toString(),latLng.longitude.toString()))

    }

    override fun initPresenter(): BikeNearbyPresenter {
        return BikeNearbyPresenter()
    }


    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    override fun onBikeSuccess(data: ResultBean<List<BikeStation>>) {
        // Any other code leaves the previous markers on the map and shows nothing to the user.
        if(data.code==0){
            bikeOverlay.data=data.data
            bikeOverlay.addToMap()
        }

    }

    override fun onFail(presenter: Any?,msg: String) {
        this.showLongToast(msg)
    }

}
