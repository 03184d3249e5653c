/*
 * Shows a passenger's dynamic-bus trip on a map and keeps its status panel current. The order
 * arrives as JSON in the fragment arguments. Once the map has loaded, one coroutine fetches the
 * order details, marks the boarding and alighting stations and draws an arc between them. It then
 * polls the shift status every three seconds, setting the buttons, plate text, waiting animation,
 * countdown label and bus marker for each driver status. Side requests fetch the service phone
 * number through the dictionary presenter and check whether the refund was created by an admin,
 * while the MapView receives the fragment's lifecycle calls.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.ArcOptions
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.services.route.RouteSearch
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.DriverPosition
import com.vellarex.customize.bus.http.bean.DynamicOrderDetails
import com.vellarex.customize.bus.http.bean.OrderInfoRequest
import com.vellarex.customize.bus.http.bean.OrderInfoResponse
import com.vellarex.customize.bus.http.bean.PointLatLng
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.bean.getLatLngPoint
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getCustomBusApiService
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.callPhone
import com.vellarex.ibd.base.model.util.getAppName
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.mToKm
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.weidget.navigation.NavigationPopupWindow
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.ChoseStationMarkerOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.LineOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.StationImageFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.trip.BusPositionOverlay
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Implements the dictionary callback so that requestServiceTel results and the request begin,
 * finish and fail events reach this fragment; the presenter is bound in onCreate and unbound in
 * onDestroy.
 */
