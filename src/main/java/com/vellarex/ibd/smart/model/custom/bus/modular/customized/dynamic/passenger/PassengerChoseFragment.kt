/*
 * Runs the ticket-purchase screen for one flexible bus line: it reads the line and the boarding
 * and alighting stations from its arguments, marks both stations on a map, and shows a price for
 * the chosen day and passenger counts. Loading is chained: the shift-list response sets today as
 * the chosen day and only then requests the line's tickets, and the ticket response fills the
 * price. The passenger dialog, the time picker and both responses all call setPriceInfo, which
 * depends on choseDay, lineTicketList and the passenger counts. The buy button checks its inputs,
 * sends an order request and, on success, opens the order detail and closes this page.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf

import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.FlowScheduleLineTicketRequest
import com.vellarex.customize.bus.http.bean.OrderBuyRequest
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.customize.bus.http.bean.ShiftsListRequest
import com.vellarex.customize.bus.http.bean.ShiftsListResponse
import com.vellarex.customize.bus.http.bean.ShiftsTime
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DynamicOrderBuyPresenter
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DynamicShiftsListPresenter
import com.vellarex.customize.bus.http.presenter.custom.line.FlowScheduleLineTicketPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.bundleData
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.util.dateFormatDate
import com.vellarex.ibd.base.model.util.dateFormatMinute
import com.vellarex.ibd.base.model.util.dateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean.buildNotRealNamePassengerArray
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.google.gson.Gson
import kotlinx.android.synthetic.main.custom_fragment_dynamic_passenger.*

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * @description: 乘客选择页面
 */
