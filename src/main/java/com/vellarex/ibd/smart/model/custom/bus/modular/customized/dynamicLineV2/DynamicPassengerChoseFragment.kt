/*
 * Lets a passenger book a ride on a dynamic bus line between two stations passed in as JSON
 * arguments. It shows the straight-line distance and an arc on a map, then prices and submits the
 * order. When no shiftTime argument is given, initChildView starts getTicket. dynamicShiftsSuccess
 * stores the shifts, sets a default departure text and requests tickets, and onLineTicketSuccess
 * stores those tickets and reprices through setPriceInfo. The time wheel and the passenger bottom
 * sheet also feed back into setPriceInfo. Buying raises showWebViewDialog, and proceedWithBooking
 * later builds the order, whose success callback opens the order details and closes this screen.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.ArcOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.FlexibilityCalculatePriceRequest
import com.vellarex.customize.bus.http.bean.FlowScheduleLineTicketRequest
import com.vellarex.customize.bus.http.bean.OrderBuyRequest
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.PassengerInfo
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.customize.bus.http.bean.ShiftsListRequest
import com.vellarex.customize.bus.http.bean.ShiftsListResponse
import com.vellarex.customize.bus.http.bean.ShiftsTime
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.config.BusApiUtils
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DynamicOrderBuyPresenter
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DynamicShiftsListPresenter
import com.vellarex.customize.bus.http.presenter.custom.line.FlowScheduleLineTicketPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.bundleData
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getDateFormatDate
import com.vellarex.ibd.base.model.util.getDateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.getDateFormatMinute
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.mToKmChinese
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.weidget.navigation.NavigationPopupWindow
import com.vellarex.ibd.model.common.data.ui.theme.AppTheme
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean.buildNotRealNamePassengerArray
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.ChoseShiftWheelView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.ChoseStationMarkerOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.android.synthetic.main.custom_fragment_dynamic_passenger_v2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as the view for three presenters, which are bound in onCreate and unbound in onDestroy, so
 * their callbacks can arrive while the view is gone.
 */
