/*
 * Lets the user pick a boarding station for a line on a map and reports the choice through an
 * EventBus event. The presenter is bound and the event bus registered in onCreate, the map and its
 * overlays are built in initRootView, and initChildView and initListener then configure the camera
 * and input. Once the map finishes loading, the line's stations and line details are requested. A
 * station can be chosen by tapping a marker, dragging the map under the centre pin, picking from
 * the hot-station panel or the bottom-sheet list, or from a POI search result. Each of these paths
 * writes choseStation, which the commit button posts.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.graphics.Color
import android.graphics.Point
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
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.DispatchArea
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DispatchAreaPresenter
import com.vellarex.ibd.base.domain.request.DynamicConnectionAreaStationRequest
import com.vellarex.ibd.base.domain.request.HotStationRequest
import com.vellarex.ibd.base.model.adapter.BaseDelegate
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
import com.vellarex.ibd.smart.model.custom.bus.event.getLatLng as getPoiLatLng
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.adapter.HotStationDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.DynamicPoiEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.DynamicPoiSearchFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.BusPositionAngleOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicPolygonOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicStationMarkerOverlay
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.kevin.delegationadapter.DelegationAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the presenter's view, so dispatch-area results and request failures arrive through the
 * callback overrides at the end of the class.
 */
class SelectStationV3Fragment : BaseFragment(), DispatchAreaPresenter.DispatchAreaCallback {

    /**
     * Bound to this fragment in onCreate and unbound in onDestroy, so it is only used between
     * those two calls.
     */
    private lateinit var dispatchAreaPresenter: DispatchAreaPresenter

    /**
     * Read from the arguments in initChildView and passed unchanged as the first field of the
     * posted DynamicMapStationChoseEvent.
     */
    var upOrDown: Int = 1
    private var upStationUuid: String? = ""
    /**
     * Overwritten from the "upLineOrDown" argument in initChildView, and later sent as the
     * direction field of the hot-station request.
     */
    private var upLineOrDown: String? = "1"

    lateinit var mapView: MapView

    /**
     * Replaced with a fresh adapter in initHotStation. The hot-station "more" button fills
     * whichever adapter this field holds when it is clicked.
     */
    var delegationAdapter: DelegationAdapter = DelegationAdapter()

    lateinit var stationMarkerOverlay: DynamicStationMarkerOverlay
    private var busPositionAngleOverlay: BusPositionAngleOverlay? = null
    /**
     * Stays false until AMap reports the map loaded. Until then formScreenLatLng ignores drags,
     * because it needs the map projection.
     */
    private var isMapLoaded: Boolean = false
    /**
     * Records whether the current gesture moved. ACTION_UP uses it to tell a drag, which re-picks
     * the nearest station, from a plain tap.
     */
    private var isTouch: Boolean = false

    private lateinit var polygonOverlay: DynamicPolygonOverlay

    /**
     * The one selection shared by every way of picking a station. The commit button does nothing
     * while this is null.
     */
    private var choseStation: Station? = null


