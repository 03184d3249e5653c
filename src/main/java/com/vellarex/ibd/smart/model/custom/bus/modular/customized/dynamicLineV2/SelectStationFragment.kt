/*
 * Lets the user pick a boarding station for a dynamic line on an AMap map, then posts the choice
 * over EventBus. Arguments set the direction and running mode. Once the map has loaded, the load
 * listener either requests the line's stations or decodes a station list passed in as JSON. In
 * every mode except "1" it also asks the presenter for line details, and onDispatchAreaSuccess
 * draws the filtered dispatch-area polygons. The selection is held in choseStation and can come
 * from a marker tap, a drag that ends under the center pin, a POI search result, the hot-station
 * panel or a bottom-sheet list; each path updates both station labels and recenters the camera.
 * The commit button posts the selection and closes the fragment, and the MapView and EventBus
 * lifetimes follow the fragment lifecycle.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolylineOptions
import com.vellarex.customize.bus.http.bean.DispatchArea
import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.latLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DispatchAreaPresenter
import com.vellarex.ibd.base.domain.request.HotStationRequest
import com.vellarex.ibd.base.model.adapter.BaseDelegate
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.GpsUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.fadeIn
import com.vellarex.ibd.base.model.util.fadeOut
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.weidget.customBottomSheetDialog
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.databinding.CustomDialogItemsBinding
import com.vellarex.ibd.smart.model.custom.bus.databinding.CustomItemLayoutBinding
import com.vellarex.ibd.smart.model.custom.bus.event.DynamicMapStationChoseEvent
import com.vellarex.ibd.smart.model.custom.bus.event.latLng
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.adapter.HotStationDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.DynamicPoiEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.DynamicPoiSearchFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.BusPositionAngleOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicPolygonOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicStationMarkerOverlay
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsBase
import com.kanyun.kace.AndroidExtensionsImpl
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's view, bound in onCreate, so request results and failures come back
 * through the callback overrides below.
 */
