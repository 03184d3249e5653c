/*
 * Runs a buy-a-ticket-on-board screen for the bus whose plate number arrives in the fragment
 * arguments, and shows the boarding and drop-off stations on a map. Loading is a chain:
 * getTaskSetting fetches the bus task, then the line details, then the line's stations, and
 * selectStation picks the boarding station nearest the user's last location. A chosen drop-off
 * station arrives later as a DynamicMapStationChoseEvent, which checks free seats and asks the
 * ticket presenter for tickets. The ticket reply prices the order and enables the buy button.
 * Buying checks seats again, sends an OrderBuyRequest and, on success, opens the order details and
 * closes this screen.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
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
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DynamicOrderBuyPresenter
import com.vellarex.customize.bus.http.presenter.custom.line.FlowScheduleLineTicketPresenter
import com.vellarex.ibd.base.domain.request.DynamicConnectionAreaStationRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.GpsUtils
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
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Three presenters report back through the implemented callback interfaces; they are bound in
 * onCreate and unbound in onDestroy. The delegated AndroidExtensionsImpl supplies the
 * findViewByIdCached lookups used for most view access here.
 */
@SuppressLint("SetTextI18n")
class DynamicBusTicketV3Fragment : BaseFragment(),
    DynamicOrderBuyPresenter.DynamicOrderBuyCallback,
    FlowScheduleLineTicketPresenter.FlowScheduleLineTicketCallback,
    DataDictionaryPresenter.DataDictionaryCallback,
    UiStatusListener,
    AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Read from the "busPlateNumber" argument in requestTask, shown in tv_car_number and used to
     * look up the task setting. It goes into the order only when no task is running.
     */
    private var busPlateNumber: String = ""
    /**
     * Set in getTaskSetting: true when the task setting has a non-empty shiftTaskUuid. It decides
     * the departure time format, whether buying asks for a code (remark "3") or not (remark "2"),
     * and whether plate and device number are blanked in the order.
     */
    private var whetherATaskIsBeingExecuted: Boolean = false

    /**
     * Turned on in getTaskSetting only when the line's enableChildTicket is "1". It gates the
     * child count in the rider text, the child entries in the passenger array and the child part
     * of the local price.
     */
    private var showChildrenOrNot: Boolean = false

    /**
     * Looked up in initRootView; its onCreate, onResume, onPause and onDestroy are forwarded from
     * the fragment's matching lifecycle methods.
     */
    private lateinit var mapView: MapView

    /**
     * The nearest boarding candidate picked by selectStation, or null when there is none. Later
     * steps read it with !!, so they assume it was found.
     */
    private var upStation: Station? = null
    /**
     * Assigned only in polygonStationChoseEvent. The passenger picker checks isInitialized before
     * opening, because the seat limit comes from the drop-off choice.
     */
    private lateinit var downStation: Station

    /**
     * Filled by getTaskSetting from taskSettingResponse; supplies shiftUuid, shiftTaskUuid,
     * busUuid and lineUuid for the later requests and the order.
     */
    private var taskSetting: TaskSetting? = null
    /**
     * The first line returned by requestCalLines; its lineUuid, lineType, ridingMode,
     * ticketAgreement and allowSearchMaxDays drive ticket lookup, seat checks and the agreement
     * link.
     */
    private lateinit var lineDetails: DynamicCarLinesResponse


    /**
     * 最大乘车人数
     */
    private var maxNumberOfPeople = 0

    /**
     * 成人票数
     */
    private var numberOfAdults = 1

    /**
     * 儿童票数
     */
    private var numberOfChildTickets = 0

    /**
     * 乘车人 * 真实姓名
     */
    private val passengerList = ArrayList<PassengerInfoResponse>()

    /**
     * The first ticket from the latest onLineTicketSuccess. It is reset to null whenever a new
     * drop-off station is chosen, and setPriceInfo does nothing while it is null.
     */
    private var shiftTicketInfo: ShiftTicketInfo? = null

    /**
     * Both presenters are created and bound in onCreate and unbound in onDestroy.
     */
    private lateinit var dynamicOrderBuyPresenter: DynamicOrderBuyPresenter
    private lateinit var ticketPresenter: FlowScheduleLineTicketPresenter

    /**
     * Set in getTaskSetting and sent as the pick and pre-departure time in both the price request
     * and the order.
     */
    private var departureTime: String = ""

    /**
     * Created lazily on first access, which is the bindView call in onCreate.
     */
    private val dataDictionaryPresenter: DataDictionaryPresenter by lazy { DataDictionaryPresenter() }

    /**
     * 下单备注类型，随购票请求提交
     */
  private var remark: String = "1"

    /**
     * Filled from the data dictionary reply and handed to PassengerChoseDialogView as its child
     * description text.
     */
    private var flexiableChildPassagerDes: String = ""

    /**
     * Paired with onDestroy: the EventBus registration and the three presenter bindings made here
     * are undone there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)


        dynamicOrderBuyPresenter = DynamicOrderBuyPresenter()
        dynamicOrderBuyPresenter.bindView(this)
        ticketPresenter = FlowScheduleLineTicketPresenter()
        ticketPresenter.bindView(this)

        dataDictionaryPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dataDictionaryPresenter.unBindView()
        dynamicOrderBuyPresenter.unBindView()
        ticketPresenter.unBindView()

        EventBus.getDefault().unregister(this)
    }

    /**
     * The two MapsInitializer privacy calls run before the MapView is looked up, and
     * mapView.onCreate receives the saved state so the map view can restore itself.
     */
    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View? =
            inflater?.inflate(R.layout.custom_fragment_dynamic_bus_ticket_v3, container, false)

        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)

        mapView = rootView!!.findViewById(R.id.mapView)
        mapView.onCreate(savedInstanceState)

        return rootView
    }

    companion object {
        /**
         * Callers put "busPlateNumber", "remark" and "upLineOrDown" into this bundle; the same
         * bundle is later reused for the order details screen.
         */
        fun getNewInstance(bundle: Bundle): DynamicBusTicketV3Fragment {
            val fragment = DynamicBusTicketV3Fragment()

            fragment.arguments = bundle

            return fragment
        }
    }

    override fun initChildView() {
        super.initChildView()

        // The loading status stays until the station list arrives and requestLineStation's
        // callback calls showPageContentStatus; the listener registered next reruns the load
        // chain.
        showPageLoadingStatus()
        setUiStatusListener(this)

        // Falls back to "1" when absent; the buy button later overwrites it with "2" or "3".
        remark = requireArguments().getString("remark", "1")

        // The reply arrives in onDataDictionarySuccess, independently of the task chain started
        // below.
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("YDDV"))


        (requireContext() as Activity).findViewById<Toolbar>(R.id.toolbar).title = "买票上车"

        // 缩放控件
        mapView.map.uiSettings.isZoomControlsEnabled = false
        //地图倾斜手势
        mapView.map.uiSettings.isTiltGesturesEnabled = false
        //地图指南针
        mapView.map.uiSettings.isCompassEnabled = true
        //比例尺
        mapView.map.uiSettings.isScaleControlsEnabled = true
        //手势事件地图中心
        mapView.map.uiSettings.isGestureScaleByMapCenter = true

        //定位
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(1) //设置定位蓝点的Style
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0)) // 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0)) // 设置圆形的填充颜色
        mapView.map.isMyLocationEnabled = true // 可触发定位并显示当前位置
        mapView.map.myLocationStyle = myLocationStyle

        // Starts the chain getTaskSetting, requestCalLines, requestLineStation, selectStation;
        // each step runs inside the previous step's success path.
        requestTask()

        // The logo margin is applied only once the map has finished loading.
        mapView.map.setOnMapLoadedListener {
            mapView.map.uiSettings.setLogoBottomMargin(requireContext().dp2px(24f).toInt())
        }
    }

    /**
     * Also called from onUiStatusListener, so a retry rereads the plate number and restarts the
     * whole chain from the task setting.
     */
    private fun requestTask() {
        busPlateNumber = requireArguments().getString("busPlateNumber", "")
        findViewByIdCached(this, R.id.tv_car_number, TextView::class.java).text =
            "当前车牌号：$busPlateNumber"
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
        // The map is destroyed before super.onDestroyView, while the view hierarchy still exists.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun initListener() {
        super.initListener()

        // Does nothing when the line has an empty ticketAgreement. The fast double-click check
        // runs after the bundle is built, so only the navigation is suppressed.
        findViewByIdCached(this, R.id.tv_agreement, TextView::class.java).setOnClickListener {
            if (lineDetails.ticketAgreement.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putString("url", lineDetails.ticketAgreement.getFullPath())
                val context = requireContext()
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(
                    context,
                    WebViewFragment::class.java.name,
                    "购票协议",
                    bundle
                )
            }
        }


        //没有用户认证
        findViewByIdCached(this, R.id.ll_no_auth_passenger, LinearLayout::class.java)
            .setOnClickListener {
                // Without a drop-off station there is no seat count yet, so maxNumberOfPeople
                // would not limit the picker.
                if (this::downStation.isInitialized) {
                    showBottomSheetDialog()
                } else {
                    showLongToast("请选择下车站点")
                }
            }
    }

    /**
     * Called on every successful ticket reply; each call replaces the earlier click listener.
     * Checks run in order: drop-off chosen, agreement accepted, user logged in.
     */
    private fun setBuyTicketBtnClickListener() {
        findViewByIdCached(this, R.id.tv_Buy_tickets, MaterialButton::class.java).setOnClickListener {

            // ed_departure_time holds the drop-off station name set by polygonStationChoseEvent,
            // so empty text means no drop-off station has been chosen.
            if (findViewByIdCached(this, R.id.ed_departure_time, TextView::class.java).text.toString().trim().isEmpty()) {
                showLongToast("请选择下车站点")
                return@setOnClickListener
            }

            if (!findViewByIdCached(this, R.id.cb_agreement, CheckBox::class.java).isChecked) {
                showLongToast("请阅读并同意购票协议")
                return@setOnClickListener
            }


            // When not logged in, the login screen opens and nothing is ordered; the user must tap
            // buy again afterwards.
            if (UserLoginCache.isLogin()) {
                val passengerArray = getPassengerArray()


                // While a task is running, the order waits for a code from showCodeDialog and is
                // sent with remark "3"; otherwise it goes out at once with remark "2" and an empty
                // code.
                if (whetherATaskIsBeingExecuted) {
                    showCodeDialog {
                        remark = "3"
                        order(passengerArray, it)
                    }
                } else {
                    remark = "2"
                    order(passengerArray, "")
                }
            } else {
                showLongToast("请先登录")
                UserLoginCache.openLogin(this@DynamicBusTicketV3Fragment.context)
            }
        }
    }

    /**
     * Rechecks free seats right before buying. Example: a surplus of "3" with 2 adults and 1 child
     * (children shown) gives 3 passengers, 3 >= 3, so the order is sent; a surplus of "2" shows
     * the no-seat toast.
     */
    private fun order(
        passengerArray: ArrayList<PassengerInfo>,
        replenishmentCode: String
    ) {
        getDepartureSeatSurplus(
            downStation.stationUuid,
            lineDetails.lineType ?: "",
            taskSetting?.shiftUuid ?: "",
            upStation!!.stationUuid
        ) {

            if (it.toIntSafely() >= passengerArray.size) {
                buyTicket(passengerArray, replenishmentCode)
            } else {
                showLongToast("已无空座位")
            }
        }
    }

    /**
     * The amount sent is the current text of tv_money_sum: setPriceInfo's local estimate, replaced
     * by the server's realPrice when flexibilityCalculatePrice succeeds.
     */
    private fun buyTicket(
        passengerArray: ArrayList<PassengerInfo>,
        replenishmentCode: String
    ) {
        // With a running task, plate number and device number go out empty; otherwise the argument
        // plate and the task's busUuid are sent.
        val busPlateNumber = if (whetherATaskIsBeingExecuted) "" else this.busPlateNumber
        val deviceNo = if (whetherATaskIsBeingExecuted) "" else taskSetting?.busUuid ?: ""

        // upStation and downStation names are forced with !!, and an empty ticketId is sent when
        // no ticket was loaded.
        dynamicOrderBuyPresenter.dynamicOrderBuy(
            OrderBuyRequest(
                departureTime,
                "",
                downStation.stationName!!,
                downStation.stationUuid,
                "",
                "",
                findViewByIdCached(
                    this,
                    R.id.tv_money_sum,
                    TextView::class.java
                ).text.toString(),
                lineDetails.lineUuid,
                passengerArray,
                remark,
                shiftTicketInfo?.ticketId ?: "",
                upStation!!.stationName!!,
                upStation!!.stationUuid,
                departureTime,
                "1",
                upStation!!.tag ?: "",
                downStation.tag ?: "",
                upStation!!.lat,
                upStation!!.lng,
                downStation.lat,
                downStation.lng,
                taskSetting?.shiftUuid ?: "",
                replenishmentCode,
                taskSetting?.shiftTaskUuid ?: "",
                "1",
                busPlateNumber,
                deviceNo,
            )
        )
    }

    /**
     * Builds one entry per adult, then one per child with type "2". Example: 2 adults and 1 child
     * gives 3 entries when children are shown, but only 2 when showChildrenOrNot is false,
     * whatever numberOfChildTickets holds.
     */
    private fun getPassengerArray(): ArrayList<PassengerInfo> {
        val passengerArray: ArrayList<PassengerInfo> =
            buildNotRealNamePassengerArray(numberOfAdults)

        if (showChildrenOrNot && numberOfChildTickets > 0) {
            passengerArray.addAll(
                buildNotRealNamePassengerArray(
                    numberOfChildTickets,
                    "2"
                )
            )
        }
        return passengerArray
    }

    /**
     * Asks the server for the discounted price of the current passengers and stations and shows it
     * in the offer block. A non-cancelable dialog blocks input until the reply comes.
     */
    private fun flexibilityCalculatePrice() {
        val loadingDialog = AlertDialog.Builder(requireContext())
            .setMessage("请稍等...")
            .setCancelable(false)
            .create()

        loadingDialog.show()

        // orderSource comes from the "upLineOrDown" argument, defaulting to "1"; the passenger
        // list is rebuilt from the current counts.
        val requestBody = FlexibilityCalculatePriceRequest(
            isUseDis = "1",
            offPickTime = departureTime,
            offPreDepartureTime = departureTime,
            offStationUuid = downStation.stationUuid,
            orderSource = requireArguments().getString("upLineOrDown", "1"),
            lineUuid = lineDetails.lineUuid,
            lineOrderBeans = getPassengerArray(),
            onStationUuid = upStation!!.stationUuid,
        )

        lifecycleScope.launch(Dispatchers.Main) {
            val flexibilityCalculatePrice = safeRequest {
                flexibilityCalculatePriceResponse(requestBody)
            }

            // The dialog is closed before the result is checked, so it goes away on success and on
            // failure alike.
            loadingDialog.cancel()

            if (flexibilityCalculatePrice.isSuccessful()) {
                findViewByIdCached(this@DynamicBusTicketV3Fragment, R.id.cl_offer_information, ConstraintLayout::class.java).visibility = View.VISIBLE
                findViewByIdCached(this@DynamicBusTicketV3Fragment, R.id.tv_price, TextView::class.java).text =
                    "￥${flexibilityCalculatePrice.data?.totalPrice ?: ""}"
                findViewByIdCached(this@DynamicBusTicketV3Fragment, R.id.tv_preferential_price, TextView::class.java).text =
                    "-￥${flexibilityCalculatePrice.data?.discountPrice ?: ""}"
                findViewByIdCached(this@DynamicBusTicketV3Fragment, R.id.tv_price2, TextView::class.java).text =
                    "￥${flexibilityCalculatePrice.data?.realPrice ?: ""}"
                // Replaces the local estimate from setPriceInfo with the server's realPrice, which
                // is the amount buyTicket later sends.
                findViewByIdCached(this@DynamicBusTicketV3Fragment, R.id.tv_money_sum, TextView::class.java).text =
                    flexibilityCalculatePrice.data?.realPrice ?: ""

                updateTvRiderText(numberOfAdults, numberOfChildTickets)

            } else {
                showLongToast(flexibilityCalculatePrice.message)
            }
        }
    }

    /**
     * 获取发车座位剩余
     */
    private fun getDepartureSeatSurplus(
        downStationUuid: String,
        lineType: String,
        shiftUuid: String,
        upStationUuid: String,
        onSuccess: (String) -> Unit
    ) {
        // Runs departureSeatSurplusAsync on the main dispatcher; onSuccess gets the free seat
        // count as a string, which callers parse with toIntSafely.
        lifecycleScope.launch(Dispatchers.Main) {
            departureSeatSurplusAsync(
                downStationUuid,
                lineType,
                shiftUuid,
                upStationUuid,
                onSuccess
            )
        }
    }

    /**
     * Opens the bottom sheet with the current counts and the seat surplus as the limit; confirming
     * stores both counts, reprices and refreshes the rider text.
     */
    @SuppressLint("SetTextI18n")
    private fun showBottomSheetDialog() {
        val passengerChoseDialog =
            PassengerChoseBottomSheetDialog.newInstance(
                maxNumber = maxNumberOfPeople,
                showChildrenOrNot = showChildrenOrNot,
                numberOfAdults = numberOfAdults,
                numberOfChildTickets = numberOfChildTickets,
            )

        passengerChoseDialog.setOnAffirmClick { number, number1 ->
            numberOfAdults = number
            numberOfChildTickets = number1
            // Before a ticket is loaded setPriceInfo returns at once, so only the stored counts
            // and the rider text change.
            setPriceInfo()
            updateTvRiderText(number, number1)
        }

        passengerChoseDialog.show(requireActivity().supportFragmentManager, "MyBottomSheetDialog")
    }

    private fun showPassengerChooseDialog() {
        try {
            val passengerChoseDialogView = PassengerChoseDialogView(
                mContext = requireContext(),
                showNumberOfAdults = numberOfAdults,
                showNumberOfChildren = numberOfChildTickets,
                showChildrenOrNot = showChildrenOrNot,
                flexiableChildPassagerDes,
                maxNumberOfPeople = maxNumberOfPeople
            )

            val dialog = AlertDialog.Builder(requireContext())
                .setView(passengerChoseDialogView)
                .setCancelable(false)
                .create()

            passengerChoseDialogView.setOnCloseClick {
                dialog.dismiss()
            }

            // Same update as the bottom sheet, but the dialog is dismissed before setPriceInfo,
            // which may open the price loading dialog.
            passengerChoseDialogView.setOnAffirmClick { number, number1 ->
                numberOfAdults = number
                numberOfChildTickets = number1
                updateTvRiderText(numberOfAdults, numberOfChildTickets)

                dialog.dismiss()

                setPriceInfo()
            }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTvRiderText(numberOfAdults: Int, numberOfChildTickets: Int) {
        if (showChildrenOrNot) {
            findViewByIdCached(
                this,
                R.id.tv_rider,
                TextView::class.java
            ).text =
                "成人x${numberOfAdults} 儿童x${numberOfChildTickets}"
        } else {
            findViewByIdCached(
                this,
                R.id.tv_rider,
                TextView::class.java
            ).text =
                "成人x${numberOfAdults}"
        }
    }

    /**
     * Shows a free-text input; codeNum is invoked only with a non-blank trimmed code.
     */
    private fun showCodeDialog(codeNum: (String) -> Unit) {
        val ed = EditText(requireContext())

        AlertDialog.Builder(requireContext())
            .setTitle("请向司机询问补票码并填写")
            .setView(ed)
            .setPositiveButton("购票") { di, _ ->

                val trim = ed.text.toString().trim()

                if (trim.isNotEmpty()) {
                    codeNum(trim)
                    di.dismiss()
                } else {
                    // A blank code closes the dialog without calling codeNum, so no order is sent.
                    showLongToast("补票码不能为空!")

                    di.dismiss()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Queries tickets from today up to getNewData(allowSearchMaxDays). The reply comes back in
     * onLineTicketSuccess.
     */
    private fun getTicket() {

        val getTicketDate: (String, String) -> Unit = { up, down ->
            ticketPresenter.getLineTicket(
                FlowScheduleLineTicketRequest(
                    lineUuid = lineDetails.lineUuid,
                    lineType = "1",
                    originStationUuid = up,
                    stationUuid = down,
                    startTime = getTimeToString(format = dateFormatDate),
                    endTime = getNewData(lineDetails.allowSearchMaxDays)
                )
            )
        }

        // For ridingMode "1" the station tags identify the stations and are forced with !!; any
        // other mode uses the station UUIDs.
        if (lineDetails.ridingMode == "1") {
            getTicketDate(upStation!!.tag!!, downStation.tag!!)
        } else {
            getTicketDate(upStation!!.stationUuid, downStation.stationUuid)
        }
    }

    /**
     * Computes a local total: discountPrice times adults, plus half of discountPrice per child
     * when children are shown, divided by 100 to two decimals rounded half up. Example: 1500 per
     * ticket, 2 adults, 1 child gives 3000 + 750 = 3750, shown as "37.50".
     */
    private fun setPriceInfo() {
        if (shiftTicketInfo == null) return

        // For real-name lines the adult part counts passengerList entries instead of
        // numberOfAdults.
        val i =
            if (lineDetails.isNeedRealName() == 1) passengerList.size else numberOfAdults

        val bigDecimal = BigDecimal(shiftTicketInfo!!.discountPrice).multiply(BigDecimal(i))
        val d = if (showChildrenOrNot)
            shiftTicketInfo!!.discountPrice.toDouble() / 2 * numberOfChildTickets
        else 0.0


        // A discountPrice of 0 shows "0.00" without any arithmetic.
        val payAmout =
            if (shiftTicketInfo!!.discountPrice != 0)
                bigDecimal.add(BigDecimal(d)).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
                    .toPlainString() else "0.00"

        findViewByIdCached(this, R.id.tv_money_sum, TextView::class.java).text = payAmout

        // Always followed by the server price request, whose realPrice overwrites the text just
        // set.
        flexibilityCalculatePrice()
    }

    /**
     * Only code 0 counts as success; any other code shows the server message and stays on this
     * screen.
     */
    override fun dynamicOrderBuySuccess(data: ResultBean<OrderByResponse>) {
        if (data.code == 0) {
            // Writes orderUuid and openType into this fragment's own arguments, so the details
            // screen also receives every key passed in here.
            val bundle =
                this.arguments ?: return showLongToast("信息错误")
            bundle.putString("orderUuid", data.data.orderId)
            bundle.putString("openType", "1")
            val context = requireContext()
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(
                    context,
                    OrderDetailManagerFragment::class.java.name,
                    "详情",
                    bundle
                )
            }

            // Closes this screen even when the double-click guard skipped opening the details.
            finishThis()

            return
        }

        showLongToast(data.message)
    }


    /**
     * Only the first ticket in the list is used; an empty list or a non-zero code leaves buying
     * disabled and shows a toast.
     */
    override fun onLineTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>) {
        if (data.code == 0 && data.data.isNotEmpty()) {
            shiftTicketInfo = data.data.first()

            setPriceInfo()
            updateTvRiderText(numberOfAdults, numberOfChildTickets)

            // Enabling the button and attaching its listener happen only here, so buying needs a
            // loaded ticket for the current drop-off station.
            findViewByIdCached(this, R.id.tv_Buy_tickets, MaterialButton::class.java).isEnabled =
                true

            setBuyTicketBtnClickListener()

            return
        }

        showLongToast("暂时无法获取到车票")
    }

    /**
     * Presenter failures and request start and finish events are ignored; errors surface only
     * through the success callbacks' codes.
     */
    override fun onFail(presenter: Any, msg: String) {
    }

    override fun onRequestBegin(presenter: Any) {
    }

    override fun onRequestFinish(presenter: Any) {
    }

    /**
     * Any non-zero code shows the message and closes the screen, because the rest of the chain
     * needs the task setting.
     */
    private fun getTaskSetting(busPlateNumber: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val repeatBodyResult = safeRequest {
                taskSettingResponse(busPlateNumber)
            }

            if (repeatBodyResult.code != 0) {
                showLongToast(repeatBodyResult.message)

                finishThis()

                return@launch
            }

            taskSetting = repeatBodyResult.data

            // A non-empty shiftTaskUuid marks a running task: the departure time becomes today's
            // date plus the task's shiftTime; otherwise it is the current time with minutes.
            if (!repeatBodyResult.data?.shiftTaskUuid.isNullOrEmpty()) {
                whetherATaskIsBeingExecuted = true
                departureTime =
                    getTimeToString(
                        format = dateFormatDate,
                    ) + " " + (repeatBodyResult.data?.shiftTime ?: "")

            } else {
                whetherATaskIsBeingExecuted = false
                departureTime = getTimeToString(format = dateFormatDateAndMinute)
            }

            // lineUuid is forced with !!; only the first returned line is used for everything
            // later.
            requestCalLines(lineUuid = repeatBodyResult.data?.lineUuid!!) { carLinesList, _ ->

                lineDetails = carLinesList.first()

                // showChildrenOrNot only ever switches on here; a line without child tickets
                // leaves its earlier value.
                if (lineDetails.enableChildTicket == "1") {
                    showChildrenOrNot = true
                }

                // The station list arrives here; the page switches from loading to content before
                // the boarding station is chosen.
                requestLineStation(lineDetails.lineUuid, taskSetting?.shiftUuid ?: "") { list, _ ->
                    showPageContentStatus()
                    selectStation(list)
                }
            }
        }
    }

    /**
     * Errors and failures both show the message and close the screen; onSuccess is called only
     * with a successful reply.
     */
    private suspend fun requestCalLines(
        lineUuid: String,
        onSuccess: (List<DynamicCarLinesResponse>, String) -> Unit
    ) {
        safeRequest(
            request = {
                calLinesRequest(lineUuid)
            },
            onError = {
                showLongToast(it)

                finishThis()
            },
            onFailure = {
                showLongToast(it)

                finishThis()
            },
            onSuccess = onSuccess
        )
    }

    /**
     * Runs on the main thread because it updates views and the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun polygonStationChoseEvent(event: DynamicMapStationChoseEvent) {
        findViewByIdCached(this, R.id.ed_departure_time, TextView::class.java).text =
            event.station.stationName
        downStation = event.station
        // The ticket of the earlier drop-off no longer applies; the next ticket reply enables buying.
        shiftTicketInfo = null
        findViewByIdCached(this, R.id.tv_Buy_tickets, MaterialButton::class.java).isEnabled = false

        // Draws markers for the boarding station and the chosen drop-off station on the map.
        ChoseStationMarkerOverlay(mapView)
            .setStation(upStation!!, event.station, true)

        val builder = LatLngBounds.Builder()
        builder.include(
            LatLng(
                upStation!!.lat.toDoubleSafely(),
                upStation!!.lng.toDoubleSafely()
            )
        )
        builder.include(
            LatLng(
                downStation.lat.toDoubleSafely(),
                downStation.lng.toDoubleSafely()
            )
        )
        mapView.map.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                builder.build(),
                requireContext().dp2px(100f).toInt()
            )
        )

        // The seat surplus for this pair becomes the passenger limit and decides whether tickets
        // are requested.
        getDepartureSeatSurplus(
            downStation.stationUuid,
            lineDetails.lineType ?: "",
            taskSetting?.shiftUuid ?: "",
            upStation!!.stationUuid
        ) {
            maxNumberOfPeople = it.toIntSafely()

            // With no free seats the only action is an alert whose button closes the screen.
            if (maxNumberOfPeople > 0) {
                getTicket()
            } else {
                showAlertDialog(
                    "提示",
                    "暂无空座",
                    "确定" to { _: Int ->
                        finishThis()
                    }
                )
            }

        }

    }

    /**
     * 获取附近站点
     */
    private fun getNearStation(upStations: List<Station>): Station? {
        // Returns null for an empty list; otherwise the candidate with the smallest distance to
        // the cached user location. With equal distances the earlier station wins, because the
        // comparison is strict.
        if (upStations.isEmpty()) return null

        //获取当前出发位置
        val locationLatLng = UserLocationCache.getLocationLatLng()
        var nearStation: Station? = null
        var distance: Double = Double.MAX_VALUE

        upStations.forEach {
            val distance1 = GpsUtils.getDistance(
                locationLatLng.latitude,
                locationLatLng.longitude,
                it.getLatLng().latitude,
                it.getLatLng().longitude
            )
            if (distance1 < distance) {
                nearStation = it
                distance = distance1
            }
        }

        return nearStation
    }

    private fun selectStation(stations: List<Station>) {
        // Without a successful location fix there is no nearest station to pick, so the screen
        // closes.
        if (!UserLocationCache.isLocationSuccess()) {
            showLongToast("定位失败")

            finishThis()

            return
        }
        // Stations with type "2" appear in both lists, so the same station can be a boarding and a
        // drop-off candidate.
        val upStations =
            stations.filter { it.stationType == "0" || it.stationType == "2" || it.stationType == "3" }
        val downStations =
            stations.filter { it.stationType == "1" || it.stationType == "2" || it.stationType == "4" }

        upStation = getNearStation(upStations)
        findViewByIdCached(this, R.id.ed_up_station, TextView::class.java).text =
            upStation?.stationName ?: ""

        // 目的站点候选中去掉已选的上车站点
        val downStationList = downStations.toMutableList()
        downStationList.remove(upStation)

        // Opens the map station picker with the line UUID, the drop-off candidates as JSON and
        // arg1 3.
        findViewByIdCached(this, R.id.ed_departure_time, TextView::class.java)
            .setOnClickListener {
                if (upStation == null) {
                    showLongToast("暂无上车站点")
                    return@setOnClickListener
                }
                val bundle =
                    Bundle().apply {
                        putString("object", taskSetting?.lineUuid ?: "")
                        putString("object2", Gson().toJson(downStationList))
                        putInt("arg1", 3)
                    }
                val context = requireContext()
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(
                    context,

                    DynamicStationMarkerFragment::class.java.name,
                    "请选择目的站点",
                    bundle,
                )
            }
    }

    /**
     * Derives stations from the task's afterStationList: the first entry's preStationUuid becomes
     * the boarding station and the last entry's locates the end station. afterStationList.first()
     * and last() need a non-empty list.
     */
    private fun getLineStation(stations: List<Station>, msg: String) {
        val shiftLineList = stations.toMutableList()
        val afterStationList = taskSetting!!.afterStationList

        val firstAfterStation = afterStationList.first()
        val up = shiftLineList.find { it.stationUuid == (firstAfterStation.preStationUuid) }
        upStation = up
        findViewByIdCached(this, R.id.ed_up_station, TextView::class.java).text =
            upStation?.stationName ?: ""

        val lastAfterStation = afterStationList.last()
        val down = shiftLineList.find { it.stationUuid == (lastAfterStation.preStationUuid) }

        // Dropping the first after-station leaves the remaining stops as on-route drop-off
        // candidates.
        val afterStationList1 = afterStationList.toMutableList()
        afterStationList1.removeAt(0)

        // The boarding station is removed before splitting, so it can't be offered as a drop-off.
        if (up != null) {
            shiftLineList.remove(up)
        }

        // Stations matching a remaining after-station are always offered; the rest are kept in
        // shiftLineList2 for the radius test below.
        val shiftLineList1 = shiftLineList.filter { line ->
            afterStationList1.any { it.preStationUuid == line.stationUuid }
        }

        val shiftLineList2 = shiftLineList.filter { line ->
            afterStationList1.none { it.preStationUuid == line.stationUuid }
        }

        val downStationData = ArrayList<Station>()
        downStationData.addAll(shiftLineList1)

        // 线路距离加购票扩展半径未超上限时，终点附近的站点也可作为下车站点
        if ((taskSetting!!.lineDistance.toDoubleSafely() + taskSetting!!.ticketExtRadius.toDoubleSafely()) < taskSetting!!.lineMaxDistance.toDoubleSafely()) {
            val station = LatLng(
                (down?.lat ?: "").toDoubleSafely(),
                (down?.lng ?: "").toDoubleSafely()
            )

            shiftLineList2.forEach { a ->
                val distance = AMapUtils.calculateLineDistance(
                    station,
                    LatLng(a.lat.toDoubleSafely(), a.lng.toDoubleSafely())
                )
                // calculateLineDistance returns meters, compared directly with ticketExtRadius.
                if (distance < taskSetting!!.ticketExtRadius.toDoubleSafely()) {
                    downStationData.add(a)
                }
            }
        }

        findViewByIdCached(
            this,
            R.id.ed_departure_time,
            TextView::class.java
        )
            .setOnClickListener {
                if (upStation == null) {
                    showLongToast("暂无上车站点")
                    return@setOnClickListener
                }
                // Passes the candidates as JSON plus the line, direction and boarding station to
                // SelectStationFragment.
                val bundle = Bundle().apply {
                    putString(
                        "object2",
                        Gson().toJson(downStationData)
                    )
                    putString(
                        "lineUuid",
                        taskSetting?.lineUuid ?: ""
                    )
                    putInt(
                        "upOrDown",
                        1
                    )
                    putString("runningMode", "3")
                    putString(
                        "upStationUuid",
                        upStation?.stationUuid ?: ""
                    )
                    putString("upLineOrDown", "0")
                    putString("dynamicLine", lineDetails.directionType)
                }

                val context = requireContext()
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(
                    context,
                    SelectStationFragment::class.java.name,
                    "请选择乘车站点",
                    bundle,
                )
            }
    }

    /**
     * systemUuid is "1" and shiftLineUuid is empty; the call runs on the main dispatcher and the
     * list reaches onSuccess.
     */
    private fun requestLineStation(
        lineUuid: String, shiftUuid: String,
        onSuccess: (List<Station>, String) -> Unit
    ) {
        val request = DynamicConnectionAreaStationRequest(
            systemUuid = "1",
            lineUuid = lineUuid,
            shiftLineUuid = "",
            shiftUuid = shiftUuid,
        )

        lifecycleScope.launch(Dispatchers.Main) {
            lineStationAsync(onSuccess, request)
        }
    }

    /**
     * A non-zero code keeps the earlier description; only the entry whose value is
     * "flexiableChildPassagerDes" is read.
     */
    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code != 0) return

        data.data.find { it.value == "flexiableChildPassagerDes" }?.let {
            flexiableChildPassagerDes = it.remark
        }
    }

    /**
     * Status values 3 and 4 restart the load chain through requestTask; other values are ignored.
     */
    override fun onUiStatusListener(uiStatus: Int) {
        when (uiStatus) {
            3,
            4 -> requestTask()
        }
    }
}