class PassengerChoseFragment : BaseFragment(),
    DynamicOrderBuyPresenter.DynamicOrderBuyCallback,
    FlowScheduleLineTicketPresenter.FlowScheduleLineTicketCallback,
    DynamicShiftsListPresenter.DynamicShiftsListCallback, DataDictionaryPresenter.DataDictionaryCallback {

    private lateinit var lineDetails: DynamicCarLinesResponse//线路信息

    private lateinit var upStation: Station//上车站点
    private lateinit var downStation: Station//下车站点

    private val lineTicketList = arrayListOf<ShiftTicketInfo>()//票价信息列表
    private var choseTicket: ShiftTicketInfo? = null//单个票信息
    private var choseDay: String? = null//选择的日期

    private val passengerList = arrayListOf<PassengerInfoResponse>()//乘客信息集合
    private lateinit var mapView: MapView//地图
    private lateinit var dynamicOrderBuyPresenter: DynamicOrderBuyPresenter//购买车票presenter
    private lateinit var ticketPresenter: FlowScheduleLineTicketPresenter//车票presenter

    private val dataDictionaryPresenter: DataDictionaryPresenter by lazy {
        DataDictionaryPresenter()
    }

    private lateinit var shiftTimePresenter: DynamicShiftsListPresenter//排班信息
    /**
     * Days of shifts from the last successful shift response; the presenter filters them again
     * each time the picker opens or an order is placed.
     */
    private val shiftArray = arrayListOf<ShiftsListResponse>()
    /**
     * Starts at 1 and is replaced only by the passenger dialog's confirm action.
     */
    private var numberOfAdults = 1//乘客信息大人数量
    private var numberOfChildTickets = 0//乘客信息小孩子数量

    private var whetherTheProtocolIsSelected = false//是否勾选协议

    /**
     * 是否显示儿童票
     */
    private var showChildrenOrNot = false

    /**
     * 儿童票描述 flexiableChildPassagerDes
     */
    private var flexiableChildPassagerDes = ""

    /**
     * 线路类型：1拼车，2专车
     */
    private var busType = "1"

    /**
     * 专车描述 FlexibleSpecialDes
     */
    private var flexibleSpecialDes = ""

    /**
     * 拼车描述 FlexiblePoolDes
     */
    private var flexiblePoolDes = ""

    /**
     * 选择的班次信息
     */
    private var shiftInfo: ShiftsTime? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenters are bound here and unbound in onDestroy, so their callbacks are only
        // delivered while this fragment exists.
        dynamicOrderBuyPresenter = DynamicOrderBuyPresenter()
        dynamicOrderBuyPresenter.bindView(this)
        ticketPresenter = FlowScheduleLineTicketPresenter()
        ticketPresenter.bindView(this)
        shiftTimePresenter = DynamicShiftsListPresenter()
        shiftTimePresenter.bindView(this)
        dataDictionaryPresenter.bindView(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        shiftTimePresenter.unBindView()
        dynamicOrderBuyPresenter.unBindView()
        ticketPresenter.unBindView()
        dataDictionaryPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        parent: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val mRootView = inflater?.inflate(R.layout.custom_fragment_dynamic_passenger, parent, false)
        // These privacy flags are set before the MapView in the layout is used, because the map
        // SDK checks them before it creates a map.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        // Throws if the inflater was null, because mRootView is then null.
        mapView = mRootView!!.findViewById(R.id.mapView)
        // The map lifecycle is forwarded by hand: created here, resumed and paused with the
        // fragment, and destroyed in onDestroyView.
        mapView.onCreate(savedInstanceState)
        return mRootView
    }

    override fun initChildView() {
        super.initChildView()
        val gson =
            Gson()
        // Both dictionary responses arrive in onDataDictionarySuccess, in either order, and each
        // is searched for the keys it handles.
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("PCBSAM"))
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("YDDV"))
        lineDetails = gson.fromJson(
            arguments?.getString("LineBaseInfo"),
            DynamicCarLinesResponse::class.java
        )
        busType = bundleData("type", "1")
        // Must run after busType is read from the arguments, because it chooses the labels and
        // whether the departure time can be edited.
        busType()
        // Any other value keeps child tickets hidden in the dialog, the rider text and the price.
        if (lineDetails.enableChildTicket == "1") {
            showChildrenOrNot = true
        }
        //设置站点信息
        upStation = gson.fromJson(requireArguments().getString("upStation"), Station::class.java)
        downStation = gson.fromJson(requireArguments().getString("downStation"), Station::class.java)
        //网络请求相关
        getTicket()

        //地图相关配置
        val aMap = mapView.map
        aMap.uiSettings.also {
            it.isZoomControlsEnabled = false    //隐藏预设的缩放按钮
            it.isTiltGesturesEnabled = false    //关闭倾斜手势
            it.isCompassEnabled = true          //显示指南针按钮
            it.isScaleControlsEnabled = true    //显示比例尺
            it.isGestureScaleByMapCenter = true //设定缩放手势以地图中心为基准缩放
        }
        val myLocationStyle = MyLocationStyle()
        // Stroke and fill are set fully transparent, so only the location marker itself is drawn.
        myLocationStyle.myLocationType(6)
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0)) //定位小蓝点边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0)) //定位小蓝点背景颜色
        aMap.isMyLocationEnabled = true
        aMap.myLocationStyle = myLocationStyle
        //添加overlay
        val overlay = ChoseStationMarkerOverlay(mapView)
        // Marks the two stations chosen before this screen on the map.
        overlay.setStation(upStation, downStation)

        mapView.map.setOnMapLoadedListener {
            // Runs after the map has loaded, when the logo margin can be applied.
            mapView.map.uiSettings.setLogoBottomMargin(dp2px(requireContext(), 24f).toInt())
        }
    }

    @SuppressLint("SetTextI18n")
    /**
     * 根据线路类型设置页面显示
     */
    private fun busType() {
        // For type "2" the passenger chooser is hidden and the departure time can be picked;
        // otherwise the time is fixed to "立即出发" and the field is disabled.
        if (busType == "2") {
            ll_no_auth_passenger.visibility = View.GONE
            tv_departure_arrow.visibility = View.VISIBLE
            tv_carpool.text = "专车"
            ed_departure_time.isEnabled = true
        } else {
            ed_departure_time.text = "立即出发"
            ll_no_auth_passenger.visibility = View.VISIBLE
            tv_departure_arrow.visibility = View.GONE
            tv_carpool.text = "拼车"
            ed_departure_time.isEnabled = false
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
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun initListener() {
        super.initListener()
        tv_agreement.setOnClickListener {
            // Without an agreement path the link does nothing; a fast second tap is ignored.
            if (lineDetails.ticketAgreement.isNotEmpty()) {
                val url = getFullPath(lineDetails.ticketAgreement)
                val data = bundleOf("url" to url)
                val context = requireContext()
                if (BtnClickUtils.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                context.openFragment(
                    WebViewFragment::class.java.name,
                    "购票协议", data
                )
            }
        }

        ll_no_auth_passenger.setOnClickListener {
            showPassengerChooseDialog()
        }

        ed_departure_time.setOnClickListener {
            // The kept shifts are filtered each time, so shifts that have already gone by are left
            // out; if none remain the picker is not shown.
            val list = shiftTimePresenter.filterTime(shiftArray)
            if (list.isEmpty()) {
                showLongToast("已过运营时间")
            } else {
                // A current-time entry is put at the head of the first day's list each time the
                // picker opens, so "now" can be chosen. The wheel gets a copy; the kept shifts stay
                // as they were.
                val selList = list.first().shiftTimeList.toMutableList()
                selList.add(0, ShiftsTime(getTimeToString(dateFormatMinute)))
                val wheelDays = listOf(list.first().copy(shiftTimeList = selList)) + list.drop(1)
                val wheelView = ChoseShiftWheelView(requireContext(), wheelDays)
                AlertDialog.Builder(requireContext())
                    .setTitle("请选择乘车时间")
                    .setView(wheelView)
                    .setPositiveButton("确定") { dialog, _ ->
                        choseDay = wheelView.getDayInfo()
                        shiftInfo = wheelView.getShiftInfo()
                        //乘车时间
                        if (choseDay == "今日") {
                            choseDay = getTimeToString(dateFormatDate)
                        }
                        // The shown text becomes "date time", and the buy handler uses it as the
                        // order date.
                        ed_departure_time.text = choseDay + " " + shiftInfo!!.shiftTime
                        setPriceInfo()
                    }
                    .setNegativeButton("取消", null)
                    .create()
                    .show()
            }
        }

        tv_Buy_tickets.setOnClickListener {
            // Checks run in order: a time is set, the agreement is ticked, the user is logged in,
            // a ticket was matched.
            if (ed_departure_time.text.toString().trim().isEmpty()) {
                showLongToast("请选择时间")
                return@setOnClickListener
            }
            if (!cb_agreement.isChecked) {
                showLongToast("请阅读并同意购票协议")
                return@setOnClickListener
            }
            if (UserLoginCache.isLogin()) {
                if (choseTicket == null) {
                    showLongToast("暂无车票信息")
                    return@setOnClickListener
                }
                // Adults are built with the default type, and children are added with type "2"
                // only if child tickets are enabled and the count is above zero.
                val data = buildNotRealNamePassengerArray(numberOfAdults)
                if (showChildrenOrNot) {
                    if (numberOfChildTickets > 0) {
                        val childrenList =
                            buildNotRealNamePassengerArray(numberOfChildTickets, "2")
                        data.addAll(childrenList)
                    }
                }
                // "立即出发" is replaced by the current date and minute.
                val dateStr = if (ed_departure_time.text.toString() == "立即出发") {
                    getTimeToString(dateFormatDateAndMinute)
                } else {
                    ed_departure_time.text.toString()
                }
                //所选时间已过时改用今日最近的班次时间
                val leaveTime = if (getTimeFromString(dateStr, dateFormatDateAndMinute)
                    < System.currentTimeMillis()
                ) {
                    // A time already in the past becomes today's date plus the first remaining
                    // shift of the first filtered day. For example, 08:30 chosen but confirmed at
                    // 08:45 gives today plus the next kept shift. If the format drops seconds,
                    // "立即出发" parses to a time up to a minute behind the clock, so it also takes
                    // this path.
                    val nextShift = shiftTimePresenter.filterTime(shiftArray).firstOrNull()
                        ?.shiftTimeList?.firstOrNull()
                    if (nextShift == null) {
                        showLongToast("已过运营时间")
                        return@setOnClickListener
                    }
                    "${
                        getTimeToString(dateFormatDate)
                    } ${nextShift.shiftTime}"
                } else {
                    dateStr
                }
                // The amount sent is the price text on screen, so it must have been filled by
                // setPriceInfo; the station names throw if null.
                dynamicOrderBuyPresenter.dynamicOrderBuy(
                    OrderBuyRequest(
                        leaveTime,
                        "",
                        downStation.stationName!!,
                        downStation.stationUuid,
                        "",
                        "",
                        tv_money_sum.text.toString(),
                        lineDetails.lineUuid,
                        data,//乘客数组1人或者多人
                        "1",
                        choseTicket!!.ticketId,//票ID
                        upStation.stationName!!,
                        upStation.stationUuid,
                        dateStr,
                        "1",
                        upStation.tag ?: "",
                        downStation.tag ?: "",
                        upStation.lat,
                        upStation.lng,
                        downStation.lat,
                        downStation.lng,
                        busType = busType
                    )
                )
            } else {
                showLongToast("请先登录")
                UserLoginCache.openLogin(context)   //打开登录
            }
        }
    }

    /**
     * 显示乘客选择对话框
     */
    private fun showPassengerChooseDialog() {
        try {
            // The dialog opens with the current counts, the child flag and description, and the
            // line's per-order limit.
            val view = PassengerChoseDialogView(
                requireContext(),
                numberOfAdults,
                numberOfChildTickets,
                showChildrenOrNot,
                flexiableChildPassagerDes, lineDetails.allowSingleMaxNum
            )
            val dialog =
                AlertDialog.Builder(requireContext())
                    .setView(view)
                    .setCancelable(false)
                    .create()
            view.setOnCloseClick {
                dialog.dismiss()
            }
            view.setOnAffirmClick { adults, children ->
                numberOfAdults = adults
                numberOfChildTickets = children
                dialog.dismiss()
                setPriceInfo()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更新文本
     */
    private fun updateTvRiderText(numberOfAdults: Int, numberOfChildTickets: Int) {
        if (showChildrenOrNot)
            // Only called from setPriceInfo after a ticket matched, so the rider text changes
            // together with the price.
            tv_rider.text = "成人x$numberOfAdults 儿童x$numberOfChildTickets"
        else
            tv_rider.text = "成人x$numberOfAdults"
    }

    /**
     * 获取票信息
     */
    private fun getTicket() {
        val lineUuid = lineDetails.lineUuid
        val dateStr = getTimeToString(dateFormatDate)
        // Shifts are requested from today's date up to the end date derived from the line's
        // allowSearchMaxDays.
        val dataStr = getNewData(lineDetails.allowSearchMaxDays)
        val request = ShiftsListRequest("1", lineUuid, dateStr, dataStr)
        shiftTimePresenter.dynamicShiftsList(request)
    }

    private fun setPriceInfo() {
        // Does nothing until a day is chosen and a ticket dated that day exists. On first load the
        // shift response sets choseDay before tickets arrive, so the price first appears from
        // onLineTicketSuccess.
        if (choseDay != null) {
            choseTicket = getChoseSellTicket()
            if (choseTicket != null) {
                try {
                    tv_money_sum.text = calculateTicketPrice(choseTicket!!)
                    updateTvRiderText(numberOfAdults, numberOfChildTickets)
                } catch (e: Exception) {
                    // A failure in the calculation leaves the previous price and rider text in
                    // place and shows a toast.
                    showLongToast("计算票价时发生错误")
                }
            }
        }
    }

    /**
     * 计算票的价格 将传入的ticket对象根据乘车人数计算价格，并四舍五入转化为两位小数
     * @param ticket 车票信息
     * @return 格式化后的价格字符串
     */
    private fun calculateTicketPrice(ticket: ShiftTicketInfo): String {
        val numPassengers = calculatePassengerNumber()
        // Type "2" uses the line's baseAmount, and other types use the ticket's discountPrice;
        // either way the value is in cents, as the divide by 100 below shows.
        val priceInCents = if (busType == "2") lineDetails.baseAmount.toIntSafely() else ticket.discountPrice
        val price = BigDecimal(priceInCents).multiply(BigDecimal(numPassengers))
        // A child pays half the adult price. For example, 1250 cents, 2 adults and 1 child give
        // 2500 + 625 = 3125, and dividing by 100 to two places gives "31.25".
        val numHalfPrice = if (showChildrenOrNot) {
            (priceInCents.toDouble() / 2) * numberOfChildTickets
        } else {
            0.0
        }
        // A zero base price is always shown as "0.00", whatever the counts.
        return if (priceInCents != 0) {
            price.add(BigDecimal(numHalfPrice))
                .divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
                .toPlainString()
        } else {
            "0.00"
        }
    }

    /**
     * 根据乘车人数计算乘客人数
     * @return 乘客人数
     */
    private fun calculatePassengerNumber(): Int {
        // The size of passengerList counts only for real-name lines with passengers in that list;
        // otherwise the adult count is used.
        return if (lineDetails.isNeedRealName ==1 && passengerList.isNotEmpty()) passengerList.size else numberOfAdults
    }


    private fun getChoseSellTicket(): ShiftTicketInfo? {
        // Returns the first ticket whose date equals choseDay exactly, so choseDay must use the
        // same date-only format as the tickets.
        lineTicketList.forEach {
            if (it.date == choseDay) {
                return it
            }
        }
        return null
    }

    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    override fun onFail(presenter: Any?, msg: String?) {

    }

    override fun dynamicOrderBuySuccess(data: ResultBean<OrderByResponse>) {
        if (data.code == 0) {
            // The order id and open type are added to this fragment's own arguments, so the detail
            // page also gets the line and station data passed here.
            val bundle = arguments
            if (bundle == null) {
                showLongToast("信息错误")
                return
            }
            bundle.putString("orderUuid", data.data.orderId)
            bundle.putString("openType", "1")
            val context = requireContext()
            // A fast repeat skips opening the detail page, but this page is still closed. A
            // non-zero code does nothing.
            if (!BtnClickUtils.isFastDoubleClick()) {
                context.openFragment(
                    OrderDetailManagerFragment::class.java.name,
                    "详情",
                    bundle
                )
            }
            finishThis()
        }
    }

    override fun onLineTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>) {
        if (data.code == 0) {
            // The list is replaced, not merged, so prices always come from the latest response.
            lineTicketList.clear()
            lineTicketList.addAll(data.data)
            setPriceInfo()
        } else {
            // Without tickets the page can't sell anything, so confirming the alert closes it.
            showAlertDialog("暂无车票信息", "确认" to { finishThis() })
        }
    }

    override fun dynamicShiftsSuccess(data: ResultBean<List<ShiftsListResponse>>) {
        if (data.code == 0) {
            shiftArray.clear()
            shiftArray.addAll(data.data)
            // An empty shift list with code 0 leaves the page idle: no day is chosen and no
            // tickets are requested.
            if (shiftArray.isNotEmpty()) {
                choseDay = getTimeToString(dateFormatDate)
                // "立即出发" is shown only when some shift is still left after filtering; at this
                // point setPriceInfo usually finds no ticket yet.
                if (shiftTimePresenter.filterTime(shiftArray).isNotEmpty()) {
                    ed_departure_time.text = "立即出发"
                    setPriceInfo()
                }
                // Riding mode "1" identifies stations by tag, which throws if null; other modes
                // use the station uuid.
                val upStationName = if (lineDetails.ridingMode == "1") {
                    upStation.tag!!
                } else {
                    upStation.stationUuid
                }
                val downStationName = if (lineDetails.ridingMode == "1") {
                    downStation.tag!!
                } else {
                    downStation.stationUuid
                }
                val lineUuid = lineDetails.lineUuid
                val dateStr = getTimeToString(dateFormatDate)
                val dataStr = getNewData(lineDetails.allowSearchMaxDays)
                ticketPresenter.getLineTicket(
                    FlowScheduleLineTicketRequest(
                        lineUuid,
                        "1",
                        upStationName,
                        downStationName,
                        dateStr,
                        dataStr
                    )
                )
            }
        } else {
            showAlertDialog("暂无发车班次", "确认" to { finishThis() })
        }
    }

    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code == 0) {
            // An entry with value "4" pre-ticks the agreement unless its remark is "0"; a response
            // without that entry leaves the checkbox unchanged.
            val item = data.data.asSequence().filter {
                it.value == "4"
            }.firstOrNull()
            item?.let {
                whetherTheProtocolIsSelected = (it.remark != "0")
                cb_agreement.isChecked = whetherTheProtocolIsSelected
            }
            // Stored for the passenger dialog, which reads it each time it opens.
            val desc = data.data.asSequence().filter {
                it.value == "flexiableChildPassagerDes"
            }.firstOrNull()
            desc?.let {
                flexiableChildPassagerDes = it.remark
            }
            //根据线路类型设置文本描述
            if (busType=="2")
            {
                val special = data.data.asSequence().filter {
                    it.value == "FlexibleSpecialDes"
                }.firstOrNull()
                special?.let {
                    tv_desc.text =it.remark
                }
            }else
            {
                val polo = data.data.asSequence().filter {
                    it.value == "FlexiblePoolDes"
                }.firstOrNull()
                polo?.let {
                    tv_desc.text =it.remark
                }
            }
        }
    }

}
