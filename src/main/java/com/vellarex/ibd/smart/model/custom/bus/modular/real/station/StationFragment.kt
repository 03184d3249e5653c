/*
 * Shows the details of one bus station over a map. Once the map loads, it fetches the stations
 * near a start point and picks one to select. It then marks that station, draws a walking route to
 * it from the user's location and loads the lines that stop there. Presenter results arrive
 * through the observe callbacks registered in onCreate, so onCreate must run before initChildView
 * starts the first request. Picking another station, by tapping a marker or through
 * stationLineView, repeats the same route, line and centering steps. Bus positions are polled
 * through stationBusRunnable, which is posted again 6000 ms after each position request finishes.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.station

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.WalkRouteResult
import com.vellarex.customize.bus.http.bean.LocationReq
import com.vellarex.customize.bus.http.bean.SearchStation
import com.vellarex.customize.bus.http.bean.StationMap
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.bean.getLatLngPoint
import com.vellarex.customize.bus.http.presenter.custom.SearchPlanPresenter
import com.vellarex.customize.bus.http.presenter.real.LineStationBusInfoPresenter
import com.vellarex.customize.bus.http.presenter.real.NearbyMapPresenter
import com.vellarex.customize.bus.http.presenter.real.StationLinePresenter
import com.vellarex.customize.bus.http.presenter.real.StationNameLinePresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.setBaseSetting
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.bean.QuickAddress
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.poi.event.SearchPoiEvent
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.PlanManagerFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import kotlinx.android.synthetic.main.custom_real_bus_station.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description 站点详情
 * -- srcType，0 是通过路线搜索待啊选进入的，1是通过站点搜索待啊选进入的
 */
