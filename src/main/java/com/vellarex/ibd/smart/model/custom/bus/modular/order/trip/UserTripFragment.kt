/*
 * Shows a booked bus ticket on a map screen. The ticket arrives as JSON in the fragment arguments
 * and fills the labels. It also drives three things: the line's stations, the line's trace points,
 * and a shift poll that repeats with a 6 s pause. Each shift reply stores the plate number and
 * decides whether a second loop runs. That loop fetches the bus position and the arrival
 * prediction for that plate. The map view is created in initRootView before initChildView builds
 * overlays on it, and the map's resume, pause and destroy calls are forwarded from the fragment
 * lifecycle.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.trip

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.BusPositionInfo
import com.vellarex.customize.bus.http.bean.BusPositionReq
import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.bean.PointLatLng
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.TicketInfoRequest
import com.vellarex.customize.bus.http.bean.TicketShiftTaskInfo
import com.vellarex.customize.bus.http.bean.UserTicketsResponse
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.line.LineTracePointPresenter
import com.vellarex.ibd.base.domain.request.FixedLineBusTimePredictRequest
import com.vellarex.ibd.base.domain.response.FixedLineBusTimePredict
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getDateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.weidget.navigation.NavigationPopupWindow
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.LineOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.StationImageFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.StationOverlay
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Implements LineTracePointCallback so the presenter bound in onCreate can hand the line trace
 * back through onTracePointSuccess.
 */
class UserTripFragment : BaseFragment(), LineTracePointPresenter.LineTracePointCallback {
    private lateinit var mapView: MapView
    private lateinit var stationOverlay: StationOverlay
    private lateinit var lineOverlay: LineOverlay
    private lateinit var lineTracePointPresenter: LineTracePointPresenter
    private lateinit var busPositionOverlay: BusPositionOverlay
    