class DynamicTripV2Fragment : BaseFragment(), DataDictionaryPresenter.DataDictionaryCallback {
    /**
     * Parsed from the "object" argument in initChildView. Every request reads its orderUuid, and
     * the details and status requests force that uuid non-null, so a missing uuid throws there.
     */
    lateinit var order: OrderInfoResponse
    /**
     * Starts true and is set to false by drawRadian just before the arc is added to the map.
     */
    private var isPlotCircuit = true
    private lateinit var mapView: MapView
    private lateinit var lineOverlay: LineOverlay
    private lateinit var stationOverlay: ChoseStationMarkerOverlay
    private lateinit var busPositionOverlay: BusPositionOverlay
    /**
     * Assigned only when the details request succeeds; being lateinit, it throws if read before
     * that.
     */
    private lateinit var orderDetails: DynamicOrderDetails
    private lateinit var countdownManager: CountdownManager
    /**
     * Created on first use, which is the bindView call in onCreate.
     */
    private val dataDictionaryPresenter by lazy { DataDictionaryPresenter() }
    /**
     * Stays empty until onDataDictionarySuccess finds the matching entry; while it is empty, the
     * customer-service button re-requests the number instead of dialing.
     */
    private var serviceTel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataDictionaryPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dataDictionaryPresenter.unBindView()
    }

    override fun onResume() {
        super.onResume()
        // The map view does not receive lifecycle events by itself, so resume, pause and destroy
        // are passed through from the fragment.
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed before the superclass tears down the view that contains it.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater!!.inflate(R.layout.custom_fragment_trip_dynamic_v2, container, false)
        // The map SDK requires the privacy show and agree flags before a map is created, so they
        // are set before the MapView is looked up and created.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        mapView = rootView.findViewById(R.id.mapView)
        // Passing the saved state lets the map view restore itself.
        mapView.onCreate(savedInstanceState)
        // The countdown is given the fragment's lifecycle scope to run in; its state is observed
        // further down in initChildView.
        countdownManager = CountdownManager(lifecycleScope)
        return rootView
    }

    @SuppressLint("SetTextI18n")
    override fun initChildView() {
        super.initChildView()

        order = Gson().fromJson(requireArguments().getString("object"), OrderInfoResponse::class.java)

        // All three overlays draw on the same map view. lineOverlay later receives the track from
        // getDynamicBusOrderTrack, and stationOverlay receives the two stations from setOrderInfo.
        lineOverlay = LineOverlay(mapView)
        stationOverlay = ChoseStationMarkerOverlay(mapView, true)
        busPositionOverlay = BusPositionOverlay(mapView)
        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        myLocationStyle.interval(3000L)//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locked))//设置定位蓝点的Icon图标方法
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);//设置定位蓝点的定位模式
        // An alpha of 0 makes the accuracy circle's stroke and fill invisible, so only the icon
        // shows.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0)) //设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.showMyLocation(true)//设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。

        mapView.map.apply {
            uiSettings.apply {
                isZoomControlsEnabled = false
                isTiltGesturesEnabled = false
                isCompassEnabled = true
                isScaleControlsEnabled = true
                logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT
                isGestureScaleByMapCenter = true
            }
            mapType = AMap.MAP_TYPE_BUS
            //地图显示我的位置
            isMyLocationEnabled = true//显示定位层和默认定位点
            // Loading waits for the map to finish, so station markers, the arc and the bus marker
            // are only added to a ready map. The camera first centres on the cached user location
            // at zoom 12, and setOrderInfo later replaces that view with the station bounds.
            setOnMapLoadedListener {
                mapView.map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        UserLocationCache.getLocationLatLng(), 12f
                    )
                )
                loadData()
                requestServiceTel()
                // An empty uuid is sent when the order has none.
                getUserOrderRefund(order.orderUuid ?: "")
            }
            setMyLocationStyle(myLocationStyle)
        }

        // 观察倒计时状态，倒计时结束后重新开始
        countdownManager.countdownState.observe(this) { seconds ->
            if (seconds == 0) {
                // When the countdown reaches zero it is cancelled and restarted at 300 seconds, so
                // the label loops instead of stopping at 00:00.
                countdownManager.cancelCountdown()
                countdownManager.startCountdown(300)
            } else {
                if (requireView().findViewById<TextView>(R.id.tv_time).visibility != View.VISIBLE){
                    requireView().findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                }

                // Seconds is non-zero here; the !! throws if the state ever emits null.
                requireView().findViewById<TextView>(R.id.tv_time).text = formatSecondsToMS(seconds!!)
            }
        }
        val appName = requireContext().getAppName()
        // Only the application whose package name matches this string gets the alternate bus image
        // and the animated GIF; every other package shows the static bus icon.
        if (appName == "com.vellarex.haikou.intelligence.travel") {
            requireView().findViewById<ImageView>(R.id.imageView22).setImageResource(R.mipmap.custom_0001)
            // Glide decodes the drawable as an animated GIF and rounds its corners by 4 dp
            // converted to pixels.
            Glide.with(requireContext())
                .asGif()
                .load(R.drawable.ic_dynamics_bus)
                .apply(
                    RequestOptions().apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(requireContext().dp2px(4f).toInt())
                        )
                    )
                )
                .into(requireView().findViewById<ImageView>(R.id.iv_gif))
        } else {
            requireView().findViewById<ImageView>(R.id.imageView22).setImageResource(R.mipmap.custom_icon_bus_trip)
        }
    }

    /**
     * Applies the requested visibility only for the same package checked in initChildView; for any
     * other package the GIF view is set to GONE whatever value is passed.
     */
    private fun showGif(visibility: Int) {
        if (requireContext().getAppName() == "com.vellarex.haikou.intelligence.travel") {
            requireView().findViewById<ImageView>(R.id.iv_gif).visibility = visibility
        } else {
            requireView().findViewById<ImageView>(R.id.iv_gif).visibility = View.GONE

        }
    }

    //构建行驶路线的查询参数
    private fun addLine(startStation: Station, endStation: Station) {
        val startLatLonPoint = startStation.getLatLng().getLatLngPoint()
        val endLatLonPoint = endStation.getLatLng().getLatLngPoint()
        val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(startLatLonPoint, endLatLonPoint)
        val query = RouteSearch.DriveRouteQuery(fromAndTo, 1, null, null, "")// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
    }

    override fun initListener() {
        super.initListener()
        mapView.map.setOnMarkerClickListener {
            // A marker without a Station (the bus) does nothing. Returning true marks the click as
            // handled by this listener.
            val marker = it.`object` as? Station ?: return@setOnMarkerClickListener true
            openStationImage(marker)
            true
        }

        requireView().findViewById<MaterialButton>(R.id.cancel_order).setOnClickListener {
            val orderUuid = order.orderUuid
            // The refund flow starts only when the order has a uuid; with a null or empty uuid the
            // tap does nothing.
            if (!orderUuid.isNullOrEmpty()) {
                dynamicBusRefund()
            }
        }
        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).setOnClickListener {
            // Until the dictionary request has returned a number, a tap re-issues the request
            // instead of dialing, and the number is used on the next tap.
            if (serviceTel.isEmpty()) {
                requestServiceTel()
            } else {
                AlertDialog.Builder(this.requireContext()).setMessage("是否拨打客服电话?").setNegativeButton("取消", null).setPositiveButton("拨打") { _, _ ->
                    callPhone(requireContext(), serviceTel)
                }.show()
            }
        }
    }

    private fun requestServiceTel() {

        // The result arrives asynchronously in onDataDictionarySuccess, and onRequestBegin and
        // onRequestFinish toggle the button around it.
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("PCBSCSN"))

    }

    private fun loadData() {
        // Details are loaded before polling starts. Both run in sequence in one coroutine on the
        // main thread because both suspend functions update views directly.
        lifecycleScope.launch(Dispatchers.Main) {
            loadOrderDetails()
            getDriverPositionV2()
        }
    }


    /**
     * A dialog with the server message appears only on a success code with isCreateByAdmin equal
     * to the string "true"; the confirm handler is empty.
     */
    private fun getUserOrderRefund(orderUuid: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val body = safeRequest {
                userOrderRefundResponse(orderUuid)
            }
            if (body.code == 0) {
                if (body.data?.isCreateByAdmin == "true") {
                    // 弹出提示对话框
                    showAlertDialog("提示", body.data?.message.toString(), "确认" to { _: Int -> })
                }
            }

        }
    }

    /**
     * Fetches the shift status and fills the title, subtitle, masked driver name and driver call
     * button, then sets the controls for the driverStatus. It then waits 3 seconds and calls
     * itself again while data is missing or the status is in the listed set. Statuses 3, 4 and
     * unknown values end the loop, because nothing else in this class calls it again.
     */
    @SuppressLint("SetTextI18n")
    private suspend fun getDriverPositionV2() {
        val body = safeRequest {
            getCustomBusApiService().getShiftOrderStatus(OrderInfoRequest(order.orderUuid!!))

        }
        if (body.code == 0) {
            val userTrip = body.data
            if (userTrip != null) {
                requireView().findViewById<TextView>(R.id.tv_line_name).text = userTrip.title
                requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text = userTrip.subTitle
                // Keeps the first character and appends two asterisks, so a three-character name
                // shows one character plus "**"; names of one character or fewer show nothing.
                if (userTrip.driverName.length > 1) {
                    requireView().findViewById<TextView>(R.id.car_driver_name).text = userTrip.driverName.substring(0, 1) + "**"
                } else {
                    requireView().findViewById<TextView>(R.id.car_driver_name).text = ""
                }
                if (userTrip.driverPhone.isNotEmpty()) {
                    // The listener is attached again on every poll while a phone number is
                    // present; whether it can be tapped depends on the enabled flag set in the
                    // branch below.
                    requireView().findViewById<MaterialButton>(R.id.call_driver_phone).setOnClickListener {
                        AlertDialog.Builder(this.requireContext()).setMessage("是否确认拨打司机电话?").setNegativeButton("取消", null).setPositiveButton("拨打") { _, _ ->
                            callPhone(requireContext(), userTrip.driverPhone)
                        }.show()
                    }
                }
                // Each branch sets the buttons, plate text, GIF and countdown for one status;
                // statuses 1 and 2 also move the bus marker to the reported position.
                when (userTrip.driverStatus) {
                    "-1" -> {
                        // For status -1, cancel is enabled only when ticketStatus is "5";
                        // otherwise the button keeps its previous state, and this branch leaves
                        // the countdown alone.
                        if (userTrip.ticketStatus == "5"){
                            // 可取消订单
                            requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = true
                        }
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                        requireView().findViewById<TextView>(R.id.car_driver_carNo).text = ""
                        showGif(View.VISIBLE)
                    }

                    "0" -> { // 正在匹配中
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                        requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = true
                        requireView().findViewById<TextView>(R.id.car_driver_carNo).text = ""
                        showGif(View.VISIBLE)
                        countdownManager.cancelCountdown()
                        // Hiding the label matters, because status 6 checks that visibility to
                        // decide whether to start a new countdown.
                        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    }

                    "1" -> {
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = true
                        requireView().findViewById<TextView>(R.id.car_driver_carNo).text = userTrip.busNumber
                        moveBus(userTrip.lat, userTrip.lng, userTrip.busNumber)
                        showGif(View.GONE)
                        countdownManager.cancelCountdown()
                        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    }

                    "2" -> {
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                        requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = false
                        requireView().findViewById<TextView>(R.id.car_driver_carNo).text = userTrip.busNumber
                        moveBus(userTrip.lat, userTrip.lng, userTrip.busNumber)
                        showGif(View.GONE)
                        countdownManager.cancelCountdown()
                        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    }

                    "3" -> {
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                        requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = false
                        requireView().findViewById<TextView>(R.id.car_driver_carNo).text = userTrip.busNumber
                        showGif(View.GONE)
                        countdownManager.cancelCountdown()
                        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    }

                    "4" -> {
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                        requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = false
                        requireView().findViewById<TextView>(R.id.car_driver_carNo).text = ""
                        showGif(View.GONE)
                        countdownManager.cancelCountdown()
                        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    }

                    "5" -> {
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                        requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = false
                        requireView().findViewById<TextView>(R.id.car_driver_carNo).text = ""
                        showGif(View.VISIBLE)
                        countdownManager.cancelCountdown()
                        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    }

                    "6" -> {
                        // 可取消
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                        requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = true
                        requireView().findViewById<TextView>(R.id.car_driver_carNo).text = ""
                        // Started once; later polls with status 6 leave the running countdown alone.
                        if (requireView().findViewById<TextView>(R.id.tv_time).visibility != View.VISIBLE) countdownManager.startCountdown(300)
                        showGif(View.VISIBLE)
                    }

                    else -> {
                        // An unknown status replaces the title set above with a loading text and
                        // leaves the subtitle as it was.
                        requireView().findViewById<TextView>(R.id.tv_line_name).text = "正在获取数据..."
                        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
                        requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                        requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = true
                        showGif(View.VISIBLE)
                        countdownManager.cancelCountdown()
                        requireView().findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    }
                }
            }
        }
        // 无数据或仍在进行中的状态，3秒后继续轮询
        val response = body.data
        // Status 4 is not in this list, so it stops polling.
        if (response == null || response.driverStatus in listOf("-1", "0", "1", "2", "6", "5")) {
            delay(3000)
            getDriverPositionV2()
        }

    }

    /**
     * Hours are dropped by the modulo: 300 gives 05:00 and 3725 gives 02:05, since 3725 % 3600 =
     * 125, which is 2 minutes and 5 seconds.
     */
    private fun formatSecondsToMS(totalSeconds: Int): String {
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Turns the inflated marker layout into a bitmap icon, centres it on the position with anchor
     * 0.5/0.5, and gives it z-index 8 so it draws above overlays with a lower z-index.
     */
    private fun createMarker(ll: LatLng, busNumber: String): Marker {
        val descriptor: BitmapDescriptor = BitmapDescriptorFactory.fromView(
            LayoutInflater.from(mapView.context).inflate(R.layout.view_custom_dynamic_bus_marker, null)
        )
        return mapView.map.addMarker(
            MarkerOptions()
                .position(ll)
                .icon(descriptor)
                .apply {
                    zIndex(8f)
                    anchor(0.5f
                        , 0.5f)
                }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setBusStatus(driverPosition: DriverPosition) {
        // Title and subtitle texts depend on driverStatus. runTime is integer-divided by 60 for
        // the minutes figure, so 150 shows 2; statuses 1 and 2 also move the bus.
        when (driverPosition.driverStatus) {
            "0" -> { // 正在匹配中
                requireView().findViewById<TextView>(R.id.tv_line_name).text = "正在为您匹配车辆 预计需要${driverPosition.runTime.toIntSafely() / 60}分钟"
                requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text = "若行程有变，可在行程开始之前免费取消"
                requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = true
            }

            "1" -> {
                requireView().findViewById<TextView>(R.id.tv_line_name).text = "当前班次" + driverPosition.shiftTime + " 已经为您成功匹配车辆"
                requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text =
                    "车辆距您${mToKm(driverPosition.distance)} 大约需要${driverPosition.runTime.toIntSafely() / 60}分钟, 请耐心等待"
                requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = true
                requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = true
                moveBus(driverPosition.lat, driverPosition.lng, driverPosition.busNumber)
            }

            "2" -> {
                // With status 2, cancel and the driver call button stay enabled only while the
                // ticket is not "12".
                if (driverPosition.ticketStatus == "12") { // 已上车
                    requireView().findViewById<TextView>(R.id.tv_line_name).text = "当前班次" + driverPosition.shiftTime + " 车辆行驶中"
                    requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text = "车辆行驶中，请注意坐好扶稳"
                    requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                    requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = false
                } else { // 车辆到站
                    requireView().findViewById<TextView>(R.id.tv_line_name).text = "当前班次" + driverPosition.shiftTime + " 车辆已到站"
                    requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text = "车辆已到站，请验票上车"
                    requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = true
                    requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = true
                }
                moveBus(driverPosition.lat, driverPosition.lng, driverPosition.busNumber)
            }

            "3" -> {
                requireView().findViewById<TextView>(R.id.tv_line_name).text = "当前班次" + driverPosition.shiftTime + " 已到达下车站"
                requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text = "行程已结束，欢迎下次再来"
                requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = false
                // Statuses 3 and 4 request the travelled track so that it is drawn by lineOverlay.
                getDynamicBusOrderTrack()
            }

            "4" -> {
                requireView().findViewById<TextView>(R.id.tv_line_name).text = driverPosition.reason
                requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text = ""
                getDynamicBusOrderTrack()
                requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = false
            }

            else -> {
                requireView().findViewById<TextView>(R.id.tv_line_name).text = "正在获取数据..."
                requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text = ""
                requireView().findViewById<MaterialButton>(R.id.call_driver_phone).isEnabled = false
                requireView().findViewById<MaterialButton>(R.id.cancel_order).isEnabled = false
            }
        }
    }

    /**
     * Null until the first bus position arrives; it is then created once and reused, so later
     * positions animate from where the marker is.
     */
    private var smoothMarker: MovingPointOverlay? = null
    private fun moveBus(lat: String, lng: String, busNumber: String) {
        if (smoothMarker == null) {
            // The first position only places the marker with a 2-second move duration; no
            // animation runs because there is no earlier point to move from.
            smoothMarker = MovingPointOverlay(mapView.map,createMarker(LatLng(lat.toDoubleSafely(), lng.toDoubleSafely()),busNumber))
            smoothMarker?.setTotalDuration(2)
        } else {
            // Builds a two-point path from the marker's current spot to the new position, and
            // startSmoothMove animates along it over the duration set at creation.
            val currentLocation = smoothMarker!!.position
            val nLatLng = LatLng(lat.toDoubleSafely(), lng.toDoubleSafely())
            val intArrayList = ArrayList<LatLng>()
            intArrayList.add(currentLocation)
            intArrayList.add(nLatLng)
            smoothMarker!!.setPoints(intArrayList)
            smoothMarker!!.startSmoothMove()
        }
    }

    /**
     * Fetches the track as one string of points separated by semicolons, each point two
     * comma-separated numbers. The second number is passed to PointLatLng first, so
     * "1.5,2.5;1.6,2.6" yields ("2.5","1.5") and ("2.6","1.6"). A segment without a comma throws
     * on list[1].
     */
    private fun getDynamicBusOrderTrack() {
        lifecycleScope.launch(Dispatchers.Main) {
            val body = safeRequest {
                dynamicBusOrderTrackResponse(this@DynamicTripV2Fragment)
            }
            if (body.code == 0) {
                if (!body.data.isNullOrEmpty()) {
                    val arrayList = body.data!!.split(";")
                    val listOf = arrayList.map { it.split(",") }
                    val pointLatLng: MutableList<PointLatLng> = mutableListOf()
                    for (list in listOf) {
                        pointLatLng.add(
                            PointLatLng("${list[1]}", "${list[0]}")
                        )
                    }
                    lineOverlay.setData(pointLatLng)
                }
            }
        }
    }


    /**
     * 动态公交退款前拼车退款规则查询
     */
    private fun dynamicBusRefund() {
        lifecycleScope.launch(Dispatchers.Main) {
            val body = safeRequest {
                dynamicBusRefundResp(this@DynamicTripV2Fragment)
            }
            if (body.code == 0) {
                // On success the rule message appears in a confirm dialog whose positive button
                // launches dynamicBusRefundConfirm in a new coroutine; a failure code shows the
                // server message as a toast.
                AlertDialog.Builder(requireContext())
                    .setTitle("是否确认退款?")
                    .setMessage(body.data?.ruleMessage.toString())
                    .setNegativeButton("不取消", null)
                    .setPositiveButton("取消订单") { _, _ ->
                        lifecycleScope.launch(Dispatchers.Main) {
                            dynamicBusRefundConfirm(this@DynamicTripV2Fragment)
                        }
                    }.show()

            } else {
                showLongToast(body.message)
            }
        }
    }

    /**
     * A success code without data throws at data!!. A failure code skips the station setup, and
     * polling starts anyway because loadData calls getDriverPositionV2 next.
     */
    private suspend fun loadOrderDetails() {
        val body = safeRequest {
            getCustomBusApiService().getUserDynamicOrderDetails(
                OrderInfoRequest(order.orderUuid!!)
            )
        }
        if (body.code == 0) {
            val orderDetails = body.data!!
            setOrderInfo(orderDetails)
        }
    }

    private fun setOrderInfo(orderDetails: DynamicOrderDetails) {
        this.orderDetails = orderDetails
        // 创建上车站点的Station对象，图片信息通过split(",")转换为图片URL列表
        val upStationPicList = if (orderDetails.upStationPic.isEmpty()) emptyList() else orderDetails.upStationPic.split(",")
        val upStation = Station(
            orderDetails.upStationUuid,
            orderDetails.upStationLat,
            orderDetails.upStationLng,
            upStationPicList,
            "",
            "1",
            orderDetails.upStationName,
            "1",
            "",
            null,
            null,
            null,
            "",
            ""
        )

        val downStationPicList = if (orderDetails.downStationPic.isEmpty()) emptyList() else orderDetails.downStationPic.split(",")
        // 创建下车站点的Station对象，同样处理downStationPic图片
        val downStation = Station(
            orderDetails.downStationUuid,
            orderDetails.downStationLat,
            orderDetails.downStationLng,
            downStationPicList,
            "",
            "1",
            orderDetails.downStationName,
            "1",
            "",
            null,
            null,
            null,
            ""
        )

        // Both station markers are set together.
        stationOverlay.setStation(upStation, downStation)
        val startLatLng = LatLng(upStation.lat.toDoubleSafely(), upStation.lng.toDoubleSafely())
        val endLatLng = LatLng(downStation.lat.toDoubleSafely(), downStation.lng.toDoubleSafely())
        Log.d("DynamicTripV2Fragment", "setOrderInfo: $startLatLng   $endLatLng")
        //绘制路线,延迟500毫秒
        lifecycleScope.launch {
            delay(500)
            // Fits both stations in view with 20 pixels of padding, replacing the zoom-12 camera
            // from map load, before the arc is drawn.
            mapView.map.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds.builder().include(startLatLng).include(endLatLng).build(),  /* padding */
                    20
                )
            )
            drawRadian(startLatLng, endLatLng)
        }
    }

    /**
     * A station with photos opens the image page, passing the photo list and the station as JSON.
     * A station without photos opens a navigation popup from the cached user location to the
     * station.
     */
    private fun openStationImage(station: Station) {
        if (!station.photos.isNullOrEmpty()) {
            val bundle = Bundle()
            bundle.putStringArray("object", station.photos!!.map { it }.toTypedArray())
            bundle.putString("object2", Gson().toJson(station))
            val context = requireContext()
            // A fast double tap returns here before a second page opens.
            if (BtnClickUtils.isFastDoubleClick()) {
                return
            }
            openFragment(
                context,
                StationImageFragment::class.java.name,
                "站点图片",
                bundle
            )
        } else {
            val begin = UserLocationCache.getLocationLatLng().run {
                doubleArrayOf(this.latitude, this.longitude)
            }
            val end = doubleArrayOf(station.lat.toDouble(), station.lng.toDouble())
            NavigationPopupWindow(requireContext(), begin, end, "2").show()
        }
    }

    /**
     * 地图圆弧绘制
     */
    private fun drawRadian(start: LatLng, end: LatLng) {
        // Builds a three-point arc whose middle point is pushed off the coordinate midpoint, at
        // right angles to the start-to-end bearing. For stations 8 km apart the offset is 8000 m ×
        // 0.25 = 2000 m, passed on as 2.0 km. For stations 3 km apart it would be 750 m, which is
        // under 1000, so 200 m is used instead.
        val arcOptions = ArcOptions()
        val centerLat = ((start.latitude + end.latitude) / 2)
        val centerLng = (start.longitude + end.longitude) / 2
        // Adding 90 turns the course clockwise by a right angle, and % 360 keeps it in range, so a
        // bearing of 300 becomes 390 and then 30.
        val bearing = calculateBearing(start.latitude, start.longitude, end.latitude, end.longitude) + 90
        val normal = (bearing) % 360

        // The line distance is in metres; dividing by 1000 below converts it to kilometres to
        // match the earth radius unit.
        var distance = AMapUtils.calculateLineDistance(start, end) * 0.25
        if (distance < 1000) {
            distance = 200.0
        }
        val pair = calculateOffsetCoordinates(
            centerLat,
            centerLng,
            normal,
            distance / 1000
        )

        val offsetLat = pair.first
        val offsetLng = pair.second
        arcOptions.point(
            start,
            LatLng(offsetLat, offsetLng),
            end,
        )
        // The stroke is 6 dp converted to pixels, drawn in the app's primary colour.
        arcOptions.strokeWidth(mapView.context.dp2px(6f))
        arcOptions.visible(true)
        arcOptions.strokeColor(mapView.context.resources.getColor(R.color.colorPrimary))
        isPlotCircuit = false
        mapView.map.addArc(arcOptions)
    }

    /**
     * Gives the initial great-circle bearing from the first point to the second, in degrees
     * clockwise from north. atan2 returns -180 to 180, so adding 360 and taking % 360 maps it to 0
     * to 360; for example, -90 becomes 270.
     */
    private fun calculateBearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val lat1Rad = Math.toRadians(lat1)
        val lat2Rad = Math.toRadians(lat2)
        val deltaLon = Math.toRadians(lon2 - lon1)

        val y = sin(deltaLon) * cos(lat2Rad)
        val x = cos(lat1Rad) * sin(lat2Rad) - sin(lat1Rad) * cos(lat2Rad) * cos(deltaLon)

        return (Math.toDegrees(atan2(y, x)) + 360) % 360
    }

    /**
     * Gives the destination point on a sphere of radius 6371 km from a start point, a bearing in
     * degrees and a distance in km. The angular distance is distance over radius, so 2 km gives
     * about 0.000314 rad. The returned longitude is not wrapped to ±180.
     */
    private fun calculateOffsetCoordinates(
        lat: Double,
        lon: Double,
        bearing: Double,
        distance: Double,
    ): Pair<Double, Double> {
        val earthRadius = 6371.0  // 地球半径
        //角度转换为弧度
        val latRad = Math.toRadians(lat)
        val lonRad = Math.toRadians(lon)

        val angularDistance = distance / earthRadius

        val newLat = asin(sin(latRad) * cos(angularDistance) + cos(latRad) * sin(angularDistance) * cos(Math.toRadians(bearing)))
        val newLon = lonRad + atan2(sin(Math.toRadians(bearing)) * sin(angularDistance) * cos(latRad), cos(angularDistance) - sin(latRad) * sin(newLat))

        return Pair(Math.toDegrees(newLat), Math.toDegrees(newLon))
    }

    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code == 0) {
            // Only a success code is read. The number comes from the remark of the first entry
            // whose value is "4", and serviceTel stays unchanged when no entry matches.
            data.data.find { it.value == "4" }?.let { serviceTel = it.remark }
        }
    }

    override fun onRequestBegin(presenter: Any?) {
        // The customer-service button is disabled while a dictionary request is in flight, which
        // blocks repeat taps.
        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = false
    }

    override fun onRequestFinish(presenter: Any?) {
        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
    }

    override fun onFail(presenter: Any?, msg: String?) {
        // Failure re-enables the button with serviceTel still empty, so the next tap retries the
        // request.
        requireView().findViewById<MaterialButton>(R.id.call_cus_phone).isEnabled = true
    }


}