class StationFragment : BaseFragment(), BaseCallback,
    SearchPlanPresenter.SearchPlanCallback {

    private lateinit var walkStepOverlay: WalkStepOverlay
    private lateinit var stationOverlay: StationOverlay
    /**
     * Set up in initChildView on station_ll_root; its collapsed and half-expanded states drive
     * mapShowStatus.
     */
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var walkStepSearchPresenter: SearchPlanPresenter
    private val searchStationPresenter = NearbyMapPresenter()
    private val stationBusPositionPresenter = LineStationBusInfoPresenter()

    //站点所在的所有线路
    private val stationNameLinePresenter = StationNameLinePresenter()

    //站点所有线路
    private val stationLinePresenter = StationLinePresenter()
    //附近站点
    private val stationList = ArrayList<StationMap>()

    /**
     * Set in onCreate to 90% and 45% of the screen height; on a 2000 px screen they become 1800
     * and 900.
     */
    private var mapMaxHeight: Int = 0
    private var mapMinHeight: Int = 0

    //地图的状态，1半屏展开状态，2全屏展开状态
    private var mapShowStatus: Int = 1

    /**
     * Kept from onCreate because mapView.onCreate is only called later, in initChildView, and
     * needs the same bundle.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * 是否是第一次加载
     */
    private var first = true


    /**
     * Read from the "srcType" argument, 0 when absent. In mode 0 the start point is the user
     * location and the preferred name is "arg1"; any other value takes both from the JSON "object"
     * argument.
     */
    private var searchModel = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        searchModel = arguments?.getInt("srcType", 0) ?: 0

        this.savedInstanceState = savedInstanceState

        walkStepSearchPresenter = SearchPlanPresenter()
        walkStepSearchPresenter.initSearchPlanPresenter(requireContext())
        walkStepSearchPresenter.bindView(this)
        val height = resources.displayMetrics.heightPixels
        mapMaxHeight = (height * 0.9).toInt()
        mapMinHeight = (height * 0.45).toInt()

        searchStationPresenter.bindView(this)
        // Handles the nearby-station list; an error code or an empty list leaves the current
        // selection and the map untouched.
        searchStationPresenter.observe(this) {
            if (it.code == 0 && !it.data.isNullOrEmpty()) {
                stationList.clear()
                stationList.addAll(it.data)
                var name: String? = null
                // The preferred name is the "arg1" argument in mode 0, otherwise the stationName
                // of the SearchStation parsed from "object"; if that parses to nothing, the name
                // is empty.
                if(searchModel == 0){
                    name = arguments?.getString("arg1")
                }else{
                    name = Gson().fromJson(
                        arguments?.getString("object") ?: "",
                        SearchStation::class.java
                    )?.stationName ?: ""
                }
                var station: StationMap? = null
                if (!TextUtils.isEmpty(name)) {
                    for (stationMap in stationList) {
                        if (stationMap.stationName == name) {
                            station = stationMap
                            break
                        }
                    }
                }
                // With no name, or no station whose name matches exactly, the first nearby station
                // is selected; the non-empty check above guarantees that it exists.
                if (station == null) {
                    station = stationList.first()
                }
                stationLineView.setStationInfo(station)
                // Must follow setStationInfo, because setSameNameStation compares against
                // stationLineView.station.
                setSameNameStation()
                stationOverlay.setStationList(stationList)
                stationOverlay.setCheckStation(station)
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(100)
                }
                // The walk route starts at the cached user location even in mode 1, where the map
                // was centered on the searched station.
                searchWalkStep(UserLocationCache.getLocationLatLng(), station.getLatLng())
                refreshStationLine(station)
            }
        }

        stationLinePresenter.bindView(this)
        // Both line presenters feed the same view; a successful result starts bus polling at once
        // by posting stationBusRunnable.
        stationLinePresenter.observe(this) {
            if (it.code == 0) {
                stationLineView.setStationLine(it.data)
                post(stationBusRunnable)
            }
        }

        stationBusPositionPresenter.bindView(this)
        // Failure codes are ignored here; the next poll is scheduled in onRequestFinish, not in
        // this callback.
        stationBusPositionPresenter.observe(this) {
            if (it.code == 0) {
                //显示站点具体的车辆位置
                stationLineView.setBusPositionInfo(it.data)
            }
        }

        stationNameLinePresenter.bindView(this)
        stationNameLinePresenter.observe(this) {
            if (it.code == 0) {
                stationLineView.setStationLine(it.data)
                post(stationBusRunnable)
            }
        }

    }


    /**
     * Collects every nearby station that shares the selected station's name, the selected one
     * included, so the view can offer a switch between them.
     */
    private fun setSameNameStation() {
        val sameStationList = ArrayList<StationMap>()
        stationList.forEach {
            if (it.stationName == stationLineView.station?.stationName) {
                sameStationList.add(it)
            }
        }
        stationLineView.setSameStation(sameStationList)
    }

    /**
     * 更新站点相关线路
     */
    private fun refreshStationLine(station: StationMap) {
        // Clears the old lines first so that the previous station's lines are not shown while the
        // new request runs.
        stationLineView.setStationLine(ArrayList())
        //请求线路数据
        if (first) {
            stationNameLinePresenter.get(station)
            first = false
        } else {
            stationLinePresenter.get(station)
        }
        // Stops the polling for the previous station; it starts again when the new line result
        // arrives.
        removeCallback(stationBusRunnable)
    }

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.custom_real_bus_station, container, false)
    }


    override fun initChildView() {
        // Starts half-expanded, which matches the initial mapShowStatus of 1.
        behavior = BottomSheetBehavior.from(station_ll_root)
        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Collapsing the sheet gives the map the full screen (status 2), and
                    // half-expanding returns it to status 1. In both cases the selected marker is
                    // centered again for the new visible area.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        mapShowStatus = 2
                        onPositionCompensation()
                    }

                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        mapShowStatus = 1
                        onPositionCompensation()
                    }


                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

        })
        // The map lifecycle follows the fragment: it is created here, resumed and paused in
        // onResume and onPause, and destroyed in onDestroyView.
        mapView.onCreate(savedInstanceState)
        stationOverlay = StationOverlay(mapView)
        walkStepOverlay = WalkStepOverlay(mapView)
        mapView.setBaseSetting()
        // The start point is the user location in mode 0. In other modes it is the searched
        // station's coordinates, falling back to the user location if the "object" argument yields
        // no station.
        val lng = if(searchModel == 0) UserLocationCache.getLocationLatLng() else {
            Gson().fromJson(arguments?.getString("object") ?: "", SearchStation::class.java)?.let {
                LatLng(it.latitude.toDoubleSafely(),it.longitude.toDoubleSafely())
            }?: UserLocationCache.getLocationLatLng()
        }
        // The camera move, the nearby search and the logo margin wait for the map to load, and the
        // search uses the same point the camera is centered on.
        mapView.map.setOnMapLoadedListener {
            mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 18f))
            searchStationPresenter.get(LocationReq("${lng.latitude}", "${lng.longitude}"))
            // A bottom margin of the map height minus 100 dp places the logo near the top of the
            // map.
            mapView.map.uiSettings.setLogoBottomMargin(mapView.height - dp2px(requireContext(), 100f).toInt())
        }
    }


    override fun initListener() {
        // Only station markers react, and only when their ID differs from the shown station, so
        // tapping the current station does nothing. Returning true consumes every marker click.
        mapView.map.setOnMarkerClickListener {
            val any = it.`object`
            if (any is StationMap) {
                if (any.stationId != stationLineView.station?.stationId) {
                    stationOverlay.setCheckStation(any)
                    onPositionCompensation()
                    //当选站和当前选择的站点ID对应不了
                    val location = UserLocationCache.getLocationLatLng()
                    searchWalkStep(location, any.getLatLng())
                    stationLineView.setStationInfo(any)
                    refreshStationLine(any)
                    setSameNameStation()
                }
            }
            true
        }
        // Switching from the view repeats the marker-tap steps, except that the same-name list is
        // left as it was.
        stationLineView.setSwitchStationListener(object : SwitchStationListener {
            override fun switchStation(station: StationMap) {
                stationOverlay.setCheckStation(station)
                onPositionCompensation()
                val location = UserLocationCache.getLocationLatLng()
                searchWalkStep(location, station.getLatLng())

                stationLineView.setStationInfo(station)
                refreshStationLine(station)
            }
        })
        // Stores the station as a quick address under the given code, then refreshes the marker
        // tags on the overlay.
        stationLineView.setSaveAddressListener(object :SaveAddressListener{
            override fun saveAddress(stationMap: StationMap, code: String) {
                UserLoginCache.setQuickAddress(
                    QuickAddress(
                        stationMap.stationId,
                        stationMap.stationName,
                        stationMap.latitude.toDoubleSafely(),
                        stationMap.longitude.toDoubleSafely()
                    ),
                    code
                )
                stationOverlay.setMarkStationTag()
                showLongToast("已设置")
            }
        })
    }


    /**
     * 屏幕位置计算，将Marker打到屏幕中心，在Marker之下！
     */
    fun onPositionCompensation() {
        // Does nothing until a station is selected.
        if (stationOverlay.checkedStation != null && mapView != null && mapView.map != null) {
            val checkStation = stationOverlay.checkedStation!!
            var md = checkStation.getLatLng()
            // In half-screen mode the camera target moves south by a fifth of the map height, so
            // the marker appears above the center, clear of the bottom sheet. The conversion
            // treats 1 km as 0.01 degree of latitude: with a 1000 px map at 0.5 m per pixel, 200
            // px gives 100 m and a shift of 0.001 degree.
            if (mapShowStatus == 1) {
                val distance = (mapView?.height ?: 0) / 5

                val aa = distance * (mapView?.map?.scalePerPixel ?: 0f)
                val cc = aa / 1000 * 0.01
                md = LatLng(md.latitude - cc, md.longitude)
            }
            mapView?.let {
                it.map?.let { aMap ->
                    //设置中心点
                    val mCurrentZoom = aMap.getCameraPosition().zoom
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(md, mCurrentZoom))
                }
            }
        }
    }

    /**
     * Each run requests bus positions once; onRequestFinish posts it again 6000 ms after that
     * request ends, which gives a repeating poll.
     */
    private val stationBusRunnable = Runnable {
        requestLineBusPosition()
    }

    private fun requestLineBusPosition() {
        // Removing the callback first keeps at most one run pending, whether the call comes from
        // the runnable, a route search or a line result.
        removeCallback(stationBusRunnable)
        try {
            // busPositionReq is derived by stationLineView from its current lines. When it is null
            // or empty, no request is sent, so no further poll is scheduled.
            stationLineView.busPositionReq?.let {
                if (it.isNotEmpty()) {
                    stationBusPositionPresenter.get(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("WrongConstant")
    private fun searchWalkStep(start: LatLng, end: LatLng) {
        // Only the walking result is used; the bus and ride callbacks are left empty.
        walkStepSearchPresenter.search(
            start.getLatLngPoint(),
            end.getLatLngPoint(), SearchPlanPresenter.PlanType.WALK, context = requireContext()
        )
        // Refreshes bus positions at once for whatever lines the view currently holds.
        requestLineBusPosition()
    }


    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // Permission is requested on every resume, not only at the first start.
        requestLocationPermission()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        walkStepSearchPresenter.unBindView()
        searchStationPresenter.unBindView()
        stationBusPositionPresenter.unBindView()
        // Also done in onDestroyView, so no run stays queued once the fragment is gone.
        removeCallback(stationBusRunnable)
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeCallback(stationBusRunnable)
        mapView.onDestroy()
    }

    /**
     * Draws the walk route and shows the first path's distance, truncated to an Int.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?) {
        result?.let {
            walkStepOverlay.setStep(it)
            stationLineView.setDistance(it.paths.first().distance.toInt())
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    override fun onRequestBegin(presenter: Any?) {

    }

    /**
     * Only bus-position requests schedule the next poll; when any other presenter finishes,
     * nothing is scheduled.
     */
    override fun onRequestFinish(presenter: Any?) {
        if (presenter is LineStationBusInfoPresenter) {
            postDelayed(stationBusRunnable, 6000)
        }
    }


    override fun onBusRouteSearched(result: BusRouteResult?) {

    }

    override fun onRideRouteSearched(result: RideRouteResult?) {

    }

    /**
     * EventBus消息接受
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchLineResult(event: SearchPoiEvent) {
        // Only events of type 33889 are handled; any other type is ignored.
        when(event.type){
            33889 ->{
                openTransferLines(event.poiInfo)
            }
        }
    }
    // 打开线路规划
    private fun openTransferLines(endPoi: PoiInfo?) {
        // Both ends are passed as JSON strings under "start" and "end"; the start is always the
        // user's cached location.
        val stringStartLocation =
            CustomBusApplication.getGson().toJson(UserLocationCache.getLocationPoiInfo())

        val stringEndLocation = CustomBusApplication.getGson().toJson(endPoi)
        val b = Bundle().apply {
            putString("start", stringStartLocation)
            putString("end", stringEndLocation)

        }
        val context = requireContext()
        // The double-click check runs after the bundle is built, so a rapid second event still
        // serializes both ends but opens nothing.
        if (BtnClickUtils.isFastDoubleClick()) {
            return
        }
        context.openFragment(
            PlanManagerFragment::class.java.name,
            "线路详情",
            b
        )
    }
}