class SelectStationFragment : BaseFragment(), AndroidExtensions,
    DispatchAreaPresenter.DispatchAreaCallback {
    /**
     * Assigned in initRootView; every later map call depends on that having run first.
     */
    lateinit var mapView: MapView

    /**
     * Direction from the "upOrDown" argument, defaulting to 1. It picks which dispatch-area types
     * are kept and is sent in the commit event.
     */
    var upOrDown = 1

    //运行模式
    var runningMode = "1"

    var upStationUuid = ""

    /**
     * Direction string sent with the station request in mode "1" and with the hot-station request.
     */
    private var upLineOrDown = "1"

    /**
     * Its data is the candidate list for nearest-station search, the bottom-sheet list and the
     * search screen, and it supplies the last station for the commit event.
     */
    lateinit var stationMarkerOverlay: DynamicStationMarkerOverlay

    /**
     * Lives from onCreate to onDestroy, so it outlasts the fragment's view.
     */
    private lateinit var dispatchAreaPresenter: DispatchAreaPresenter
    private lateinit var polygonOverlay: DynamicPolygonOverlay
    private var busPositionAngleOverlay:BusPositionAngleOverlay?=null
    /**
     * Set by the map-loaded listener; until then, drag-end lookups in formScreenLatLng are
     * ignored.
     */
    private var isMapLoaded = false
    /**
     * Becomes true only when a move happens between down and up, so a plain tap does not snap to a
     * station.
     */
    private var isTouch = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dispatchAreaPresenter = DispatchAreaPresenter()
        dispatchAreaPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dispatchAreaPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater!!.inflate(R.layout.custom_fragment_select_station, container, false)
        // AMap privacy consent is set before the MapView is inflated into use and created.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)

        mapView = view.findViewById(R.id.mapView)
        // Forwarding the saved state is needed for the MapView's own lifecycle, which continues in
        // onResume, onPause and onDestroyView.
        mapView.onCreate(savedInstanceState)

        // All three overlays draw on this same map instance.
        stationMarkerOverlay = DynamicStationMarkerOverlay(mapView)
        polygonOverlay = DynamicPolygonOverlay(mapView)
        busPositionAngleOverlay = BusPositionAngleOverlay(mapView)
        //订阅搜索地点事件
        EventBus.getDefault().register(this)
        // EventBus registration made here is undone in onDestroyView, so POI events are only
        // handled while the view exists.
        return view
    }

    override fun initChildView() {


        // requireArguments throws if the fragment was opened without a bundle; each key falls back
        // to the default shown.
        upOrDown = requireArguments().getInt("upOrDown", 1)
        runningMode = requireArguments().getString("runningMode", "1")
        upStationUuid = requireArguments().getString("upStationUuid", "")
        upLineOrDown = requireArguments().getString("upLineOrDown", "1")
        val mapSettings = mapView.map.uiSettings
        mapSettings.isZoomControlsEnabled = false
        mapSettings.isTiltGesturesEnabled = false
        mapSettings.isCompassEnabled = false
        mapSettings.isScaleControlsEnabled = true
        mapSettings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT
        mapSettings.isGestureScaleByMapCenter = true
        mapSettings.isMyLocationButtonEnabled = false

        // Starts on the cached user location at zoom 18; the map-loaded handling may move the
        // camera again.
        mapView.map.animateCamera(
            com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
                UserLocationCache.locationLatLng,
                18f
            )
        )

        setLocationPoint()

    }

    /**
     * Shows the device location with a custom icon and refreshes it every 3000 ms. The
     * rotate-no-center type turns the icon with the device but never pulls the camera, so the
     * user's panning is kept.
     */
    private fun setLocationPoint() {
        //初始化定位蓝点样式类
        val myLocationStyle = MyLocationStyle()

        //每3秒定位一次，定位点随设备方向旋转，视角不移动到定位点
        myLocationStyle.interval(3000);
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locked)
        )
        myLocationStyle.myLocationType(
            MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER
        );
        // Alpha 0 on both stroke and fill hides the accuracy circle around the icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.showMyLocation(true)
        mapView.map.setMyLocationStyle(myLocationStyle)
        mapView.map.isMyLocationEnabled = true
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_search)
            .setOnClickListener {
                // The current polygons and stations go to the search screen as JSON. This
                // instance's toString goes in "arg1" so onDynamicPoiEvent can tell which results
                // are meant for it.
                val bundle = Bundle()
                bundle.putString("object",Gson().toJson(polygonOverlay.data))
                bundle.putString("object2",Gson().toJson(stationMarkerOverlay.data))
                bundle.putString("arg1", toString())
                val context = requireContext()
                // The bundle is already built, but a fast second tap returns here before a second
                // search screen opens.
                if (BtnClickUtils.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                openFragment(context, DynamicPoiSearchFragment::class.java.name, "搜索站点", bundle)
            }

        mapView.map.setOnMapLoadedListener {
            isMapLoaded = true
            val string = requireArguments().getString("lineUuid", "")
            // In mode "2" the direction sent is fixed to "1", whatever upLineOrDown holds.
            val bo = runningMode == "2"
            if (bo) {
                val lineDirectionRequest = LineDirectionRequest(string!!, "1")
                requestLineStation(lineDirectionRequest)
                dispatchAreaPresenter.getLineDetails(LineUuidRequest(string))
                return@setOnMapLoadedListener
            }

            if (runningMode == "1") {
                val lineDirectionRequest = LineDirectionRequest(string!!, upLineOrDown)
                requestLineStation(lineDirectionRequest)
                return@setOnMapLoadedListener
            } else {
                // A TypeToken keeps the generic List<Station> type that Gson needs to build
                // Station items.
                val typeToken = object : TypeToken<List<Station>>() {}
                val list = BaseModelApplication.getGson()
                    .fromJson<List<Station>>(
                        requireArguments().getString("object2", "") ?: "",
                        typeToken.type
                    )
                // Expects at least one station in "object2"; it centers on the first one at zoom
                // 15 before drawing them.
                mapView.map.animateCamera(
                    com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
                        list.first().latLng, 15f
                    )
                )
                stationMarkerOverlay.setStation(list)
                val latLng = UserLocationCache.locationLatLng
                // Preselects the station nearest the cached user location, as in the other
                // selection paths.
                loadNearStation(latLng)
                dispatchAreaPresenter.getLineDetails(LineUuidRequest(string!!))
            }
        }


        mapView.map.setOnMarkerClickListener {
            // Each tapped marker's object is cast to Station. Returning true consumes the click,
            // so the map's default marker handling does not run.
            val station = it.`object` as Station
            choseStation = station
            requireView().findViewById<TextView>(R.id.tv_station).text = station.stationName
            requireView().findViewById<TextView>(R.id.station_name_tv).text = station.stationName

            mapView.map.animateCamera(
                com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
                    station.latLng, mapView.map.cameraPosition.zoom
                )
            )
            return@setOnMarkerClickListener true
        }
        mapView.map.setOnMapTouchListener {
            // DOWN clears the flag and MOVE sets it, so UP only looks up a station after a drag.
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    isTouch = false
                }
                MotionEvent.ACTION_MOVE -> {
                    isTouch = true
                }
                MotionEvent.ACTION_UP -> {
                    if (isTouch) {
                        formScreenLatLng()
                        LogUtil.i("dmap", "屏幕点击")
                    }

                }
            }
        }

        // Does nothing while no station is chosen. Otherwise it posts the direction, the station,
        // 0 and the overlay's last station, then closes.
        requireView().findViewById<Button>(R.id.tv_commit)
            .setOnClickListener {
                choseStation?.let { station ->
                    EventBus.getDefault().post(
                        DynamicMapStationChoseEvent(
                            upOrDown,
                            station,
                            0, stationMarkerOverlay.data.last()
                        )
                    )
                    finishThis()
                }

            }

    }

    /**
     * initHotStation replaces this with a fresh instance and attaches it to the hot-station list.
     */
    var delegationAdapter = DelegationAdapter()
    /**
     * Sets up the hot-station list with a custom divider drawable, used only if that drawable
     * resolves. Row taps go to selectHotStation.
     */
    fun initHotStation() {
        requireView().findViewById<RecyclerView>(R.id.rv_hot_station).layoutManager =
            LinearLayoutManager(requireContext())

        val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.test)?.let {
            itemDecoration.setDrawable(it)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_hot_station)
            .addItemDecoration(itemDecoration)
        delegationAdapter = DelegationAdapter()
        val hotStationDelegate = HotStationDelegate()
        hotStationDelegate.setItemClick { it, pos ->
            selectHotStation(it)
        }
        delegationAdapter.addDelegate(hotStationDelegate)

        requireView().findViewById<RecyclerView>(R.id.rv_hot_station)
            .adapter = delegationAdapter
    }

    /**
     * Keeps, in the order of list, only the local stations whose stationUuid matches some returned
     * lineStationUuid. Example: with list [A, B, C] and returned uuids for C and A, the targets
     * are [A, C]. A is shown in the panel, and because there are two, the more button appears.
     */
    fun requestHotStation(list: List<Station>) {
        val string = requireArguments().getString("lineUuid", "")
        val hotStationRequest = HotStationRequest(upLineOrDown, string!!)
        // The coroutine runs in the view lifecycle's scope, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val response = safeRequest {
                hotStationResponse(hotStationRequest)
            }
            if (response.isSuccessful) {
                // A failed, null or empty response, or no matching station, leaves the panel's
                // visibility unchanged.
                if (!response.data.isNullOrEmpty()) {
                    val targetStations = list.filter { localStation ->
                        response.data!!.any { it.lineStationUuid == localStation.stationUuid }
                    }
                    if (targetStations.isNotEmpty()) {
                        val station = targetStations.first()
                        requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station)
                            .visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_station_name).text =
                            targetStations.first().stationName
                        requireView().findViewById<TextView>(R.id.tv_station_name).setOnClickListener {
                            selectHotStation(station)
                        }
                        if (targetStations.size > 1) {
                            requireView().findViewById<MaterialButton>(R.id.btn_more).visibility =
                                View.VISIBLE
                            requireView().findViewById<MaterialButton>(R.id.btn_more)
                                .setOnClickListener {
                                    requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station)
                                        .fadeOut(300)
                                    requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station_list)
                                        .fadeIn(300)
                                    // The list is filled only when more is tapped, and the close
                                    // listener is set again on each tap.
                                    delegationAdapter.setDataItems(targetStations.toMutableList())

                                    requireView().findViewById<MaterialButton>(R.id.btn_close)
                                        .setOnClickListener {
                                            requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station)
                                                .fadeIn(300)
                                            requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station_list)
                                                .fadeOut(300)
                                        }
                                }
                        }
                    }

                }
            }
        }

    }

    /**
     * Makes the station the current selection, shows its name or a placeholder when the name is
     * null, and recenters at the current zoom.
     */
    fun selectHotStation(station: Station) {
        choseStation = station
        requireView().findViewById<TextView>(R.id.tv_station).text =
            station.stationName ?: "未知站点"
        requireView().findViewById<TextView>(R.id.station_name_tv).text =
            station.stationName ?: "未知站点"
        mapView.map.animateCamera(
            com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
                station.latLng, mapView.map.cameraPosition.zoom
            )
        )
    }

    /**
     * Passes this fragment along with the request to requestLineStationBody inside the view
     * lifecycle's scope.
     */
    private fun requestLineStation(lineDirectionRequest: LineDirectionRequest) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            requestLineStationBody(lineDirectionRequest, this@SelectStationFragment)
        }
    }

    /**
     * Draws the given points as an 8-pixel blue line at zIndex 2.
     */
    fun addLine(latLng: List<LatLng>) {
        val options = PolylineOptions().addAll(latLng).width(8f).color(
            Color.parseColor("#52C2EA")
        ).zIndex(2f)
        mapView.map.addPolyline(options)
    }


    /**
     * Reads the map coordinate under the tip of the center pin: horizontally centered, at its
     * bottom edge. Example: left 500, width 60, top 800, height 80 gives screen point (530, 880),
     * which the projection turns into a LatLng before snapping to the nearest station.
     */
    private fun formScreenLatLng() {
        if (isMapLoaded) {
            val centerIv = (requireView().findViewById<ImageView>(R.id.iv_center))
            centerIv?.apply {
                val x = left + centerIv.width / 2
                val y = top + centerIv.height
                val location =
                    mapView.map.projection.fromScreenLocation(android.graphics.Point(x, y))
                loadNearStation(location)
            }
        }

    }

    /**
     * Snaps the selection to the station nearest latLng, keeping the zoom. It does nothing when
     * there are no stations.
     */
    fun loadNearStation(latLng: LatLng) {
        getNearStation(latLng)?.let {
            choseStation = it.first
            requireView().findViewById<TextView>(R.id.tv_station).text = it.first.stationName
            requireView().findViewById<TextView>(R.id.station_name_tv).text = it.first.stationName

            mapView.map.animateCamera(
                com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
                    it.first.latLng, mapView.map.cameraPosition.zoom
                )
            )
        }
    }

    /**
     * Scans every overlay station with GpsUtils.getDistance. The strict less-than keeps the
     * earliest of tied stations: distances 120, 40, 40 pick the second. It returns that station
     * paired with the overlay's last station, or null when there are no stations.
     */
    private fun getNearStation(latLng: LatLng): Pair<Station, Station>? {
        if (stationMarkerOverlay.data.isEmpty()) {
            return null
        }
        var nearestStation: Station? = null
        // Starting at MAX_VALUE lets the first station's distance always replace it.
        var minDistance = Double.MAX_VALUE
        stationMarkerOverlay.data.forEach {
            val distance = GpsUtils.getDistance(
                latLng.latitude,
                latLng.longitude,
                it.latLng.latitude,
                it.latLng.longitude
            )
            if (distance < minDistance) {
                minDistance = distance
                nearestStation = it
            }
        }
        // Modes other than "1", and mode "1" with upOrDown 1 or 2, make a tap on tv_station open
        // the station list sheet. Mode "1" with any other upOrDown leaves the earlier listener in
        // place.
        if (runningMode == "2") {
            requireView().findViewById<TextView>(R.id.tv_station).setOnClickListener {
                selectStation()
            }
        } else if (runningMode == "1") {
            when (upOrDown) {
                1 -> {
                    requireView().findViewById<TextView>(R.id.tv_station).setOnClickListener {
                        selectStation()
                    }
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.tv_station).setOnClickListener {
                        selectStation()
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_station).setOnClickListener {
                selectStation()
            }
        }
        return if (nearestStation != null) {
            //寻找最后站点

            nearestStation!! to stationMarkerOverlay.data.last()
        } else {
            null
        }
    }
    /**
     * Current selection; it stays null until one of the selection paths sets it, and commit
     * ignores null.
     */
    private var choseStation : Station? =null
    /**
     * Opens a bottom sheet listing every overlay station. Picking one dismisses the sheet, sets
     * the selection, updates both labels and recenters at the current zoom.
     */
    private fun selectStation() {
        val view = CustomDialogItemsBinding.inflate(LayoutInflater.from(requireContext()))
        val recyclerView = view.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        val adapter = DelegationAdapter()
        val sheetDialog = customBottomSheetDialog(requireContext(), true, true)
        val delegate = ItemAdapter()
        delegate.setItemClick { e, position ->
            sheetDialog.dismiss()
            //选择了站点
            choseStation = e
            requireView().findViewById<TextView>(R.id.tv_station).text =
                e.stationName ?: "未知站点"
            requireView().findViewById<TextView>(R.id.station_name_tv).text =
                e.stationName ?: "未知站点"
            mapView.map.animateCamera(
                com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
                    e.latLng, mapView.map.cameraPosition.zoom
                )
            )
        }
        adapter.addDelegate(delegate)

        // toMutableList hands the adapter its own copy of the overlay's station list.
        adapter.setDataItems(stationMarkerOverlay.data.toMutableList())
        recyclerView.adapter = adapter


        sheetDialog.setContentView(view.root)
        sheetDialog.show()
    }

    /**
     * Delivered on the main thread because it updates views and the camera.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDynamicPoiEvent(dynamicPoiEvent: DynamicPoiEvent) {
        // Accepts only results tagged with this instance's toString, the value sent as "arg1" when
        // the search opened.
        if (dynamicPoiEvent.tag == toString()) {
            loadNearStation(dynamicPoiEvent.poiInfo.latLng)
            showLongToast("已为您切换至最近乘车点")
        }
    }

    /**
     * Code 0 counts as success. upOrDown 1 keeps area types "1" and "3"; 2 and 3 keep "2" and "3";
     * any other value keeps none. Example: types [1, 2, 3] with upOrDown 2 give [2, 3]. An empty
     * result leaves the existing polygons untouched.
     */
    override fun onDispatchAreaSuccess(data: ResultBean<MutableList<DispatchArea>>) {
        if (data.code == 0) {
            val newData = mutableListOf<DispatchArea>()
            data.data.forEach {
                when (upOrDown) {
                    1 -> {
                        if (it.dispatchAreaType == "1" || it.dispatchAreaType == "3") {
                            newData.add(it)
                        }
                    }
                    2, 3 -> {
                        if (it.dispatchAreaType == "2" || it.dispatchAreaType == "3") {
                            newData.add(it)
                        }
                    }
                }

            }
            if (newData.isNotEmpty()) {
                polygonOverlay.setData(newData, runningMode)
            }
        }
    }

    /**
     * The presenter's error text is shown to the user as a long toast.
     */
    override fun onFail(presenter: Any?, error: String) {
        showLongToast(error)
    }

    /**
     * No loading indicator is shown for presenter requests.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onResume() {
        //在onResume时执行mapView.onResume()，重新绘制加载地图
        super.onResume()
        mapView.onResume()
    }


    override fun onPause() {
        //在onPause时执行mapView.onPause()，暂停地图的绘制
        super.onPause()
        mapView.onPause()

    }


    /**
     * The MapView is destroyed before the base class tears down the view, and unregistering here
     * ties event delivery to the view's lifetime.
     */
    override fun onDestroyView() {
        //销毁地图
        mapView.onDestroy()
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * View lookups through AndroidExtensions are delegated to this cached implementation.
     */
    private var androidExtensionsImpl = AndroidExtensionsImpl()
    override fun <T : View?> findViewByIdCached(
        receiver: AndroidExtensionsBase,
        id: Int,
        viewClass: Class<T>
    ): T {
        return androidExtensionsImpl.findViewByIdCached(receiver, id, viewClass)
    }

    /**
     * Row delegate for the station bottom sheet. After the base binding it shows only the station
     * name.
     */
    class ItemAdapter : BaseDelegate<Station, ItemAdapter.ViewHolder>() {

        inner class ViewHolder(val binding: CustomItemLayoutBinding) :
            RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
            val binding =
                CustomItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int, item: Station) {
            super.onBindViewHolder(holder, position, item)
            holder.binding.textView.text = item.stationName
        }
    }
}
