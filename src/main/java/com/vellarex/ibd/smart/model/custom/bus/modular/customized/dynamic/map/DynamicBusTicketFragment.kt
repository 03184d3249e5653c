/*
 * Sells a ticket on the bus whose plate number arrives in the arguments, over an AMap map. The
 * plate loads the task setting, then the line and its stations; this fixes the boarding station
 * and the stations the rider may pick as a destination. The picked destination comes back as a
 * DynamicMapStationChoseEvent, which triggers a ticket lookup and then a price calculation that
 * fills the payable total. The buy button checks its inputs, re-reads the live seat count and
 * submits the order, and a successful order opens the order detail page. The boarding and drop-off
 * stations, line details, ticket, task setting and rider counts are shared state that these steps
 * fill in a fixed order.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.map

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.FlexibilityCalculatePriceRequest
import com.vellarex.customize.bus.http.bean.FlowScheduleLineTicketRequest
import com.vellarex.customize.bus.http.bean.OrderBuyRequest
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.PassengerInfo
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.TaskSetting
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DynamicOrderBuyPresenter
import com.vellarex.customize.bus.http.presenter.custom.line.FlowScheduleLineTicketPresenter
import com.vellarex.ibd.base.domain.response.FlexibilityCalculatePrice
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.dateFormatDate
import com.vellarex.ibd.base.model.util.dateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.DynamicMapStationChoseEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean.buildNotRealNamePassengerArray
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.ChoseStationMarkerOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.PassengerChoseDialogView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicStationMarkerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2.PassengerChoseBottomSheetDialog
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2.SelectStationFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.google.gson.Gson

import kotlinx.android.synthetic.main.custom_fragment_dynamic_bus_ticket.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the view for the order-buy, line-ticket and data-dictionary presenters and as the page
 * status listener, so presenter results come back through the override methods below.
 */