    /**
     * Registers with EventBus here and unregisters in onDestroy, so POI search results are
     * received for the fragment's whole life, not only while its view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchAreaPresenter = DispatchAreaPresenter()
        dispatchAreaPresenter.bindView(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dispatchAreaPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater!!.inflate(R.layout.custom_fragment_select_station, container, false)

        // AMap's privacy consent calls run before the MapView is found and created below.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        mapView = view.findViewById(R.id.mapView)
        // MapView needs the lifecycle calls forwarded by hand. This onCreate pairs with the
        // onResume, onPause and onDestroyView overrides further down.
        mapView.onCreate(savedInstanceState)
        // All three overlays draw on this same MapView. The station overlay's data is the list
        // that nearest-station lookup, the dialog and the commit event all read.
        stationMarkerOverlay = DynamicStationMarkerOverlay(mapView)
        polygonOverlay = DynamicPolygonOverlay(mapView)
        busPositionAngleOverlay = BusPositionAngleOverlay(mapView)

        return view
    }

    override fun initChildView() {
        // Each argument falls back to a default when missing: 1 for upOrDown, "" for the station
        // uuid and "1" for the line direction.
        upOrDown = requireArguments().getInt("upOrDown", 1)
        upStationUuid = requireArguments().getString("upStationUuid", "")
        upLineOrDown = requireArguments().getString("upLineOrDown", "1")


        val settings = mapView.map.uiSettings;
        //设置缩放按钮
        settings.isZoomControlsEnabled = false
        //禁止屏幕倾斜
        settings.isTiltGesturesEnabled = false
        //指南针
        settings.isCompassEnabled = false
        //比例尺
        settings.isScaleControlsEnabled = true
        //logo位置
        settings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT
        //以地图中心点缩放
        settings.isGestureScaleByMapCenter = true

        settings.isMyLocationButtonEnabled = false

        // Opens at zoom 18 on the cached user position. The station-selection paths later keep
        // whatever zoom the user has set.
        mapView.map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                UserLocationCache.getLocationLatLng(), 18f
            )
        )

        // Runs after the camera move, so the location dot appears on a map already centred on the
        // user.
        setLocationPoint()

    }

    /**
     * 设置当前位置标注
     */
    private fun setLocationPoint() {
        val myLocationStyle = MyLocationStyle()
        // Asks for a location update every 3000 ms. The ROTATE_NO_CENTER type turns the icon with
        // the heading without re-centring the camera, so map drags are not undone.
        myLocationStyle.interval(3 * 1000L)
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locked)
        )
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        // Fully transparent stroke and fill hide the accuracy circle, leaving only the custom
        // icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))//设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.showMyLocation(true)
        mapView.map.myLocationStyle = myLocationStyle//设置定位蓝点的Style
        mapView.map.isMyLocationEnabled = true
    }

    override fun initListener() {

        // Sends both overlays' data as JSON, plus this fragment's toString() as "arg1".
        // onDynamicPoiEvent compares the returned event tag with the same string to accept only
        // results meant for this instance.
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val bundle = Bundle()
            val gson = Gson()
            bundle.putString("object", gson.toJson(polygonOverlay.data))
            bundle.putString("object2", gson.toJson(stationMarkerOverlay.data))
            bundle.putString("arg1", toString())
            val context = requireContext()
            // Repeat taps in quick succession return here without opening a second search page.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            context.openFragment(
                DynamicPoiSearchFragment::class.java.name,
                "搜索站点",
                bundle
            )
        }

        // Station and line-detail requests are held back until the map has loaded, and this same
        // callback sets isMapLoaded.
        mapView.map.setOnMapLoadedListener {
            isMapLoaded = true
            //获取线路站点信息
            val lineId = requireArguments().getString("lineUuid", "")
            val departureTime = requireArguments().getString("departureTime", "")

            requestLineStation(
                stationRequest = DynamicConnectionAreaStationRequest(
                    "1",
                    lineId!!,
                    departureTime!!
                )
            )

            //获取线路信息
            dispatchAreaPresenter.getLineDetails(LineUuidRequest(lineId))
        }

        // Expects every clicked marker's object to be a Station. The camera moves to it at the
        // current zoom, and returning true tells AMap the click was handled.
        mapView.map.setOnMarkerClickListener {
            val station = it.`object` as Station
            choseStation = station
            requireView().findViewById<TextView>(R.id.tv_station).text = station.stationName
            requireView().findViewById<TextView>(R.id.station_name_tv).text = station.stationName
            mapView.map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    station.getLatLng(),
                    mapView.map.cameraPosition.zoom
                )
            )
            true
        }


        mapView.map.setOnMapTouchListener {
            when (it.action) {
                // Each gesture starts as a non-drag. Any MOVE marks it as a drag, and only a drag
                // triggers the lookup on UP, so plain taps leave the selection alone.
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
                else -> {}
            }
        }

        // With no station chosen the click is ignored and the page stays open. Otherwise the event
        // carries the chosen station and the overlay's last station, and last() needs the overlay
        // to hold at least one station.
        requireView().findViewById<Button>(R.id.tv_commit).setOnClickListener {
            choseStation?.let {

                EventBus.getDefault().post(
                    DynamicMapStationChoseEvent(
                        upOrDown,
                        it,
                        0,
                        stationMarkerOverlay.data.last()
                    )
                )
                finishThis()
            }
        }


    }

    /**
     * Sets up the hot-station RecyclerView and puts a new adapter in delegationAdapter. It must
     * run before requestHotStation's "more" button is used, so that button fills the adapter
     * attached here.
     */
    fun initHotStation() {
        val manager = LinearLayoutManager(requireContext())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_hot_station)
        recyclerView.layoutManager = manager

        // 添加分割线
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The divider keeps its default drawable when this resource resolves to null.
        ContextCompat.getDrawable(requireContext(), R.drawable.test)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        recyclerView.addItemDecoration(dividerItemDecoration)

        delegationAdapter = DelegationAdapter()
        val hotStationDelegate = HotStationDelegate()
        hotStationDelegate.setItemClick { item, view ->
            selectHotStation(item)
        }

        delegationAdapter.addDelegate(hotStationDelegate)
        recyclerView.adapter = delegationAdapter
    }

    /**
     * Shared by the single hot-station label, the hot-station list and the bottom-sheet dialog. It
     * sets the selection and both name labels, then pans to the station at the current zoom.
     */
    fun selectHotStation(station: Station) {
        choseStation = station
        requireView().findViewById<TextView>(R.id.tv_station).text =
            choseStation?.stationName ?: "未知站点"
        requireView().findViewById<TextView>(R.id.station_name_tv).text =
            choseStation?.stationName ?: "未知站点"
        mapView.map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                station.getLatLng(),
                mapView.map.cameraPosition.zoom
            )
        )
    }

    /**
     * Keeps the stations of list whose stationUuid matches any lineStationUuid in the response, in
     * list order. For example, with list [A, B, C] and a response naming C and A, listHot is [A,
     * C]: A fills the single label and the "more" button appears.
     */
    fun requestHotStation(list: List<Station>) {
        val lineId = requireArguments().getString("lineUuid", "")
        val lineUpDown = upLineOrDown
        val hotStationRequest = HotStationRequest(lineUpDown, lineId!!)
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val response = safeRequest { hotStationResponse(hotStationRequest) }
            if (response.isSuccessful) {
                // A failed, null or empty response leaves the hot-station panel as it was.
                if (!response.data.isNullOrEmpty()) {

                    val listHot = mutableListOf<Station>()
                    list.forEach { station ->
                        if (response.data!!.any { hotStation ->
                                station.stationUuid == hotStation.lineStationUuid
                            }) {
                            listHot.add(station)
                        }
                    }

                    if (listHot.isNotEmpty()) {
                        val station = listHot.first()

                        requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_station_name).text = station.stationName
                        requireView().findViewById<TextView>(R.id.tv_station_name).setOnClickListener {
                            selectHotStation(station)
                        }

                        // With exactly one match only the single label is shown. The expanded list
                        // needs at least two.
                        if (listHot.size > 1) {
                            requireView().findViewById<MaterialButton>(R.id.btn_more).visibility = View.VISIBLE
                            requireView().findViewById<MaterialButton>(R.id.btn_more).setOnClickListener {
                                requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station).fadeOut(300L)
                                requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station_list).fadeIn(300L)
                                // Passes a copy of listHot to the adapter, and the close listener
                                // is set again on every "more" click. Both panels cross-fade over
                                // 300 ms.
                                delegationAdapter.setDataItems(listHot.toMutableList())
                                requireView().findViewById<MaterialButton>(R.id.btn_close).setOnClickListener {
                                    requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station).fadeIn(300L)
                                    requireView().findViewById<ConstraintLayout>(R.id.cl_hot_station_list).fadeOut(300L)
                                }
                            }
                        }
                    }



                }
            }
        }
    }

    /**
     * 加载站点信息, 根据站点信息显示站点
     */
    private fun requestLineStation(stationRequest: DynamicConnectionAreaStationRequest) {
        // Stations load on the main dispatcher in the view's lifecycleScope, so the work stops
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Hands the request and this fragment to loadLineStations, which runs inside the
            // coroutine started above.
            loadLineStations(stationRequest, this@SelectStationV3Fragment)
        }
    }

    /**
     * 获取中心标记底部位置的经纬度
     */
    private fun formScreenLatLng() {
        if (isMapLoaded) {
            val ivCenterLocation = view?.findViewById<ImageView>(R.id.iv_center)
            ivCenterLocation?.let {
                // Uses the bottom-centre of the pin image, where its tip points, measured from the
                // parent's left and top. For example, left 500, width 40, top 900 and height 60
                // give the point (520, 960).
                val centerX: Int = it.left + it.width / 2
                val centerY: Int = it.top + it.height
                val point = Point(centerX, centerY)
                //获取point点的地理坐标
                val latLng = mapView.map.projection.fromScreenLocation(point)
                // The screen point is turned into map coordinates by the current projection, so
                // the result follows the map's pan and zoom at release time.
                loadNearStation(latLng)
            }
        }
    }

    /**
     * 加载附近站点
     */
    fun loadNearStation(latLng: LatLng) {
        // Does nothing when getNearStation returns null, which happens when no stations have been
        // loaded. The previous selection and labels then stay.
        getNearStation(latLng)?.let {
            choseStation = it.first
            requireView().findViewById<TextView>(R.id.tv_station).text =
                choseStation!!.stationName
            requireView().findViewById<TextView>(R.id.station_name_tv).text =
                choseStation!!.stationName

            mapView.map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    it.first.getLatLng(),
                    mapView.map.cameraPosition.zoom
                )
            )

        }
    }

    /**
     * 根据站点信息计算附近站点
     */
    private fun getNearStation(latLng: LatLng): Pair<Station, Station>? {
        // Returns null before any station data arrives, so drags and POI results have no effect
        // until then.
        if (stationMarkerOverlay.data.isEmpty()) {
            return null
        }

        var minDistance = Double.MAX_VALUE
        var minStation: Station? = null
        // Linear scan using GpsUtils distance. The strict < keeps the earlier station on a tie, so
        // with distances [120, 80, 80] the second station wins.
        stationMarkerOverlay.data.forEach { station ->
            val d = GpsUtils.getDistance(
                latLng.latitude,
                latLng.longitude,
                station.getLatLng().latitude,
                station.getLatLng().longitude
            )
            if (d < minDistance) {
                minDistance = d
                minStation = station
            }
        }

        // The station label opens the full station list only after the first successful
        // nearest-station lookup attaches this listener.
        requireView().findViewById<TextView>(R.id.tv_station).setOnClickListener {
            selectStation()
        }

        if (minStation!=null) {
           // The second element is the overlay's last station. loadNearStation only reads the
           // first element.
           return Pair(
                minStation!!,
                stationMarkerOverlay.data.last()
           )
        }
        return null

    }

    /**
     * Lists every station in the overlay in a bottom sheet. Picking one dismisses the sheet before
     * running the same selection path as the hot stations.
     */
    private fun selectStation() {
        val dialogContentBinding = CustomDialogItemsBinding.inflate(
            LayoutInflater.from(requireContext()))
        val recyclerView = dialogContentBinding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        val delAdapter = DelegationAdapter()
        val dialog = requireContext().customBottomSheetDialog(true, true)
        val itemAdapter = ItemAdapter()
        itemAdapter.setItemClick { item, view ->
            dialog.dismiss()
            selectHotStation(item)
        }
        delAdapter.addDelegate(itemAdapter)
        // Copies the overlay data, so the sheet keeps the station list it had when it opened.
        delAdapter.setDataItems(stationMarkerOverlay.data.toMutableList())
        recyclerView.adapter = delAdapter

        dialog.setContentView(dialogContentBinding.root)
        dialog.show()
    }


    /**
     * Row delegate for the dialog list. Each row shows only the station name, and clicks reach the
     * handler set with setItemClick.
     */
    class ItemAdapter: BaseDelegate<Station, ItemAdapter.ViewHolder>() {

        inner class ViewHolder(val binding: CustomItemLayoutBinding) :
            RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
            val binding = CustomItemLayoutBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int, item: Station) {
            // Calls the base binding first, then sets the row's text.
            super.onBindViewHolder(holder, position, item)

            holder.binding.textView.text = item.stationName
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

    override fun onDestroyView() {
        // Destroys the map before the view hierarchy is torn down. onCreate and the overlays are
        // built again in the next initRootView.
        mapView.onDestroy()
        super.onDestroyView()
    }

    /**
     * Runs on the main thread because it updates views and the camera. The tag check ignores
     * results meant for other instances.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDynamicPoiEvent(event: DynamicPoiEvent) {
        if (event.tag == toString()) {
            // Snaps to the station nearest the chosen POI, not to the POI itself. The toast is
            // shown even when no stations are loaded and the selection does not change.
            loadNearStation(event.poiInfo.getPoiLatLng())
            showLongToast("已为您切换至最近乘车点")
        }
    }

    override fun onDispatchAreaSuccess(data: ResultBean<List<DispatchArea>>) {
        // Only code 0 is handled. Any other code leaves the polygon overlay untouched, with no
        // message.
        if (data.code == 0) {
            val list = mutableListOf<DispatchArea>()
            data.data.forEach {
                list.add(it)
            }
            // An empty area list keeps whatever polygons were set before, instead of clearing
            // them.
            if (list.isNotEmpty()) {
                polygonOverlay.setData(list)
            }
        }
    }

    /**
     * Request failures from the presenter are shown to the user as a long toast.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}
}