    /**
     * Stays null until initChildView parses the "object" argument. While it is null, none of the
     * line, trace or shift requests are started.
     */
    private var ticketBean: UserTicketsResponse? = null

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The non-null assertion throws if the host passes no inflater.
        val rootView = inflater!!.inflate(R.layout.custom_fragment_user_trip, container, false)
        // 隐私合规
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        // Every later use of the map relies on this assignment, so initRootView must run before
        // initChildView and initListener.
        mapView = rootView.findViewById(R.id.mapView)
        //初始化地图窗口
        mapView.onCreate(savedInstanceState)
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, outside the view lifecycle, and unbound in onDestroy, so trace replies
        // arriving after that are not delivered to this fragment.
        lineTracePointPresenter = LineTracePointPresenter()
        lineTracePointPresenter.bindView(this)
    }

    override fun initChildView() {
        super.initChildView()
        // These overlays are lateinit, so any overlay use before initChildView throws.
        lineOverlay = LineOverlay(mapView)
        stationOverlay = StationOverlay(mapView)
        busPositionOverlay = BusPositionOverlay(mapView)
        //设置地图窗口中心为用户当前位置
        mapView.map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                UserLocationCache.getLocationLatLng(),
                12f
            )
        )
        val myLocationStyle = MyLocationStyle()
        // The location marker is refreshed every 3000 ms.
        myLocationStyle.interval(3000)

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locked))
        myLocationStyle.myLocationType(5)
        // A zero alpha makes both the accuracy circle's border and its fill invisible, so only the
        // custom icon shows.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.showMyLocation(true)
        val map = mapView.map
        // 设置地图最小缩放等级
        map.minZoomLevel = 10.0f
        // 设置地图最大放大等级
        map.maxZoomLevel = 19.0f
        val uiSettings = map.uiSettings
        // 缩放按钮
        uiSettings.isZoomControlsEnabled = false
        // 倾斜手势
        uiSettings.isTiltGesturesEnabled = false
        // 指北针
        uiSettings.isCompassEnabled = true
        // 比例尺
        uiSettings.isScaleControlsEnabled = true
        // 高德logo位置
        uiSettings.logoPosition = 2
        // 缩放地图中心
        uiSettings.isGestureScaleByMapCenter = true
        // 设置地图类型
        map.mapType = 5
        // 自定义定位蓝点样式 绑定
        map.isMyLocationEnabled = true
        map.setMyLocationStyle(myLocationStyle)

        // This throws if the fragment was opened without arguments.
        val bundle = requireArguments()
        val ticketString = bundle.getString("object")
        // If parsing yields null, the screen keeps its layout defaults and no request is made.
        ticketBean = Gson().fromJson(ticketString, UserTicketsResponse::class.java)
        if (ticketBean != null) {
            requireView().findViewById<TextView>(R.id.tv_line_name).text =
                ticketBean?.lineTicketInfo?.lineName
            requireView().findViewById<TextView>(R.id.tv_base_line_first_name).text =
                ticketBean?.let { "乘车站：${it.lineTicketInfo?.upStationName}" }
            requireView().findViewById<TextView>(R.id.tv_base_line_last_name).text =
                ticketBean?.let { "下车站：${it.lineTicketInfo?.downStationName}" }
            requireView().findViewById<TextView>(R.id.tv_ticket_shift_display).text =
                "发车时刻：" + ticketBean?.useDate + " " + ticketBean?.useTime


            // A missing line uuid becomes an empty string and a missing direction becomes "1". The
            // trace request below is built the same way.
            requestLineStation(LineDirectionRequest(
                "${ticketBean?.lineTicketInfo?.lineUuid ?: ""}",
                "${ticketBean?.lineTicketInfo?.directionType ?: "1"}"
            ))

            lineTracePointPresenter.getLineTracePoint(
                LineDirectionRequest(
                    "${ticketBean?.lineTicketInfo?.lineUuid ?: ""}",
                    "${ticketBean?.lineTicketInfo?.directionType ?: "1"}"
                )
            )
            // Starts the endless shift poll, which in turn starts or stops the bus-position loop.
            requestShiftTask()
        }
    }

    /**
     * Holds at most one running position loop, because every start cancels the previous job first.
     */
    private var busPositionJob: Job? = null

    private fun requestBusPosition() {
        // Cancelling first means each shift reply with status "3" restarts this loop. The old job
        // is usually inside its 6 s delay, and the new one requests at once. While the bus runs,
        // positions therefore refresh at the shift poll's pace.
        stopBusPositionUpdates()
        busPositionJob = viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                // The plate comes from the most recent shift reply. nextStationId is the ticket's
                // boarding station.
                val busPositionReq = BusPositionReq(
                    adCode = null,
                    directionType = "${ticketBean?.lineTicketInfo?.directionType ?: "1"}",
                    nextStationId = "${ticketBean?.lineTicketInfo?.upStationUuid ?: ""}",
                    plate = "${busPlateNumber}",
                    positionType = 1,
                    stationId = null
                )
                val busPosition = safeRequest {
                    busPositionResponse(req = busPositionReq)
                }
                if (busPosition.isSuccessful && busPosition.code == 0) {
                    // The marker moves only when the reply holds a BusPositionInfo whose status is
                    // "1". Otherwise the previous marker stays where it was.
                    if ((busPosition.data as? BusPositionInfo)?.status == "1") {
                        (busPosition.data as? BusPositionInfo)?.let {
                            busPositionOverlay.setPosition(listOf(it))
                        }
                    }
                }
                // Runs whether or not the position request succeeded.
                val fixedBus = safeRequest {
                    fixedLineBusTimePredictResponse(FixedLineBusTimePredictRequest("${busPlateNumber}", "${ticketBean?.ticketId ?: ""}"))
                }
                if (fixedBus.isSuccessful) {
                    val response = (fixedBus.data as? FixedLineBusTimePredict)
                    // If the data is not a FixedLineBusTimePredict, the label is set to null and
                    // shows empty.
                    requireView().findViewById<TextView>(R.id.msg).text = response?.msg
                }
                delay(6_000)
            }
        }
    }

    private fun stopBusPositionUpdates() {
        busPositionJob?.cancel()
        busPositionJob = null
    }

    private fun startBusPositionUpdates() {
        // Restarts the loop even if one is already running, through the cancel in
        // requestBusPosition.
        requestBusPosition()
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
        // The map is destroyed before super, while the view still exists.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun initListener() {
        // Returns true for every marker, including markers that carry no Station, so a marker
        // click never falls through to the map's default handling.
        mapView.map.setOnMarkerClickListener { marker ->
            val station = marker.`object` as? Station
            station?.let {
                openStationImage(station)
            }
            return@setOnMarkerClickListener true
        }
        // Opens a web page for this ticket, using ticketId as orderDetailUuid.
        requireView().findViewById<Button>(R.id.btn_nav).setOnClickListener {
            RouterForwardUtils.openWebPageAction(
                requireContext(),
                getFullPath("/file/activity/userTrip/index.html?orderDetailUuid=${ticketBean?.ticketId}"),
                "查看行程"
            )
        }
    }

    /**
     * 获取线路站点数据
     */
    private fun requestLineStation(parameter: LineDirectionRequest) {
        // Uses the fragment's lifecycleScope on the main dispatcher, not the view's scope, and
        // passes this fragment as the callback.
        lifecycleScope.launch(Dispatchers.Main) {
            loadLineStation(parameter = parameter, callBack = this@UserTripFragment)
        }
    }

    private fun openStationImage(station: Station) {
        // A station with at least one photo opens the image page. Otherwise a navigation popup
        // runs from the user's cached location to the station.
        if (station.photos != null && station.photos?.isNotEmpty() == true) {
            val bundle = Bundle()
            // The Bundle needs an array, so the photo list is copied element by element.
            val imgArray = Array<String?>(station.photos!!.size){station.photos!![it]}
            bundle.putString("object2", Gson().toJson(station))
            bundle.putStringArray("object", imgArray)

            val context = requireContext()
            // 防止重复点击
            if (BtnClickUtils.isFastDoubleClick()) return
            openFragment(
                context,
                StationImageFragment::class.java.name,
                "站点图片",
                bundle
            )
        } else {
            NavigationPopupWindow(
                requireContext(),
                UserLocationCache.getLocationLatLng().let { doubleArrayOf(it.latitude, it.longitude, ) },
                doubleArrayOf(station.lat.toDouble(), station.lng.toDouble(), ),
                "2"
            ).show()
        }
    }

    /**
     * Only code 0 draws the trace. Any other code leaves the line overlay as it was.
     */
    override fun onTracePointSuccess(data: ResultBean<ArrayList<PointLatLng>>) {
        if (data.code == 0) {
            lineOverlay.setData(data.data)
        }
    }

    /**
     * Failures and request start and finish events are ignored, so the screen shows no loading or
     * error state for the trace.
     */
    override fun onFail(presenter: Any?, msg: String?) {}

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding before the cancel stops trace callbacks. The cancel ends a position loop that
        // may still be scheduled.
        lineTracePointPresenter.unBindView()
        // The bus-position job is cancelled explicitly here. The shift loop ends with
        // the view's lifecycleScope.
        stopBusPositionUpdates()
    }

    /**
     * Written only by the shift poll. It stays empty until the first successful reply and falls
     * back to empty when the reply data is not a TicketShiftTaskInfo.
     */
    private var busPlateNumber: String = ""

    private fun requestShiftTask() {
        // A missing ticket id is sent as an empty string.
        val request = TicketInfoRequest("${ticketBean?.ticketId ?: ""}")
        // Polls the shift every 6 s for as long as the view's lifecycleScope is active. Each reply rewrites
        // the driver, plate and departure labels and decides whether the bus-position loop runs.
        viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                val shiftTask = safeRequest {
                    shiftTaskResponse(request)
                }
                if (shiftTask.isSuccessful) {
                    // Stored before the branch below so the position loop started for status "3"
                    // reads the current plate.
                    busPlateNumber = (shiftTask.data as? TicketShiftTaskInfo)?.busPlateNumber ?: ""
                    requireView().findViewById<TextView>(R.id.tv_driver_name).text = "驾驶员：${(shiftTask.data as? TicketShiftTaskInfo)?.driverName}"
                    requireView().findViewById<TextView>(R.id.tv_bus_plate).text = "车牌号：${(shiftTask.data as? TicketShiftTaskInfo)?.busPlateNumber}"
                    requireView().findViewById<TextView>(R.id.tv_ticket_shift_display).text = "发车时刻：${(shiftTask.data as? TicketShiftTaskInfo)?.shiftDate} ${(shiftTask.data as? TicketShiftTaskInfo)?.dispatchTime}"

                    val shiftStatus = (shiftTask.data as? TicketShiftTaskInfo)?.shiftStatus
                    // Only status "3" starts the position loop, and it is the only branch that
                    // keeps the prediction text in msg. Every other status clears msg and stops
                    // the loop. Status "4" also removes the bus marker.
                    when (shiftStatus) {
                        "1" -> {
                            requireView().findViewById<TextView>(R.id.tv_ticket_shift_status).text = "运营状态：待排班"
                            requireView().findViewById<TextView>(R.id.msg).text = ""
                            stopBusPositionUpdates()
                        }
                        "2" -> {
                            requireView().findViewById<TextView>(R.id.tv_ticket_shift_status).text = "运营状态：待发车"
                            requireView().findViewById<TextView>(R.id.msg).text = ""
                            stopBusPositionUpdates()
                        }
                        "3" -> {
                            requireView().findViewById<TextView>(R.id.tv_ticket_shift_status).text = "运营状态：运行中"
                            startBusPositionUpdates()
                        }
                        "4" -> {
                            requireView().findViewById<TextView>(R.id.tv_ticket_shift_status).text = "运营状态：已完成"
                            requireView().findViewById<TextView>(R.id.msg).text = ""
                            stopBusPositionUpdates()
                            busPositionOverlay.removeBus()
                        }
                        "5" -> {
                            requireView().findViewById<TextView>(R.id.tv_ticket_shift_status).text = "运营状态：班次撤销"
                            requireView().findViewById<TextView>(R.id.msg).text = ""
                            stopBusPositionUpdates()
                        }
                        else -> {
                            requireView().findViewById<TextView>(R.id.tv_ticket_shift_status).text = "运营状态：其他"
                            requireView().findViewById<TextView>(R.id.msg).text = ""
                            stopBusPositionUpdates()
                        }
                    }
                } else {
                    // A failed shift reply stops tracking and clears the status, driver, plate and
                    // prediction labels. It then shows a dispatch notice instead.
                    stopBusPositionUpdates()
                    requireView().findViewById<TextView>(R.id.msg).text = ""
                    requireView().findViewById<TextView>(R.id.tv_ticket_shift_status).text = ""
                    // This non-null assertion holds because requestShiftTask is only called from
                    // the branch where ticketBean is non-null.
                    val useTimeMillis = ticketBean!!.let { "${it.useDate} ${it.useTime}" }.getTimeFromString(getDateFormatDateAndMinute())
                    val nowMillis = System.currentTimeMillis()
                    // If the booked time has already passed, the estimate becomes now plus 600000
                    // ms. For example, a 08:00 booking seen at 08:30 shows 08:40. A future booking
                    // shows its own date and time.
                    requireView().findViewById<TextView>(R.id.tv_ticket_shift_display).text = if (useTimeMillis < nowMillis) {
                        "暂未发车信息，正在调度车辆，请稍候！预计乘车时刻：${(nowMillis + 10 * 60 * 1000).getTimeToString(getDateFormatDateAndMinute())} "
                    } else {
                        "暂未发车信息，正在调度车辆，请稍候！预计乘车时刻：${ticketBean!!.let { it.useDate + " " + it.useTime }}"
                    }
                    requireView().findViewById<TextView>(R.id.tv_driver_name).text = ""
                    requireView().findViewById<TextView>(R.id.tv_bus_plate).text = ""
                    requireView().findViewById<TextView>(R.id.msg).text = ""
                }
                // The next poll starts 6 s after this one finishes, and the loop ends only when
                // the view's scope is cancelled.
                delay(6_000)
            }
        }
    }
}
