/*
 * Lets the user pick a pick-up or drop-off station by dragging the map under a fixed marker,
 * restricted to dispatch-area polygons. Once the map loads, the line UUID from the "object"
 * argument goes to dispatchAreaPresenter. The dispatch areas delivered to onDispatchAreaSuccess
 * are filtered by type and handed to PolygonOverlay. A drag, the locate button or the delayed
 * runnable then runs searchAddress: an in-area point starts a POI search, and onSearchSuccess
 * stores poiInfo and enables the button. Confirming posts a DynamicMapStationChoseEvent and closes
 * the screen; areaCheck, lastPoint and poiInfo carry state between these callbacks.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.map

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.DispatchArea
import com.vellarex.customize.bus.http.bean.DispatchAreaCheck
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DispatchAreaPresenter
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.poi.PoiMapPresenter
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.DynamicMapStationChoseEvent
import com.google.gson.Gson
import kotlinx.android.synthetic.main.custom_fragment_near_station_map.*
import org.greenrobot.eventbus.EventBus

class NearStationMapFragment : BaseMvpFragment<PoiMapPresenter.PoiMapCallback, PoiMapPresenter>(),
    DispatchAreaPresenter.DispatchAreaCallback,
    PoiMapPresenter.PoiMapCallback {

    /**
     * Read from "arg1". Type 1 uses pick-up wording and keeps area types "1"/"3"; type 2 keeps
     * "2"/"3". Any other value gets drop-off wording and keeps no areas.
     */
    private var type = 0
    private var locationLatLng: LatLng? = null
    private var poiInfo: PoiInfo? = null
    /**
     * Set in searchPoi just before the search, and read by onSearchSuccess to compare the result
     * with the queried point.
     */
    private lateinit var lastPoint: LatLng

    private lateinit var mapView: MapView
    private lateinit var polygonOverlay: PolygonOverlay
    /**
     * Replaced on every searchAddress call; its dispatchAreaUuid goes into the confirmed Station.
     */
    private var areaCheck: DispatchAreaCheck? = null//限制区域判断结果
    /**
     * Posted once areas are loaded and removed in onDestroyView, so it cannot run against a
     * destroyed map.
     */
    private val areaCheckRunnable = Runnable { formScreenLatLng() }
    private lateinit var dispatchAreaPresenter: DispatchAreaPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchAreaPresenter = DispatchAreaPresenter()
        dispatchAreaPresenter.bindView(this)
    }

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.custom_fragment_near_station_map, container, false)
        // The privacy display and agreement flags are passed to the map SDK before
        // mapView.onCreate.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        mapView = view.findViewById(R.id.mapView)
        // The MapView lifecycle is forwarded by hand here and in onResume, onPause and
        // onDestroyView.
        mapView.onCreate(savedInstanceState)
        polygonOverlay = PolygonOverlay(mapView)
        return view
    }

    override fun initChildView() {
        // type must be set before initInfo, which picks its texts from it.
        type = arguments?.getInt("arg1", 0) ?: 0
        initInfo()
        //地图配置
        val aMap = mapView.map
        val settings = aMap.uiSettings
        settings.isZoomControlsEnabled = false
        settings.isTiltGesturesEnabled = false
        settings.isCompassEnabled = true
        settings.isScaleControlsEnabled = true
        settings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_RIGHT
        settings.isGestureScaleByMapCenter = true

        //设置定位蓝点
        val locationStyle = MyLocationStyle()
        locationStyle.myLocationType(6)
        // Fully transparent stroke and fill hide the accuracy circle around the location dot.
        locationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        aMap.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.myLocationStyle = locationStyle
        // Holds the latest fix for the locate button; it stays null until the first fix arrives.
        aMap.setOnMyLocationChangeListener { location ->
            locationLatLng = LatLng(location.latitude, location.longitude)
        }
        //将地图移动到定位点
        mapView.map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                UserLocationCache.getLocationLatLng(), 15f
            )
        )

    }


    override fun initListener() {
        //点击确认按钮
        btn.setOnClickListener {
            // poiInfo is set only by onSearchSuccess, so confirming needs at least one completed
            // POI search.
            if (poiInfo != null) {
                // Coordinates become strings, the name defaults to empty, and the area UUID comes
                // from the latest areaCheck; the remaining fields are blank or null.
                val event = DynamicMapStationChoseEvent(
                    type,
                    Station(
                        "", poiInfo!!.lat.toString(), poiInfo!!.lng.toString(),
                        null, "", "", poiInfo!!.name.orEmpty(),
                        "", areaCheck!!.dispatchAreaUuid, "", "", "", ""
                    )
                )
                EventBus.getDefault().post(event)
                finishThis()
            } else {
                showLongToast("请移动地图选择站点")
            }
        }
        //地图加载完成
        mapView.map.setOnMapLoadedListener {
            // Enables formScreenLatLng, which converts screen positions through the map
            // projection.
            isMapLoaded = true
            val gson = Gson()
            // The JSON in the "object" argument is parsed only to get lineUuid for the
            // line-details request.
            val response =
                gson.fromJson(arguments?.getString("object"), DynamicCarLinesResponse::class.java)
            dispatchAreaPresenter.getLineDetails(LineUuidRequest(response.lineUuid))
        }
        //点击定位按钮
        actionBtn.setOnClickListener {
            if (locationLatLng != null) {
                mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 16f))
                searchAddress(locationLatLng!!)
            } else {
                showLongToast("正在定位请稍等...")
            }
        }
        // Tells drags from taps: DOWN clears the flag, MOVE sets it, and UP runs a lookup only
        // when the finger moved, so a plain tap never searches.
        var isTouch = false
        mapView.map.setOnMapTouchListener {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    isTouch = false
                }

                MotionEvent.ACTION_UP -> {
                    if (isTouch) {

                        formScreenLatLng()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    isTouch = true

                }

                else -> {}
            }
        }

    }

    private var isMapLoaded = false
    private fun formScreenLatLng() {
        if (isMapLoaded) {
            // The point is the marker's bottom centre, its pin tip. For example, left 500, width
            // 60, top 800 and height 90 give (530, 890).
            val x = marker.left +
                    marker.width / 2
            //获取marker底部坐标
            val y = marker.top +
                    marker.height
            //将定位点转换成地图中的经纬度
            val point = mapView.map.projection.fromScreenLocation(Point(x, y))
            searchAddress(point)
        }
    }

    /**
     * 判断位置正确性
     */
    private fun searchAddress(latLng: LatLng) {
        // Outside every polygon, initInfo resets the texts and disables the button. Inside, the
        // title changes and a POI search starts.
        areaCheck = polygonOverlay.isInArea(latLng)
        if (areaCheck!!.inArea) {
            setMarkerTitle()
            searchPoi(latLng)
        } else {
            initInfo()
        }
    }

    /**
     * 初始化信息
     */
    private fun initInfo() {
        // The button stays disabled until a POI is found.
        if (type == 1) {
            tvMarkerTitle.text = "请拖动地图到围栏区域选择上车点"
            tvAddress.text = "请拖动地图到围栏区域选择上车点"
            btn.isEnabled = false
            btn.text = "确认上车点"
        } else {
            tvMarkerTitle.text = "请拖动地图到围栏区域选择下车点"
            tvAddress.text = "请拖动地图到围栏区域选择下车点"
            btn.isEnabled = false
            btn.text = "确认下车点"
        }
    }

    private fun setMarkerTitle() {
        if (type == 1) {
            tvMarkerTitle.text = "上车点"
        } else {
            tvMarkerTitle.text = "下车点"
        }
    }

    /**
     * 重新搜索附近POI
     */
    private fun searchPoi(latLng: LatLng) {
        lastPoint = latLng//上一个点
        tvAddress.text = "搜索中..."
        presenter.search(latLng)
    }

    override fun initPresenter(): PoiMapPresenter {
        return PoiMapPresenter()
    }

    override fun onDispatchAreaSuccess(data: ResultBean<MutableList<DispatchArea>>) {
        if (data.code == 0) {
            val arrayList = ArrayList<DispatchArea>()
            // Example: with type 1, areas of types "1", "2" and "3" reduce to those of types "1"
            // and "3".
            for (dispatchArea in data.data) {
                if (type == 1) {
                    if (dispatchArea.dispatchAreaType == "1" || dispatchArea.dispatchAreaType == "3") {
                        arrayList.add(dispatchArea)
                    }
                } else if (type == 2) {
                    if (dispatchArea.dispatchAreaType == "2" || dispatchArea.dispatchAreaType == "3") {
                        arrayList.add(dispatchArea)
                    }
                }
            }
            // With no matching areas, no overlay is drawn and no automatic check is scheduled.
            if (arrayList.isNotEmpty()) {
                polygonOverlay.setData(arrayList)
                // After one second, the point under the marker is checked once without waiting for
                // a drag.
                mapView.postDelayed(areaCheckRunnable, 1000)
            }

        } else {
            showLongToast(data.message)
        }
    }

    override fun onRequestBegin(presenter: Any?) {

    }

    /**
     * Replaces the searching text set in searchPoi with the last known POI name, or blank if there
     * is none.
     */
    override fun onRequestFinish(presenter: Any?) {
        if (presenter is PoiMapPresenter) {
            tvAddress.text = poiInfo?.name ?: ""
        }
    }

    /**
     * The address text is restored the same way after a failed POI search.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
        if (presenter is PoiMapPresenter) {
            tvAddress.text = poiInfo?.name ?: ""
        }
    }

    override fun onSearchSuccess(poiInfo: PoiInfo) {
        //如果距离过大用自己的
        if (getDistance(
                poiInfo.lat,
                poiInfo.lng,
                lastPoint.latitude,
                lastPoint.longitude
            ) > 100.0
        ) {
            poiInfo.lat = lastPoint.latitude
            poiInfo.lng = lastPoint.longitude
        }
        tvAddress.text = poiInfo.name
        // The button turns on only when the latest area check found the point inside an area.
        btn.isEnabled = areaCheck?.inArea == true
        this.poiInfo = poiInfo
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        // The map is paused before the fragment's own pause.
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Pending area checks are cancelled before the map is destroyed.
        mapView.removeCallbacks(areaCheckRunnable)
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters bound in this fragment are unbound here.
        presenter.unBindView()
        dispatchAreaPresenter.unBindView()

    }
}