class DynamicBusTicketFragment : BaseFragment(), DynamicOrderBuyPresenter.DynamicOrderBuyCallback,
    FlowScheduleLineTicketPresenter.FlowScheduleLineTicketCallback,
    DataDictionaryPresenter.DataDictionaryCallback, UiStatusListener {
    /**
     * Created and bound in onCreate and unbound in onDestroy, so they are usable for the
     * fragment's whole lifetime.
     */
    private lateinit var dynamicOrderBuyPresenter: DynamicOrderBuyPresenter
    private lateinit var ticketPresenter: FlowScheduleLineTicketPresenter

    /**
     * Set only by polygonStationChoseEvent; getTicket, setPriceInfo, order and buyTicket read it,
     * so a destination must be picked first. The buy button checks this indirectly through the
     * station name field, which is filled in the same event.
     */
    private lateinit var downStation: Station
    /**
     * Boarding station: the station nearest the user when there is no task, or the task's first
     * upcoming stop; it stays null when no station matches, and later code dereferences it with
     * !!.
     */
    private var upStation: Station? = null

    /**
     * Rider counts start at one adult and no children and change only through the passenger
     * pickers.
     */
    var numberOfAdults = 1
    var numberOfChildTickets = 0
    /**
     * Holds the first entry of the calLines response loaded in getTaskSetting; the click listeners
     * read it, so they rely on that load having finished.
     */
    private lateinit var lineDetails: DynamicCarLinesResponse
    private val passengerList = ArrayList<PassengerInfoResponse>()
    /**
     * Null until onLineTicketSuccess stores a ticket, and reset to null when a new destination is
     * picked; the price step and the buy button wait on it.
     */
    private var shiftTicketInfo: ShiftTicketInfo? = null
    /**
     * Becomes true when the line has enableChildTicket "1"; it decides whether child passengers
     * are ordered and whether the rider text shows children.
     */
    private var showChildrenOrNot: Boolean = false

    private lateinit var mapView: MapView

    /**
     * With no task it is the current date and minute; with a task it is today's date followed by
     * the shift time. It is sent both for pricing and as the order's departure and pay-expiry
     * time.
     */
    private var departureTime: String = ""
    var taskSetting: TaskSetting? = null
    private val dataDictionaryPresenter: DataDictionaryPresenter by lazy { DataDictionaryPresenter() }
    /**
     * Set only in the task branch as the smaller of the line's single-order maximum and the seats
     * left, and passed to PassengerChoseDialogView.
     */
    private var maxNumberOfPeople: Int = 0
    /**
     * Filled from the data dictionary entry whose value is flexiableChildPassagerDes, and shown by
     * the passenger dialog.
     */
    private var flexiableChildPassagerDes: String = ""
    /**
     * Starts from the "remark" argument with default "1"; the buy button overwrites it with "3"
     * when there is a task and "2" when there is not.
     */
    private var remark = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so station events are received even while
        // the view is being rebuilt.
        EventBus.getDefault().register(this)
        dynamicOrderBuyPresenter = DynamicOrderBuyPresenter()
        dynamicOrderBuyPresenter.bindView(this)
        ticketPresenter = FlowScheduleLineTicketPresenter()
        ticketPresenter.bindView(this)
        dataDictionaryPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenters are unbound before the fragment is gone, so late results are not delivered to
        // a destroyed view.
        dataDictionaryPresenter.unBindView()
        dynamicOrderBuyPresenter.unBindView()
        ticketPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate =
            inflater?.inflate(R.layout.custom_fragment_dynamic_bus_ticket, container, false)
        // The privacy flags are set before the MapView is looked up and created, because the map
        // SDK expects consent to be recorded first.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        // Assumes the inflater is present; the map view's onCreate must run here so that onResume,
        // onPause and onDestroyView below can forward the lifecycle to it.
        mapView = inflate!!.findViewById(R.id.mapView)
        mapView.onCreate(savedInstanceState)
        return inflate
    }

    override fun initChildView() {
        super.initChildView()
        // The loading status stays up until a requestLineStation callback calls
        // showPageContentStatus.
        showPageLoadingStatus()
        setUiStatusListener(this)
        remark = requireArguments().getString("remark", "1")
        // The reply arrives in onDataDictionarySuccess, independently of the task loading started
        // below.
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("YDDV"))//获取弹窗文字信息

        (requireContext() as Activity).findViewById<Toolbar>(R.id.toolbar).title = "买票上车"
        val aMap = mapView.map
        aMap.uiSettings.isZoomControlsEnabled = false// 不显示地图缩放按钮
        aMap.uiSettings.isTiltGesturesEnabled = false// 地图不显示倾斜效果
        // 地图指南针
        aMap.uiSettings.isCompassEnabled = true
        // 比例尺控件
        aMap.uiSettings.isScaleControlsEnabled = true
        aMap.uiSettings.isGestureScaleByMapCenter = true // 以地图的中心点进行缩放

        //定位图标的样式
        val myLocationStyle = MyLocationStyle()
        //定位一次，且将视角移动到地图中心点
        myLocationStyle.myLocationType(1)
        //自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        //设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))

        //显示定位蓝点
        aMap.isMyLocationEnabled = true
        aMap.setMyLocationStyle(myLocationStyle)
        // Starts the chain task setting, then line, then stations; the buy button is wired only at
        // the end of that chain.
        requestTask()
        mapView.map.setOnMapLoadedListener {
            val uiSettings = mapView.map.uiSettings
            // Moves the map logo up by 24 dp, converted to pixels for the current screen density.
            uiSettings.setLogoBottomMargin(dp2px(requireContext(), 24f).toInt())
        }
    }

    /**
     * Also re-run from onUiStatusListener, so a retry restarts the whole load from the plate
     * number; a missing plate becomes an empty string.
     */
    private fun requestTask() {
        val busPlateNumber = requireArguments().getString("busPlateNumber", "")
        tv_car_number.text = "当前车牌号：${busPlateNumber}"
        getTaskSetting(busPlateNumber)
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
        // The map is destroyed before super.onDestroyView so that it is released while its view
        // still exists.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun initListener() {
        super.initListener()
        tv_agreement.setOnClickListener {
            // The agreement page opens only when the line has an agreement path, which getFullPath
            // expands into the URL handed to WebViewFragment.
            if (lineDetails.ticketAgreement.isNotEmpty()) {
                val pathInfo = getFullPath(lineDetails.ticketAgreement)
                val bundle = Bundle()
                bundle.putString("url", pathInfo)
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(requireContext(), WebViewFragment::class.java.name, "购票协议", bundle)
            }
        }
        ll_no_auth_passenger.setOnClickListener {
            // Lets the rider change adult and child counts, which triggers a new price.
            showBottomSheetDialog()
        }
    }

    /**
     * Installed only after the station list has loaded; hasTask selects the remark value and
     * whether a fare code must be entered before ordering.
     */
    private fun setBuyTicketBtnClickListener(hasTask: Boolean) {
        tv_Buy_tickets.setOnClickListener {
            // This field shows the drop-off station name set by polygonStationChoseEvent, so an
            // empty field means no destination has been picked yet.
            val stationStart = ed_departure_time.text.toString().trim()
            if (stationStart.isEmpty()) {
                showLongToast("请选择下车站点")
                return@setOnClickListener
            }
            if (cb_agreement.isChecked.not()) {
                showLongToast("请阅读并同意购票协议")
                return@setOnClickListener
            }
            // The price is ready only when a ticket is stored and flexibilityCalculatePrice has
            // filled the total; both are cleared whenever a new destination is picked.
            if (shiftTicketInfo == null || tv_money_sum.text.toString().isEmpty()) {
                showLongToast("正在获取票价，请稍候")
                return@setOnClickListener
            }
            if (UserLoginCache.isLogin()) {
                val passengerArray = getPassengerArray()
                if (hasTask) {
                    remark = "3"
                    // With a task, ordering waits for the code dialog and runs only when a
                    // non-empty code is entered.
                    this.showCodeDialog { code: String ->
                        order(passengerArray, code)
                    }
                } else {
                    remark = "2"
                    order(passengerArray, "")
                }
            } else {
                showLongToast("请先登录")
                UserLoginCache.openLogin(context)
            }
        }
    }

    /**
     * Adults come first, then children built with type "2"; for example 2 adults and 1 child with
     * child tickets enabled give 3 entries, while with child tickets disabled the child count is
     * ignored and 2 entries are returned.
     */
    private fun getPassengerArray(): ArrayList<PassengerInfo> {
        val passengerArray: ArrayList<PassengerInfo> =
            buildNotRealNamePassengerArray(numberOfAdults)
        if (showChildrenOrNot && this.numberOfChildTickets > 0) {
            passengerArray.addAll(
                buildNotRealNamePassengerArray(
                    this.numberOfChildTickets,
                    "2"
                )
            )
        }
        return passengerArray
    }

    private fun order(passengerArray: ArrayList<PassengerInfo>, code: String) {
        // The live seat count is checked right before ordering. Only enough seats for every rider go
        // on to buyTicket. upStation must already be set.
        getDepartureSeatSurplus(
            downStation.stationUuid,
            lineDetails.lineType ?: "",
            taskSetting?.shiftUuid ?: "",
            upStation!!.stationUuid,
        ) {
            // For example, a surplus of "3" with 3 riders goes ahead, while "2" with 3 riders
            // shows the no-seats toast.
            if (it.toIntSafely() >= passengerArray.size) {
                buyTicket(passengerArray, code)
            } else {
                showLongToast("已无空座位")
            }
        }
    }

    /**
     * Builds the order from the boarding and drop-off stations, the stored ticket and the
     * displayed total. The arguments are positional, so their order must match OrderBuyRequest's
     * constructor, with empty strings in the unfilled slots. The server reply comes back through
     * dynamicOrderBuySuccess.
     */
    private fun buyTicket(
        passengerArray: ArrayList<PassengerInfo>,
        code: String
    ) {
        val departurePoint: String = upStation!!.stationName!!
        val departurePointStationUuid = upStation!!.stationUuid
        val departurePointLatitude = upStation!!.lat
        val departurePointLongitude = upStation!!.lng
        val terminalPoint = downStation.stationName!!
        val terminalPointStationUuid = downStation.stationUuid
        val terminalPointLatitude = downStation.lat
        val terminalPointLongitude = downStation.lng
        val lineUuid = lineDetails.lineUuid
        val departureTime = departureTime
        val ticketId = shiftTicketInfo?.ticketId ?: ""
        // The total text is set without a currency sign in flexibilityCalculatePrice, so it can be
        // sent as the amount.
        val money = tv_money_sum.text.toString()
        // The payment expiry is the same value as the departure time.
        val payExpireTime = departureTime
        val upStationTag = upStation!!.tag ?: ""
        val downStationTag = downStation.tag ?: ""
        val payWay = "1"
        dynamicOrderBuyPresenter.dynamicOrderBuy(
            OrderBuyRequest(
                departureTime,
                "",
                terminalPoint,
                terminalPointStationUuid,
                "",
                "",
                money,
                lineUuid,
                passengerArray,
                remark,
                ticketId,
                departurePoint,
                departurePointStationUuid,
                payExpireTime,
                payWay,
                upStationTag,
                downStationTag,
                departurePointLatitude,
                departurePointLongitude,
                terminalPointLatitude,
                terminalPointLongitude,
                taskSetting?.shiftUuid ?: "",
                code,
                taskSetting?.shiftTaskUuid ?: "",
                "1",
            )
        )
    }

    /**
     * 获取实时余票
     */
    private fun getDepartureSeatSurplus(
        downStationUuid: String,
        lineType: String,
        shiftUuid: String,
        upStationUuid: String,
        onSuccess: (data: String) -> Unit
    ) {
        // Runs in the fragment's lifecycleScope, so the request is cancelled with the fragment;
        // onSuccess is passed through unchanged to departureSeatSurplusRequest.
        lifecycleScope.launch(Dispatchers.Main) {
            departureSeatSurplusRequest(
                downStationUuid,
                lineType,
                shiftUuid,
                upStationUuid,
                this@DynamicBusTicketFragment,
                onSuccess
            )
        }
    }

    /**
     * 底部抽屉
     */
    private fun showBottomSheetDialog() {
        // The sheet starts from the current counts and is limited by the line's single-order
        // maximum.
        val bottomSheetDialog = PassengerChoseBottomSheetDialog.newInstance(
            lineDetails.allowSingleMaxNum,
            showChildrenOrNot,
            numberOfAdults,
            numberOfChildTickets
        )
        bottomSheetDialog.setOnAffirmClick { adults, childs ->
            this.numberOfAdults = adults
            this.numberOfChildTickets = childs
            // setPriceInfo returns at once while no ticket is stored, so changing counts before a
            // destination is picked only updates the text.
            setPriceInfo()
            updateTvRiderText(adults, childs)
        }
        bottomSheetDialog.show(
            requireActivity().supportFragmentManager, "MyBottomSheetDialog"
        )
    }

    /**
     * A dialog alternative to the bottom sheet that also receives the seat-based maximum and the
     * dictionary child description. Exceptions while building or showing it are only printed.
     */
    private fun showPassengerChooseDialog() {
        try {
            val dialogView = PassengerChoseDialogView(
                requireContext(),
                this.numberOfAdults,
                this.numberOfChildTickets,
                this.showChildrenOrNot,
                this.flexiableChildPassagerDes,
                this.maxNumberOfPeople
            )

            // Not cancelable, so it closes only through its own close or confirm buttons.
            val dialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .setCancelable(false) // 设置点击对话框外部不会关闭
                .create()

            // 设置关闭按钮点击事件
            dialogView.setOnCloseClick {
                dialog.dismiss()
            }

            // 设置确定按钮点击事件
            dialogView.setOnAffirmClick { adults, childs ->
                this.numberOfAdults = adults
                this.numberOfChildTickets = childs
                updateTvRiderText(adults, childs)
                dialog.dismiss()
                setPriceInfo()
            }
            // 显示对话框
            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For example, (2, 1) shows "成人x2 儿童x1" when child tickets are enabled and "成人x2" when they
     * are not.
     */
    fun updateTvRiderText(adults: Int, childs: Int) {
        if (showChildrenOrNot) {
            tv_rider.text = "成人x${adults} 儿童x${childs}"
        } else {
            tv_rider.text = "成人x${adults}"
        }
    }

    /**
     * 弹出补票码输入框
     */
    private fun showCodeDialog(codeNum: (code: String) -> Unit) {
        val editText = EditText(requireContext())
        AlertDialog.Builder(requireContext())
            .setTitle("请向司机询问补票码并填写")
            .setView(editText)
            .setPositiveButton("购票") { dialog, _ ->
                val trim = editText.text.toString().trim()
                if (trim.isNotEmpty()) {
                    codeNum.invoke(trim)
                    dialog.dismiss()
                } else {
                    showLongToast("补票码不能为空!")
                    dialog.dismiss()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Looks up tickets between the boarding and drop-off stations, from today up to the line's
     * allowSearchMaxDays later. Lines with ridingMode "1" identify stations by their tag instead
     * of stationUuid, and both tags must be present. The result arrives in onLineTicketSuccess.
     */
    private fun getTicket() {
        val departureStationUuid: String
        val terminusStationUuid: String
        if (lineDetails.ridingMode == "1") {
            departureStationUuid = upStation!!.tag!!
            terminusStationUuid = downStation.tag!!
        } else {
            departureStationUuid = upStation!!.stationUuid
            terminusStationUuid = downStation.stationUuid
        }
        val lineUuid: String = lineDetails.lineUuid
        val departureTime: String = getTimeToString(format = dateFormatDate)
        val terminusTime: String = getNewData(lineDetails.allowSearchMaxDays)
        ticketPresenter.getLineTicket(
            FlowScheduleLineTicketRequest(
                lineUuid,
                "1",
                departureStationUuid,
                terminusStationUuid,
                departureTime,
                terminusTime
            )
        )
    }

    /**
     * Prices are requested only after a ticket is known, so count changes made earlier do not
     * start a request.
     */
    private fun setPriceInfo() {
        if (shiftTicketInfo == null) return

        if (lineDetails.isNeedRealName() == 1) {
            passengerList.size
        }

        flexibilityCalculatePrice()
    }

    /**
     * 计算价格
     */
    private fun flexibilityCalculatePrice() {
        val dialog =
            AlertDialog.Builder(requireContext()).setMessage("请稍等...").setCancelable(false).create()
        dialog.show()
        val departureTime: String = departureTime
        val downStationUuid: String = downStation.stationUuid
        val upOrDown: String = requireArguments().getString("upLineOrDown", "1")
        val lineUuid: String = lineDetails.lineUuid
        val passengerArray: ArrayList<PassengerInfo> = getPassengerArray()
        val departureStationUuid: String = upStation!!.stationUuid
        val request = FlexibilityCalculatePriceRequest(
            "1",
            departureTime,
            departureTime,
            downStationUuid,
            upOrDown,
            lineUuid,
            passengerArray,
            departureStationUuid
        )
        lifecycleScope.launch(Dispatchers.Main) {
            val result = safeRequest { flexibilityPriceRequest(request) }
            // The wait dialog is cancelled before the result is checked, so it closes on success
            // and on failure alike.
            dialog.cancel()
            if (result.isSuccessful) {
                // Any missing price field leaves only the currency sign, for example "￥"; the
                // total field gets the bare real price that buyTicket later sends.
                tv_price.text =
                    "￥${(result.data as FlexibilityCalculatePrice?)?.totalPrice ?: ""}"
                tv_preferential_price.text =
                    "-￥${(result.data as FlexibilityCalculatePrice?)?.discountPrice ?: ""}"
                tv_price2.text =
                    "￥${(result.data as FlexibilityCalculatePrice?)?.realPrice ?: ""}"
                tv_money_sum.text =
                    "${(result.data as FlexibilityCalculatePrice?)?.realPrice ?: ""}"
                updateTvRiderText(numberOfAdults, numberOfChildTickets)
            } else {
                showLongToast(result.message)
            }
        }
    }

    /**
     * 购票成功
     */
    override fun dynamicOrderBuySuccess(data: ResultBean<OrderByResponse>) {
        if (data.code == 0) {
            val bundle = arguments
            if (bundle == null) {
                showLongToast("信息错误")
                return
            }
            bundle.putString("orderUuid", data.data.orderId)
            bundle.putString("openType", "1")
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(
                    requireContext(),
                    OrderDetailManagerFragment::class.java.name,
                    "详情",
                    bundle
                )
            }
            // Runs even when the double-click guard skips opening the detail page.
            this.finishThis()
        } else {
            showLongToast(data.message)
        }
    }

    /**
     * 获取车票信息返回
     */
    override fun onLineTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>) {
        // Any non-zero code leaves the previous ticket as it was and only shows a toast.
        if (data.code == 0) {
            // Only the first returned ticket is used. An empty list leaves no ticket, so no price
            // is computed.
            shiftTicketInfo = data.data.firstOrNull()
            setPriceInfo()
        } else {
            showLongToast("暂时无法获取到车票")
        }
    }

    /**
     * 获取任务设置
     */
    private fun getTaskSetting(busPlateNumber: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val result = safeRequest { taskSettingRequest(busPlateNumber) }
            if (result.code == 0) {
                this@DynamicBusTicketFragment.taskSetting = result.data as TaskSetting?
                if (taskSetting?.shiftTaskUuid.isNullOrEmpty()) {//没有任务
                    departureTime = getTimeToString(format = dateFormatDateAndMinute)
                    // Needs a lineUuid in the task setting and at least one line in the reply; in
                    // this branch the line must have enableSpecialBus "1" for the purchase flow to
                    // continue.
                    requestCalLines(taskSetting?.lineUuid!!) { list, report ->
                        lineDetails = list.first()
                        if (lineDetails.enableSpecialBus == "1") {
                            if (lineDetails.enableChildTicket == "1") {
                                showChildrenOrNot = true
                            }
                            // Without a task, the boarding station is the nearest one and the buy
                            // button needs no code.
                            requestLineStation { list, msg ->
                                showPageContentStatus()
                                selectStation(list)
                                tv_Buy_tickets.isEnabled = true
                                setBuyTicketBtnClickListener(false)
                            }
                        } else {
                            showAlertDialog(
                                "提示", "当前车辆未运营", "确定" to { _: Int ->
                                    finishThis()
                                }
                            )
                        }
                    }

                } else {//有任务的情况
                    // Seats left are lineMaxPassengers minus taskPassengers; for example 40 and 38
                    // leave 2, while 40 and 40 leave 0, which closes the page as full.
                    val lineMax = taskSetting?.lineMaxPassengers?.toIntSafely()
                    val tasking = taskSetting?.taskPassengers?.toIntSafely()
                    val residue = lineMax!! - tasking!!
                    if (residue <= 0) {
                        tv_Buy_tickets.isEnabled = false
                        showAlertDialog(
                            null, "当前车辆人数已满", "确定" to { _: Int ->
                                finishThis()
                            }
                        )
                        return@launch
                    }
                    requestCalLines(taskSetting?.lineUuid!!) { list, report ->
                        lineDetails = list.first()
                        // For example, a single-order maximum of 5 with 2 seats left allows 2
                        // riders; a result of 0 or less disables buying.
                        maxNumberOfPeople =
                            Math.min(lineDetails.allowSingleMaxNum, residue)
                        if (maxNumberOfPeople <= 0) {
                            tv_Buy_tickets.isEnabled = false
                            showAlertDialog(
                                null, "暂无车票", "确定" to { _: Int ->
                                    finishThis()
                                }
                            )
                            // Returns from the callback only; the enclosing coroutine has no
                            // further steps after it.
                            return@requestCalLines
                        }
                        // Joins today's date in dateFormatDate and the shift time with a space; a
                        // missing shift time leaves a trailing space.
                        departureTime = "${getTimeToString(format = dateFormatDate)} ${
                            (result.data as TaskSetting?)?.shiftTime ?: ""
                        }"
                        if (lineDetails.enableChildTicket == "1") {
                            showChildrenOrNot = true
                        }
                        requestLineStation { list, msg ->
                            showPageContentStatus()
                            updateTvRiderText(numberOfAdults, numberOfChildTickets)
                            // With a task, the boarding and destination choices come from the
                            // task's upcoming stops.
                            getLineStation(list, msg)
                            tv_Buy_tickets.isEnabled = true
                            setBuyTicketBtnClickListener(true)
                        }
                    }
                }
            } else {
                showLongToast(result.message)
                finishThis()
            }
        }
    }

    /**
     * Failures and errors both show the message and close the page; on success the list and report
     * are passed to onSuccess as the result builder.
     */
    private suspend fun requestCalLines(
        lineUuid: String,
        onSuccess: (list: List<DynamicCarLinesResponse>, report: String) -> Unit
    ) {
        safeRequest(
            block = { calLinesRequest(lineUuid) },
            onFailed = {
                showLongToast(it)
                finishThis()
            },
            onError = {
                showLongToast(it)
                finishThis()
            },
            resultBuilder = onSuccess
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun polygonStationChoseEvent(event: DynamicMapStationChoseEvent) {
        ed_departure_time.text = event.station.stationName
        downStation = event.station
        shiftTicketInfo = null
        tv_money_sum.text = ""
        val choseStationMarkerOverly = ChoseStationMarkerOverlay(mapView)
        choseStationMarkerOverly.setStation(upStation!!, event.station)
        getTicket()
    }

    /**
     * 无任务时：以距当前定位最近的站点作为上车站点，再选择目的站点
     */
    private fun selectStation(stations: List<Station>) {
        // Without a location fix there is no boarding station, so the page closes.
        if (!UserLocationCache.isLocationSuccess()) {
            showLongToast("定位失败")
            finishThis()
            return
        }
        val list = stations.toMutableList()
        //查找用户当前定位的最近站点
        val locationLatLng = UserLocationCache.getLocationLatLng()
        var minDistance = Float.MAX_VALUE
        var closestStation: Station? = null

        // Picks the station with the smallest straight-line distance in metres from the user; on a
        // tie the earlier station wins because the comparison is strict.
        for (station in list) {
            val distance = AMapUtils.calculateLineDistance(
                locationLatLng,
                LatLng(station.lat.toDoubleSafely(), station.lng.toDoubleSafely())
            )
            if (distance < minDistance) {
                minDistance = distance
                closestStation = station
            }
        }
        upStation = closestStation
        if (closestStation != null) {
            // The boarding station is removed so it cannot also be offered as the destination.
            list.remove(closestStation)
        }
        ed_departure_time.setOnClickListener {
            val bundle = Bundle()
            val lineUuid = taskSetting?.lineUuid ?: ""
            bundle.putString("object", lineUuid)
            bundle.putString("object2", Gson().toJson(list))
            // The candidate list is sent as JSON together with the line id and mode 3 to the
            // marker picker, whose choice comes back as a DynamicMapStationChoseEvent.
            bundle.putInt("arg1", 3)
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(
                requireContext(),
                DynamicStationMarkerFragment::class.java.name,
                "请选择目的站点",
                bundle
            )
        }
    }

    /**
     * 有任务时：按任务的后续站点确定上车站点及可选的下车站点
     */
    private fun getLineStation(stations: List<Station>, msg: String) {
        val list = stations.toMutableList()
        val taskSetting = this.taskSetting!!

        val afterStationList = taskSetting.afterStationList
        val firstStation = afterStationList.first()
        val currentStation =
            list.firstOrNull { station -> station.stationUuid == firstStation.preStationUuid }
        upStation = currentStation

        val lastStation = afterStationList.last()
        // This local value is the station of the last upcoming stop and hides the field inside
        // this method; the click listener reads this.upStation, which is the boarding station.
        val upStation =
            list.firstOrNull { station -> station.stationUuid == lastStation.preStationUuid }
        val afterFirstStationList = afterStationList.toMutableList()
        afterFirstStationList.removeAt(0)

        if (currentStation != null) list.remove(currentStation)
        // Destinations are the line stations, other than the boarding one, that match one of the
        // later task stops.
        val afterStopStationList = list.filter { station ->
            afterFirstStationList.any { it.preStationUuid == station.stationUuid }
        }

        // The remaining line stations, which are not part of the task's later stops, are
        // candidates for the radius extension below.
        val upStationList = list.filter { station ->
            afterFirstStationList.none { it.preStationUuid == station.stationUuid }
        }

        //本站以外的其他站点
        val upStationListCopy = mutableListOf<Station>()
        upStationListCopy.addAll(afterStopStationList)

        //上下客区间小于车辆可营运里程  添加游标站点
        if (taskSetting.lineDistance.toDoubleSafely() +
            taskSetting.ticketExtRadius.toDoubleSafely() < taskSetting.lineMaxDistance.toDoubleSafely()
        ) {
            val stationLatLng = LatLng(
                upStation?.lat.orEmpty().toDoubleSafely(),
                upStation?.lng.orEmpty().toDoubleSafely()
            )
            // Distances are in metres, so ticketExtRadius is compared as metres around the last
            // upcoming stop's station.
            upStationList.forEach { station ->
                if (AMapUtils.calculateLineDistance(
                        stationLatLng,
                        LatLng(station.lat.toDoubleSafely(), station.lng.toDoubleSafely())
                    ) < taskSetting.ticketExtRadius.toDoubleSafely()
                ) {
                    upStationListCopy.add(station)
                }
            }
        }

        ed_departure_time.setOnClickListener {
            val bundle = Bundle()
            // The picker gets the allowed stations as JSON and the boarding station id; its choice
            // comes back through polygonStationChoseEvent.
            bundle.putString("object2", Gson().toJson(upStationListCopy))
            bundle.putString("lineUuid", this.taskSetting?.lineUuid ?: "")
            bundle.putInt("upOrDown", 1)
            bundle.putString("runningMode", "3")
            bundle.putString("upStationUuid", this.upStation?.stationUuid ?: "")
            bundle.putString("upLineOrDown", "0")
            bundle.putString("directionType", lineDetails.directionType)
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(
                requireContext(),
                SelectStationFragment::class.java.name,
                "请选择乘车站点",
                bundle
            )
        }
    }

    /**
     * 请求线路的站点信息
     */
    private fun requestLineStation(callback: (list: List<Station>, msg: String) -> Unit) {
        // Passes the callback and this fragment to requestLineStationRequest inside the fragment's
        // lifecycleScope.
        lifecycleScope.launch(Dispatchers.Main) {
            requestLineStationRequest(callback, this@DynamicBusTicketFragment)
        }
    }

    /**
     * 字典信息返回值
     */
    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code == 0) {
            // When no entry matches, the child description stays an empty string.
            val info = data.data.firstOrNull { it.value == "flexiableChildPassagerDes" }
            if (info != null) {
                flexiableChildPassagerDes = info.remark
            }
        }
    }

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

    /**
     * Left empty, so failures reported through this hook produce no message on this page.
     */
    override fun onFail(presenter: Any?, msg: String?) {}

    override fun onUiStatusListener(uiStatus: Int) {
        when (uiStatus) {
            // Statuses 3 and 4 restart the whole load from the plate number; all other statuses
            // are ignored.
            3, 4 -> {
                requestTask()
            }
        }
    }

    companion object {
        /**
         * The bundle is expected to carry busPlateNumber and may carry remark and upLineOrDown,
         * which are read later with defaults.
         */
        fun getNewInstance(bundle: Bundle): DynamicBusTicketFragment {
            val busTicketFragment = DynamicBusTicketFragment()
            busTicketFragment.arguments = bundle
            return busTicketFragment
        }
    }

}