class DynamicPassengerChoseFragment : BaseFragment(), DynamicOrderBuyPresenter.DynamicOrderBuyCallback,
    FlowScheduleLineTicketPresenter.FlowScheduleLineTicketCallback, DynamicShiftsListPresenter.DynamicShiftsListCallback {

    private lateinit var mapView: MapView
    private lateinit var shiftTimePresenter: DynamicShiftsListPresenter
    private lateinit var dynamicOrderBuyPresenter: DynamicOrderBuyPresenter
    private lateinit var composeView: ComposeView


    /**
     * Both stations are parsed from the arguments in initChildView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var downStation: Station
    private lateinit var upStation: Station
    /**
     * Becomes true only when lineDetails.enableChildTicket is "1"; it gates child passengers, the
     * child price share and the rider text.
     */
    private var showChildrenOrNot = false
    /**
     * Set from the wheel selection and used only to build the departure text.
     */
    private var shiftInfo: ShiftsTime? = null
    /**
     * Date string matched against ShiftTicketInfo.date; while it is null, setPriceInfo does
     * nothing.
     */
    private var choseDay: String? = null
    /**
     * Refreshed by each setPriceInfo call; proceedWithBooking reads its ticketId with !!.
     */
    private var choseTicket: ShiftTicketInfo? = null
    lateinit var lineDetails: DynamicCarLinesResponse
    /**
     * Replaced wholesale by onLineTicketSuccess and searched by getChoseSellTicket.
     */
    private val lineTicketList = ArrayList<ShiftTicketInfo>()
    private val passengerList = ArrayList<PassengerInfoResponse>()
    /**
     * Replaced by dynamicShiftsSuccess and filtered through shiftTimePresenter.filterTime wherever
     * shift times are needed.
     */
    private val shiftArray = ArrayList<ShiftsListResponse>()
    /**
     * Written by the passenger bottom sheet; the defaults are one adult and no children.
     */
    var numberOfAdults = 1
    var numberOfChildTickets = 0
    /**
     * "2" enables choosing a departure time and prices from lineDetails.baseAmount; any other
     * value uses the "立即拼车" mode and the ticket's discountPrice.
     */
    var busType = "1"
    /**
     * A Compose state flag, so Compose content that reads it recomposes when the buy button sets
     * it.
     */
    var showWebViewDialog = mutableStateOf(false)

    private lateinit var ticketPresenter: FlowScheduleLineTicketPresenter
    /**
     * Presenters are created and bound before any view exists, so their callbacks guard against a
     * null view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dynamicOrderBuyPresenter = DynamicOrderBuyPresenter()
        dynamicOrderBuyPresenter.bindView(this)

        ticketPresenter = FlowScheduleLineTicketPresenter()
        ticketPresenter.bindView(this)

        shiftTimePresenter = DynamicShiftsListPresenter()
        shiftTimePresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        shiftTimePresenter.unBindView()
        dynamicOrderBuyPresenter.unBindView()
        ticketPresenter.unBindView()
        shiftTimePresenter.unBindView()
    }

    /**
     * Inflates the layout and creates the MapView; mapView.onCreate must run here, before
     * initChildView uses mapView.map.
     */
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater?.inflate(
            R.layout.custom_fragment_dynamic_passenger_v2,
            container, false
        )
        // The map privacy flags are set before the MapView is looked up and created.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        mapView = rootView!!.findViewById(R.id.mapView)
        mapView.onCreate(savedInstanceState)

        return rootView
    }

    /**
     * Parses the line and both stations from arguments, fills the distance, configures the map,
     * and hosts the Compose dialog content.
     */
    override fun initChildView() {
        super.initChildView()
        val json = Gson()
        val jsonString = arguments?.getString("LineBaseInfo")
        lineDetails = json.fromJson(jsonString, DynamicCarLinesResponse::class.java)
        busType = bundleData("type", "1")

        upStation = json.fromJson(requireArguments().getString("upStation"), Station::class.java)
        downStation = json.fromJson(requireArguments().getString("downStation"), Station::class.java)
        val start = LatLng(upStation.lat.toDoubleSafely(), upStation.lng.toDoubleSafely())
        val end = LatLng(downStation.lat.toDoubleSafely(), downStation.lng.toDoubleSafely())

        // 计算相距多少距离
        val distance = AMapUtils.calculateLineDistance(start, end).toInt()

        val mileage = distance.toString().mToKmChinese(isNeedMsg = false)
        tv_mileage.text = mileage
        // The unit label switches at 1000 m, so 999 shows 米 and 1000 shows 公里.
        if (distance < 1000) {
            tv_mileage_unit.text = "米"
        } else {
            tv_mileage_unit.text = "公里"
        }

        busType()
        if (lineDetails.enableChildTicket == "1") {
            showChildrenOrNot = true
        }

        // 回显是否预计发车时间
        val shiftTime = requireArguments().getString("shiftTime", "")
        // When the caller supplies a shift time, no shift or ticket request is made and the time
        // row is hidden.
        if (shiftTime.isEmpty()) {
            getTicket()
        } else {
            ed_departure_time.visibility = View.GONE
            tv_departure_time.text = shiftTime
        }
        val mAMap = mapView.map
        val mUiSettings = mAMap.uiSettings
        mUiSettings.isZoomControlsEnabled = false
        mUiSettings.isTiltGesturesEnabled = false
        mUiSettings.isCompassEnabled = true
        mUiSettings.isScaleControlsEnabled = true
        mUiSettings.isGestureScaleByMapCenter = true;// 设置以屏幕中心进行缩放
        // Both circle colours have zero alpha, so the location marker is drawn without its
        // accuracy circle.
        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        myLocationStyle.myLocationType(6);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        mAMap.isMyLocationEnabled = true
        mAMap.myLocationStyle = myLocationStyle

        // Places markers for the two stations; the marker click handler below reads each marker's
        // object as a Station.
        val overlay = ChoseStationMarkerOverlay(mapView, false, true)
        overlay.setStation(upStation, downStation)
        // The arc and the calculateType request wait until the map has loaded, because the arc is
        // added to mapView.map.
        mapView.map.setOnMapLoadedListener {
            val uiSettings = mapView.map.uiSettings
            uiSettings.setLogoBottomMargin(requireContext().dp2px(24f).toInt())
            drawRadian(start, end)
            requestType()
        }

        // Only a click on the boarding station opens navigation, from the cached user location to
        // that station.
        mapView.map.setOnMarkerClickListener { marker ->
            val station = marker?.`object` as? Station
            // 点击的是上车站点时弹出导航
            if (station != null && station.stationUuid == upStation.stationUuid) {
                // 获取当前用户的位置
                val currentLatLng = UserLocationCache.getLocationLatLng()

                // 跳转到导航界面
                NavigationPopupWindow(
                    requireContext(),
                    start = doubleArrayOf(currentLatLng.latitude, currentLatLng.longitude),
                    end = doubleArrayOf(
                        upStation.lat.toDoubleSafely(),
                        upStation.lng.toDoubleSafely()
                    ),
                    type = "2"
                ).show()
            }
            // 必须返回 true，表示我们已经处理了点击事件，防止弹出InfoWindow
            true
        }
        // The Compose host is built in code and appended to the fragment's root view rather than
        // declared in the layout.
        composeView = ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    WebViewDialogContent()
                }
            }
        }

        (view as ViewGroup).addView(composeView)
    }

    /**
     * Toggles the time row and passenger row for the two booking modes; other busType values take
     * the same path as "1".
     */
    private fun busType() {
        if (busType == "2") {
            ll_no_auth_passenger.visibility = View.GONE
            tv_departure_arrow.visibility = View.VISIBLE
            ed_departure_time.isEnabled = true
            tv_prompt.visibility = View.VISIBLE
        } else {
            tv_departure_time.text = "立即拼车"
            ll_no_auth_passenger.visibility = View.VISIBLE
            tv_departure_arrow.visibility = View.INVISIBLE
            ed_departure_time.isEnabled = false
            tv_prompt.visibility = View.GONE
        }
    }

    /**
     * Asks the server for the supported booking types once the map is loaded; the result only
     * affects the tip text or closes the screen.
     */
    private fun requestType() {
        lifecycleScope.launch(Dispatchers.Main) {
            safeRequest(
                block = {
                    BusApiUtils.getServer().calculateType()
                },
                success = {
                    if (it.code() == 200) {
                        it.body()?.data?.let { data ->
                            if (data.options.isEmpty()) {
                                showLongToast("拼单失败,无法生成班次")
                                finishThis()
                            }
                            // Only an option whose type is 1 changes the tip text; other types are
                            // ignored.
                            if (data.options.any { option -> option.type == 1 }) {
                                tv_tip_type.text = "当前地区不支持即时拼车"
                            }
                        }
                    }
                },
                failed = { _, msg ->
                    showLongToast("$msg")
                }
            )
        }
    }

    /**
     * MapView needs its lifecycle forwarded by hand; onResume, onPause and onDestroyView pass it
     * on.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * The map is destroyed before super tears down the view hierarchy that contains it.
     */
    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun initListener() {
        super.initListener()

        ll_no_auth_passenger.setOnClickListener {
            showBottomSheetDialog()
        }
        // Builds the wheel from the filtered shifts; when none remain, it shows a toast and opens
        // nothing.
        ed_departure_time.setOnClickListener {
            val timeList = shiftTimePresenter.filterTime(shiftArray)
            if (timeList.isEmpty()) {
                showLongToast("已过运营时间")
                return@setOnClickListener
            }
            // Copies the first day's list and inserts the current time, formatted with
            // getDateFormatMinute, at index 0, so the current moment is the first choice.
            val newArrayList = timeList.first().shiftTimeList.toMutableList()
            // 以当前时间作为第一个可选班次
            val newShiftsTime = ShiftsTime(shiftTime = getTimeToString(format = getDateFormatMinute()))
            // 使用add方法将新对象添加到列表的第一个位置
            newArrayList.add(0, newShiftsTime)
            // copy keeps the ShiftsListResponse in shiftArray unchanged; later days are passed
            // through as they are.
            val wheelDays = listOf(timeList.first().copy(shiftTimeList = newArrayList)) + timeList.drop(1)
            val wheelView =
                ChoseShiftWheelView(requireContext(), wheelDays)
            AlertDialog.Builder(requireContext())
                .setTitle("请选择乘车时间")
                .setView(wheelView)
                .setPositiveButton("确定") { _, _ ->
                    choseDay = wheelView.dayInfo
                    shiftInfo = wheelView.shiftInfo
                    // The wheel reports today as "今日", which is replaced with today's formatted
                    // date so getChoseSellTicket can match ticket dates.
                    if (choseDay == "今日") {
                        choseDay = getTimeToString(format = getDateFormatDate())
                    }
                    // shiftInfo!! throws if the wheel returns no shift.
                    tv_departure_time.text = "$choseDay ${shiftInfo!!.shiftTime}"
                    setPriceInfo()
                }
                .setNegativeButton("取消", null)
                .create()
                .show()
        }
        // A blank departure text blocks buying; without a ticket agreement the dialog is not
        // raised and a toast is shown instead.
        tv_Buy_tickets.setOnClickListener {
            if (tv_departure_time.text.toString().trim().isEmpty()) {
                showLongToast("请选择时间")
                return@setOnClickListener
            }
            if (lineDetails.ticketAgreement.isNotEmpty()) {
                showWebViewDialog.value = true
            } else {
                showLongToast("数据异常！")
            }
        }

    }

    /**
     * Public entry that submits the order; without a login it opens the login flow instead.
     */
    fun proceedWithBooking() {
        if (UserLoginCache.isLogin()) {
            // Builds the order from the current screen state; the amount is taken from the
            // displayed total text, not recomputed.
            val passenger = getPassengerArray()
            // ***********************************  组装下单
            val order = OrderBuyRequest(
                shiftTime = getShiftTime(),
                estimatedArrivalTime = "",
                stationName = downStation.stationName!!,
                stationUuid = downStation.stationUuid,
                downStationName = "",
                downStationUuid = "",
                amount = tv_money_sum.text.toString(),
                lineUuid = lineDetails.lineUuid,
                passengerInfoList = passenger,
                payType = "1",
                ticketId = choseTicket!!.ticketId,
                upStationName = upStation.stationName!!,
                upStationUuid = upStation.stationUuid,
                rideTime = getRideTime(),
                upLineOrDown = requireArguments().getString("upLineOrDown", "1"),
                setOut = upStation.tag ?: "",
                arrival = downStation.tag ?: "",
                setOutLat = upStation.lat,
                setOutLng = upStation.lng,
                arrivalLat = downStation.lat,
                arrivalLng = downStation.lng,
                type = busType
            )
            // 开始执行下单
            dynamicOrderBuyPresenter.dynamicOrderBuy(order)
        } else {
            // Nothing is retried after login; the user has to trigger booking again.
            showLongToast("请先登录")
            UserLoginCache.openLogin(context)
        }
    }

    /**
     * 获取选择的乘车时间
     */
    private fun getRideTime(): String {
        // The ride time comes from the visible text: "立即拼车" becomes the current date and minute,
        // and any other text is sent as it is.
        return if (tv_departure_time.text.toString() == "立即拼车") {
            getTimeToString(format = getDateFormatDateAndMinute())
        } else {
            tv_departure_time.text.toString()
        }
    }

    /**
     * 获取乘车班次时间
     */
    private fun getShiftTime(): String {
        var time = getRideTime()
        // The text must match getDateFormatDateAndMinute for the comparison below to be
        // meaningful.
        val d = getTimeFromString(time, getDateFormatDateAndMinute())
        // A ride time already in the past is replaced by today's date plus the first remaining
        // shift. "立即拼车" always resolves to a past time, because the current time is truncated to
        // the minute. When no shift remains, the ride time is kept as it is.
        if (d < System.currentTimeMillis()) {
            val firstShift = shiftTimePresenter.filterTime(shiftArray)
                .firstOrNull()?.shiftTimeList?.firstOrNull()?.shiftTime
            if (firstShift != null) {
                time = "${getTimeToString(format = getDateFormatDate())} $firstShift"
            }
        }
        return time
    }

    /**
     * 获取乘客数组
     */
    private fun getPassengerArray(): ArrayList<PassengerInfo> {
        // Adults come first, and children are appended with type "2" only when child tickets are
        // enabled, e.g. 2 adults and 1 child give 3 entries.
        val adult = buildNotRealNamePassengerArray(numberOfAdults)
        if (showChildrenOrNot) {
            if (numberOfChildTickets > 0) {
                val child = buildNotRealNamePassengerArray(numberOfChildTickets, "2")
                adult.addAll(child)
            }
        }
        return adult
    }

    /**
     * 显示底部的乘车人选择框
     */
    private fun showBottomSheetDialog() {
        // allowSingleMaxNum bounds the sheet, which opens with the current counts preselected.
        val bottomSheetDialog = PassengerChoseBottomSheetDialog.newInstance(
            lineDetails.allowSingleMaxNum, showChildren = showChildrenOrNot,
            numberOfAdults, numberOfChildTickets
        )
        // The first value is the adult count and the second the child count; both are stored
        // before repricing.
        bottomSheetDialog.setOnAffirmClick { a, b ->
            numberOfAdults = a
            numberOfChildTickets = b
            setPriceInfo()
        }
        bottomSheetDialog.show(requireActivity().supportFragmentManager, "MyBottomSheetDialog")
    }


    /**
     * 灵活计价
     */
    private fun flexibilityCalculatePrice() {
        // This non-cancelable dialog blocks input and is handed to flexibilityCalculatePriceLambda. Nothing
        // in this method dismisses it.
        val builder = AlertDialog.Builder(requireContext())
            .setMessage("请稍等...")
            .setCancelable(false)
            .create()
        builder.show()
        // The request snapshots the current times, stations and passengers when it is built; later
        // edits need another call.
        val request = FlexibilityCalculatePriceRequest(
            busType = busType,
            shiftTime = getShiftTime(),
            rideTime = getRideTime(),
            stationUuid = downStation.stationUuid,
            upLineOrDown = requireArguments().getString("upLineOrDown", "1"),
            lineUuid = lineDetails.lineUuid,
            passengerLlist = getPassengerArray(),
            upStationUuid = upStation.stationUuid
        )
        // flexibilityCalculatePriceLambda receives the dialog together with the request.
        lifecycleScope.launch(Dispatchers.Main) {
            flexibilityCalculatePriceLambda(builder, request)
        }
    }

    /**
     * 更新TV_Rider 中TextView的内容
     */
    fun updateTvRiderText(numberOfAdults: Int, numberOfChildTickets: Int) {
        // The child count is shown only when child tickets are enabled.
        if (showChildrenOrNot) {
            tv_rider.text = "成人x$numberOfAdults 儿童x$numberOfChildTickets"
        } else {
            tv_rider.text = "成人x$numberOfAdults"
        }
    }

    //region # ************************************** 接口数据

    /***
     * 获取发车班次信息
     */
    private fun getTicket() {
        // Requests shifts from today, with dateRange derived from allowSearchMaxDays via
        // getNewData; the reply arrives in dynamicShiftsSuccess.
        shiftTimePresenter.dynamicShiftsList(
            ShiftsListRequest(
                ridingMode = "1",
                lineUuid = lineDetails.lineUuid,
                queryDate = getTimeToString(format = getDateFormatDate()),
                dateRange = lineDetails.allowSearchMaxDays.getNewData()
            )
        )
    }

    /**
     * 重新计算车票的价格
     */
    private fun setPriceInfo() {
        // Returns early until a day is chosen; otherwise it recomputes the local total and then
        // requests the flexible price.
        if (choseDay == null) {
            return
        }
        // When no ticket matches choseDay, the displayed total keeps its old value but the
        // flexible price is still requested.
        choseTicket = getChoseSellTicket()
        if (choseTicket != null) {
            try {
                tv_money_sum.text = calculateTicketPrice(choseTicket!!)
                updateTvRiderText(numberOfAdults, numberOfChildTickets)
            } catch (e: Exception) {
                showLongToast("计算票价时发生错误")
            }
        }
        // 获取灵活价格
        flexibilityCalculatePrice()
    }

    /**
     * 计算车票价格
     */
    private fun calculateTicketPrice(choseTicket: ShiftTicketInfo): String {
        // Example with busType "1", discountPrice 1500, 2 adults, 1 child and children enabled:
        // 1500×2 = 3000, plus 750.0×1, then (3000+750)/100 gives "37.50".
        val ticketNum = calculatePassengerNumber()
        // baseAmount is read as an Int, so the price is integral in hundredths, as the division by
        // 100 below shows.
        val getTotalPrice = if (busType == "2") {
            lineDetails.baseAmount.toIntSafely()
        } else {
            choseTicket.discountPrice
        }
        val ticketPrice = BigDecimal(getTotalPrice).multiply(BigDecimal(ticketNum))
        // Each child costs half the unit price, added on top of the adult count.
        val childPrice = if (showChildrenOrNot) (getTotalPrice / 2.0) * numberOfChildTickets else 0.0
        // A zero unit price short-circuits to "0.00"; otherwise the result is rounded HALF_UP to
        // two decimals.
        val getTotal = if (getTotalPrice != 0) {
            ticketPrice.add(
                BigDecimal(childPrice)
            ).divide(
                BigDecimal(100), 2, RoundingMode.HALF_UP
            ).toPlainString()
        } else "0.00"


        return getTotal
    }

    /**
     * 计算乘车人数量
     */
    private fun calculatePassengerNumber(): Int {
        // The real-name list counts only when the line needs real names and the list is non-empty;
        // otherwise it uses the adult count.
        return if (lineDetails.isNeedRealName == 1 && passengerList.isNotEmpty()) {
            passengerList.size
        } else {
            numberOfAdults
        }
    }

    /**
     * 查找所选日期对应的车票
     */
    private fun getChoseSellTicket(): ShiftTicketInfo? {
        // Returns the first ticket whose date equals choseDay, or null if there is none.
        for (info in lineTicketList) {
            if (info.date == choseDay) {
                return info
            }
        }
        return null
    }

    //endregion

    //region # ************************************** 回调接口

    /**
     * 下单接口的回调
     */
    override fun dynamicOrderBuySuccess(data: ResultBean<OrderByResponse>) {
        // Only code 0 continues; other codes are dropped without a message.
        if (data.code == 0) {
            val bundle = arguments
            if (bundle != null) {
                // The order id is written into this fragment's own arguments bundle, which is
                // reused for the details screen.
                bundle.putString("orderUuid", data.data.orderId)
                bundle.putString("openType", "1")
                openFragment<OrderDetailManagerFragment>("详情", bundle = bundle)
                finishThis()
            } else {
                showLongToast("信息错误")
            }
        }
    }

    /**
     * 获取车票信息的回调
     */
    override fun onLineTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>) {
        // Presenters outlive the view, so a reply after the view is destroyed is dropped.
        if (view == null) return
        if (data.code == 0) {
            // Buying stays possible only once tickets exist; a failure closes the screen through
            // the dialog.
            tv_Buy_tickets.isEnabled = true
            lineTicketList.clear()
            lineTicketList.addAll(data.data)
            setPriceInfo()
        } else showAlertDialog(
            message = "暂无车票信息",
            positive = "确认" to { _ -> finishThis() }
        )
    }

    /**
     * 获取班次信息的回调
     */
    override fun dynamicShiftsSuccess(data: ResultBean<List<ShiftsListResponse>>) {
        // Stores the shifts, sets today as the chosen day and a default departure text, then
        // chains the ticket request.
        if (view == null) return
        if (data.code == 0) {
            shiftArray.clear()
            shiftArray.addAll(data.data)
            // With an empty shift list, no ticket request is made and the buy button is never
            // enabled by onLineTicketSuccess.
            if (shiftArray.isNotEmpty()) {
                choseDay = getTimeToString(format = getDateFormatDate())
                if (shiftTimePresenter.filterTime(shiftArray).isNotEmpty()) {
                    if (busType == "2") {
                        tv_departure_time.text = getTimeToString(format = getDateFormatDateAndMinute())
                    } else {
                        tv_departure_time.text = "立即拼车"
                    }
                    // At this point lineTicketList may still be empty, so only the flexible price
                    // request takes effect until tickets arrive.
                    setPriceInfo()
                }

                // 根据班次查询车票信息
                ticketPresenter.getLineTicket(
                    FlowScheduleLineTicketRequest(
                        lineUuid = lineDetails.lineUuid,
                        ridingMode = "1",
                        startStopUuid = if (lineDetails.ridingMode == "1") upStation.tag!! else upStation.stationUuid,
                        endStopUuid = if (lineDetails.ridingMode == "1") downStation.tag!! else downStation.stationUuid,
                        queryDate = getTimeToString(format = getDateFormatDate()),
                        dateRange = lineDetails.allowSearchMaxDays.getNewData()
                    )
                )
            }
        } else showAlertDialog(
            message = "暂无发车班次",
            positive = "确认" to { _ -> finishThis() }
        )
    }

    /**
     * Failures and request progress are not shown on this screen.
     */
    override fun onFail(presenter: Any?, msg: String?) {}

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

    /**
     * 处理绘制的弧形路径，使其根据两点间的距离动态调整凸起高度，
     * 并通过调整控制点的经纬度来设置圆弧大小。
     */
    private fun drawRadian(start: LatLng, end: LatLng) {
        // 创建圆弧选项对象
        val arcOptions = ArcOptions()

        // 计算中点纬度和经度
        val midLat = (start.latitude + end.latitude) / 2
        val midLon = (start.longitude + end.longitude) / 2

        // 计算两点之间的方向角（从北向顺时针旋转角度），再旋转 90 度得到垂直方向
        val direction = 90
        // Adding 90 and taking mod 360 turns the bearing sideways, so the control point sits
        // beside the midpoint, not on the line.
        val bearing = (calculateBearing(
            start.latitude, start.longitude, end.latitude, end.longitude
        ) + direction) % 360

        // 计算两点间的距离（单位：米）
        val distanceInMeters =
            AMapUtils.calculateLineDistance(start, end) * 0.25

        // 动态调整圆弧高度：不足 1000 米时取 200 米
        val result = if (distanceInMeters < 1000) 200.0 else distanceInMeters
        // calculateOffsetCoordinates expects kilometres, matching its Earth radius.
        val curvatureHeightKm = result / 1000.0

        // 根据中点、方向角和高度计算控制点坐标
        val (controlLat, controlLon) = calculateOffsetCoordinates(
            midLat, midLon, bearing, curvatureHeightKm
        )

        // 设置圆弧路径（起点、控制点、终点）
        arcOptions.point(
            start,
            LatLng(controlLat, controlLon),
            end
        )

        // 设置圆弧样式
        arcOptions.strokeWidth(mapView.context.dp2px(6f)) // 线宽
        arcOptions.visible(true)               // 是否可见
        arcOptions.strokeColor(mapView.context.resources.getColor(R.color.colorPrimary)) // 线颜色

        // 在地图上添加圆弧
        mapView.map.addArc(arcOptions)
    }

    /**
     * 计算两点间的方向角（从第一个坐标到第二个坐标的北向顺时针角度）
     */
    private fun calculateBearing(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double
    ): Double {
        // Works in radians and returns the atan2 angle in degrees, shifted into [0, 360), e.g.
        // -90° becomes 270°.
        val startLat = Math.toRadians(lat1)
        val startLon = Math.toRadians(lat2)
        val endLon = Math.toRadians(lon2 - lon1)
        val y = sin(endLon) * cos(startLon)
        val x = cos(startLat) * sin(startLon) - sin(startLat) * cos(startLon) * cos(endLon)
        val bearing = atan2(y, x)
        return (Math.toDegrees(bearing) + 360) % 360
    }

    /**
     * 根据中点坐标、方向角和高度偏移计算控制点的经纬度
     */
    private fun calculateOffsetCoordinates(
        centerLat: Double,
        centerLon: Double,
        bearing: Double,
        offsetKm: Double
    ): Pair<Double, Double> {
        // Uses the spherical destination-point formula with a 6371 km radius; e.g. 0.2 km gives an
        // angular distance of about 3.14e-5 rad.
        val earthRadius = 6371.0 // 地球半径 (km)
        val lat = Math.toRadians(centerLat)
        val lon = Math.toRadians(centerLon)
        val angularDistance = offsetKm / earthRadius

        // 根据方向角计算新的经纬度
        val newLat = asin(
            sin(lat) * cos(angularDistance) +
                    cos(lat) * sin(angularDistance) * cos(Math.toRadians(bearing))
        )
        val newLon = lon + atan2(
            sin(Math.toRadians(bearing)) * sin(angularDistance) * cos(lat),
            cos(angularDistance) - sin(lat) * sin(newLat)
        )

        // Both values are converted back to degrees; the longitude is not wrapped into [-180,
        // 180].
        return Pair(Math.toDegrees(newLat), Math.toDegrees(newLon))
    }
}
