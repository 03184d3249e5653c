/*
 * Lets a rider book seats on a flexible dynamic line between a boarding station and an alighting
 * station, which arrive as JSON in the arguments, and shows both on an AMap view joined by an arc.
 * Setup runs as a chain: requestShifts loads today's remaining shifts, its success callback
 * configures the map and asks ticketPresenter for tickets, and onLineTicketSuccess picks today's
 * ticket, prices it and enables the buy button. The chosen shift lives in ed_departure_time.tag
 * and is read back through getDepartureTime, while the rider counts live in numberOfAdults and
 * numberOfChildTickets. Buying checks the agreement box, seat availability and login, may swap a
 * station for a suggested nearby one, then posts the order and opens the order detail page.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.ArcOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.ConnectionAreaOrderCanBuy
import com.vellarex.customize.bus.http.bean.ConnectionAreaOrderCanBuyRequest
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
import com.vellarex.customize.bus.http.bean.ShiftsListRequest
import com.vellarex.customize.bus.http.bean.ShiftsListResponse
import com.vellarex.customize.bus.http.bean.ShiftsTime
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.custom.dynamic.DynamicOrderBuyPresenter
import com.vellarex.customize.bus.http.presenter.custom.line.FlowScheduleLineTicketPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.dateFormatDate
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.mToKm
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.base.model.weidget.customBottomSheetDialog
import com.vellarex.ibd.base.model.weidget.navigation.NavigationPopupWindow
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.databinding.CustomSelectTimeDialogBinding
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.MapDialogFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean.buildNotRealNamePassengerArray
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.ChoseStationMarkerOverlay
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.PassengerChoseDialogView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.SwitchUpAndDown
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2.PassengerChoseBottomSheetDialog
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.google.gson.Gson

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

import kotlinx.android.synthetic.main.custom_fragment_dynamic_passenger_v3.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.threeten.bp.LocalTime

/**
 * Binds itself as the view of three presenters in onCreate and unbinds in onDestroy; their results
 * come back through the override methods at the end of the class.
 */
class DynamicPassengerChoseV3Fragment: BaseFragment(),
    DynamicOrderBuyPresenter.DynamicOrderBuyCallback,
    FlowScheduleLineTicketPresenter.FlowScheduleLineTicketCallback,
    DataDictionaryPresenter.DataDictionaryCallback{


    private lateinit var mapView: MapView
    /**
     * Parsed from the arguments in initChildView; getDepartureSeatSurplus may replace it with a
     * suggested nearby station, and every request built after that uses the replacement.
     */
    private lateinit var upStation: Station
    private lateinit var downStation: Station
    private lateinit var lineDetails: DynamicCarLinesResponse
    private lateinit var ticketPresenter: FlowScheduleLineTicketPresenter
    private lateinit var dynamicOrderBuyPresenter: DynamicOrderBuyPresenter
    /**
     * Holds the tickets for the searched date range and is replaced in full on each successful
     * ticket response; getChoseSellTicket searches it by date.
     */
    private val lineTicketList = ArrayList<ShiftTicketInfo>()
    private val passengerList = ArrayList<PassengerInfoResponse>()
    /**
     * Becomes true only in the shift-success callback, when the line's enableChildTicket is "1";
     * it gates child pricing, child passenger entries and the child count in the rider text.
     */
    private var showChildrenOrNot: Boolean = false     //儿童票不可售，儿童信息不需要填写
    private val dataDictionaryPresenter by lazy { DataDictionaryPresenter() }
    private val shiftArray = ArrayList<ShiftsListResponse>()
    /**
     * Stays null until shifts load, so setPriceInfo does nothing before then; after that it holds
     * today's date in dateFormatDate form and is matched against ShiftTicketInfo.date.
     */
    private var choseDay: String? = null
    /**
     * Today's ticket as found by setPriceInfo; after a ticket response the buy button is enabled
     * only when this is non-null.
     */
    private var choseTicket: ShiftTicketInfo? = null
    /**
     * Filled from the dictionary entry whose value is flexiableChildPassagerDes.
     */
    private var flexiableChildPassagerDes:String = ""
    private var whetherTheProtocolIsSelected: Boolean = false

    private var allowSingleMaxNum: Int = 0

    /**
     * Presenters are bound before the view exists, so the requests started in initChildView have a
     * view to report back to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dynamicOrderBuyPresenter = DynamicOrderBuyPresenter()
        dynamicOrderBuyPresenter.bindView(this)
        ticketPresenter = FlowScheduleLineTicketPresenter()
        ticketPresenter.bindView(this)
        dataDictionaryPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dynamicOrderBuyPresenter.unBindView()
        ticketPresenter.unBindView()
        dataDictionaryPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater?.inflate(R.layout.custom_fragment_dynamic_passenger_v3, container, false)
        // These AMap privacy consent calls come before mapView.onCreate, which initializes the
        // map.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        mapView = root!!.findViewById(R.id.mapView)
        // MapView needs each host lifecycle event forwarded to it; onResume, onPause and
        // onDestroyView below pass on the rest.
        mapView.onCreate(savedInstanceState)
        return root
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
        // The map is destroyed together with the view, not the fragment, because initRootView
        // creates a new MapView each time the view is rebuilt.
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun initChildView() {
        super.initChildView()
        val gson = Gson()
        // Two dictionary requests; both answers land in onDataDictionarySuccess, which picks
        // entries by value no matter which request they came from.
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("PCBSAM"))
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("YDDV"))

        // The line, the boarding station and the alighting station each arrive as a JSON string in
        // the arguments.
        lineDetails = gson.fromJson(arguments?.getString("LineBaseInfo"), DynamicCarLinesResponse::class.java)
        upStation = gson.fromJson(requireArguments().getString("upStation"), Station::class.java)
        downStation = gson.fromJson(requireArguments().getString("downStation"), Station::class.java)

        tv_up_station.text = upStation.stationName
        tv_down_station.text = downStation.stationName

        val shiftTime = requireArguments().getString("shiftTime","")
        val currentDate = getTimeToString(System.currentTimeMillis(), dateFormatDate)

        // Placeholder text built from the shiftTime argument; requestShifts overwrites it with the
        // shift it actually selects.
        ed_departure_time.text = "$currentDate $shiftTime"

        // calculateLineDistance gives the straight-line distance in meters between the two
        // stations, so the mileage shown is an estimate and not a route length.
        val allMile = AMapUtils.calculateLineDistance(
            LatLng(upStation.lat.toDoubleSafely(), upStation.lng.toDoubleSafely()),
            LatLng(downStation.lat.toDoubleSafely(), downStation.lng.toDoubleSafely())
        )

        tv_mileage.text = "预估全程${mToKm(allMile.toInt().toString())}"

        // All map setup and the ticket request wait for the shift list. The error callback is
        // empty, so when today has no remaining shift the map stays unconfigured and no tickets
        // are loaded.
        requestShifts(lineDetails.lineUuid, { }, {

            if (lineDetails.enableChildTicket == "1") showChildrenOrNot = true
            val aMap = mapView.map

            aMap.uiSettings.apply {
                isZoomControlsEnabled = false
                isTiltGesturesEnabled = false
                isCompassEnabled = true
                isScaleControlsEnabled = true
                // 默认 false 即双指放大缩小中心会随着手势的位置而移动，设置成 true 则为中心固定不动
                isGestureScaleByMapCenter = true
            }

            val myLocationStyle = MyLocationStyle()
            myLocationStyle.myLocationType(6)
            // A transparent stroke and fill hide the accuracy circle around the location dot.
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
            aMap.isMyLocationEnabled = true
            aMap.myLocationStyle = myLocationStyle

            val chaseStationOverlay = ChoseStationMarkerOverlay(mapView, true)
            chaseStationOverlay.setStation(upStation, downStation)

            // The arc and the camera fit run only once the map has loaded, so the bounds update
            // applies to a laid-out map; the 120 dp padding keeps both stations away from the
            // edges.
            mapView.map.setOnMapLoadedListener {
                mapView.map.uiSettings.setLogoBottomMargin(
                    ((requireContext().dp2px(24F)).toInt()))
                // Example: stations 8 km apart get an arc that bulges 2 km to the side; see
                // drawRadian.
                drawRadian(
                    LatLng(upStation.lat.toDoubleSafely(), upStation.lng.toDoubleSafely()),
                    LatLng(
                        downStation.lat.toDoubleSafely(), downStation.lng.toDoubleSafely()
                    )
                )
                val builder = LatLngBounds.Builder()
                builder.include(
                    LatLng(
                        upStation.lat.toDoubleSafely(),
                        upStation.lng.toDoubleSafely()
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
                        requireContext().dp2px(120f).toInt()
                    )
                )
            }

            // Only the boarding-station marker opens navigation, from the cached user location to
            // that station. Returning true consumes every marker click, including the clicks that
            // do nothing.
            mapView.map.setOnMarkerClickListener { marker ->
                val station = marker?.`object` as? Station
                if (station != null && station.stationUuid == upStation.stationUuid) {
                    val currentLocation = UserLocationCache.getLocationLatLng()

                    NavigationPopupWindow(
                        requireContext(),
                        doubleArrayOf(currentLocation.latitude, currentLocation.longitude),
                        doubleArrayOf(
                            upStation.lat.toDoubleSafely(),
                            upStation.lng.toDoubleSafely()
                        ),
                        "2"
                    )
                        .show()
                }
                true
            }

            // Setting choseDay here lets setPriceInfo run once the tickets arrive.
            choseDay = getTimeToString(System.currentTimeMillis(), dateFormatDate)
            // Searches from today up to getNewData(allowSearchMaxDays). When ridingMode is "1" the
            // stations are identified by tag, which must then be non-null or the !! throws.
            ticketPresenter.getLineTicket(
                FlowScheduleLineTicketRequest(
                    lineUuid = lineDetails.lineUuid,
                    searchType = "1",
                    riderStation = if(lineDetails.ridingMode == "1") upStation.tag!! else upStation.stationUuid,
                    getOffStation = if(lineDetails.ridingMode == "1") downStation.tag!! else downStation.stationUuid,
                    departureDate = getTimeToString(System.currentTimeMillis(), dateFormatDate),
                    endDate = getNewData(lineDetails.allowSearchMaxDays)
                )
            )

        })
    }

    override fun initListener() {
        super.initListener()
        // Opens the agreement page only when the line has an agreement path, and ignores fast
        // repeated taps.
        tv_agreement.setOnClickListener {
            if(lineDetails.ticketAgreement.isNotEmpty()){
                val path = getFullPath(lineDetails.ticketAgreement)
                val bundle = Bundle()
                bundle.putString("url", path)
                val context = requireContext()
                if (!BtnClickUtils.isFastDoubleClick())
                    openFragment(context, WebViewFragment::class.java.name, "购票协议", bundle)
            }
        }

        ll_no_auth_passenger.setOnClickListener {
            showBottomSheetDialog()
        }

        // 购票
        tv_Buy_tickets.setOnClickListener {
            // The checks run in order: departure text, then the agreement box, then a seat query;
            // the login check and the confirmation dialog run only after that query succeeds.
            if (ed_departure_time.text.toString().trim().isEmpty()) {
                showLongToast("请选择时间")
                return@setOnClickListener
            }

            if (!cb_agreement.isChecked) {
                showLongToast("请阅读并同意购票协议")
                return@setOnClickListener
            }

            // A failed query shows its message as a toast. Every later step runs inside the
            // success callback, which may come after a station has been swapped.
            getDepartureSeatSurplus(onError = { showLongToast(it) }) {


                if (!UserLoginCache.isLogin()) {
                    showLongToast("请先登录")
                    UserLoginCache.openLogin(context)
                    return@getDepartureSeatSurplus
                }

                // The line's lineContext is shown as the purchase notes. The order is posted only
                // on confirm, and its result arrives in dynamicOrderBuySuccess.
                showAlertDialog("购票说明",lineDetails.lineContext,
                    "确认" to {
                        // ticketPrice is the displayed total from calculateTicketPrice.
                        // choseTicket!! relies on the button being enabled only after a ticket was
                        // found. Both time fields combine today's date with the selected shift's
                        // time.
                        dynamicOrderBuyPresenter.dynamicOrderBuy(
                            OrderBuyRequest(
                                riderBoardStation = upStation.stationName, // 上车点
                                riderBoardStationId = upStation.stationUuid,
                                riderBoardLat = upStation.lat,
                                riderBoardLng = upStation.lng,
                                getOffStation = downStation.stationName, //下车点
                                getOffStationId = downStation.stationUuid,
                                getOffLat = downStation.lat,
                                getOffLng = downStation.lng,
                                ticketPrice = tv_money_sum.text.toString(),
                                ticketId = choseTicket!!.ticketId,
                                orderTicketKind = "1",
                                ticketAgreement = "",
                                departureTime = "${getTimeToString(System.currentTimeMillis(), dateFormatDate)} ${getDepartureTime()?.shiftTime}",
                                requires = "1",
                                ticketNo = "",
                                source = "1",
                                extensionType = "1",
                                riderBoardStationTag = upStation.tag?:"",
                                getOffStationTag = downStation.tag?:"",
                                realMileage = "",
                                riderInfo = getPassengerArray(),
                                shiftDate = "${getTimeToString(System.currentTimeMillis(), dateFormatDate)} ${getDepartureTime()?.shiftTime}",
                                lineUuid = lineDetails.lineUuid,
                            )
                        )
                    }
                )
            }

        }
    }

    /**
     * Adult entries come from buildNotRealNamePassengerArray(numberOfAdults). Child entries, built
     * with "2", are added only when child tickets are enabled and the child count is positive.
     */
    private fun getPassengerArray():ArrayList<PassengerInfo>{
        val tempArray = buildNotRealNamePassengerArray(numberOfAdults)
        if(showChildrenOrNot && numberOfChildTickets > 0){
            tempArray.addAll(buildNotRealNamePassengerArray(numberOfChildTickets, "2"))
        }
        return tempArray
    }

    /**
     * Asks the server whether the selected shift can be ridden between the two stations; shiftUuid
     * falls back to "" when no shift is stored.
     */
    private fun getDepartureSeatSurplus(onError: (String) -> Unit, onSuccess: () -> Unit) {
        val request = ConnectionAreaOrderCanBuyRequest(
            lineUuid = lineDetails.lineUuid,
            shiftUuid = getDepartureTime()?.shiftId ?: "",
            upStation = upStation.stationUuid,
            downStation = downStation.stationUuid
        )

        // Runs in lifecycleScope, so the query is cancelled when the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch {
            val response = safeRequest { fetchSeatSurplus(request) }

            if(response.isSuccessful){
                val passenger = getPassengerArray()
                val canBuy = response.data as ConnectionAreaOrderCanBuy

                // The seat check counts the full passenger list, which includes children when they
                // are enabled. Example: ticketCount "3" with 2 adults and 2 children gives 4 > 3,
                // so the dialog reports a maximum of 3 seats and nothing is bought.
                val seat = canBuy.ticketCount.toIntSafely()
                if(seat == 0){
                    this@DynamicPassengerChoseV3Fragment.showAlertDialog("提示", "当前班次已无空座位, 请选择其他班次")
                    return@launch
                }else if(seat < passenger.size){
                    this@DynamicPassengerChoseV3Fragment.showAlertDialog("提示", "座位数不足, 当前最大选择${seat}个座位")
                    return@launch
                }

                // Status "0" goes straight on, "1" and "2" first propose a replacement station,
                // and any other status stops without a message.
                when (canBuy.status) {
                    "0" -> {
                        onSuccess.invoke()
                    }
                    "1" -> {
                        //弹框显示上车替代点
                        val station = upStation
                        val message1 = "当前上车站[${station.stationName}]不可用, 为您推荐最近的站点[${canBuy.nearStation.stationName}]"
                        val dialog = MapDialogFragment.getInstances(
                            message1, Gson().toJson(canBuy.nearStation)
                        )
                        dialog.show(requireActivity().supportFragmentManager, "MapDialogFragment")
                        // The listener waits for a "requestKey" result from MapDialogFragment.
                        // Only then is the station replaced and the purchase resumed; if no such
                        // result arrives, nothing further happens.
                        parentFragmentManager.setFragmentResultListener(
                            "requestKey",
                            viewLifecycleOwner
                        ) { requestKey, result ->
                            when (requestKey) {
                                "requestKey" -> {
                                    // Replacing upStation changes the boarding station in the
                                    // order request that onSuccess builds next.
                                    upStation = canBuy.nearStation
                                    onSuccess.invoke()
                                }
                            }
                        }
                    }
                    "2" -> {
                        //弹框显示下车替代点
                        val station1 = downStation
                        val message1 =
                            "当前下车站[${station1.stationName}]不可用, 为您推荐最近的站点[${canBuy.nearStation.stationName}]"
                        val dialog1 = MapDialogFragment.getInstances(
                            message1,
                            Gson().toJson(canBuy.nearStation)
                        )
                        dialog1.show(
                            requireActivity().supportFragmentManager, "MapDialogFragment"
                        )
                        parentFragmentManager.setFragmentResultListener(
                            "requestKey",
                            viewLifecycleOwner
                        ) { key, _ ->
                            when (key) {
                                "requestKey" -> {
                                    // Same as above, but for the alighting station.
                                    downStation = canBuy.nearStation
                                    onSuccess.invoke()
                                }
                            }
                        }
                    }
                }
            } else {
                onError.invoke(response.message)
            }
        }
    }

    /**
     * Loads shifts from today up to the search limit, but uses only the first entry of the list,
     * and only when that entry is for today. Its times are filtered by the lead time, one shift is
     * selected and stored in ed_departure_time.tag, and onSuccess runs. Every other outcome shows
     * the no-shift text, sets the tag to "" and calls onError.
     */
    private fun requestShifts(lineUuid: String,onError: () -> Unit,onSuccess: () -> Unit){
        // The loading state is cleared after every branch below.
        showPageLoadingStatus()
        lifecycleScope.launch(Dispatchers.Main) {

            val currentDate = getTimeToString(System.currentTimeMillis(), dateFormatDate)

            val request = ShiftsListRequest("1", lineUuid, currentDate, getNewData(lineDetails.allowSearchMaxDays))
            val response = safeRequest { fetchShifts(request) }

            if (response.isSuccessful) {
                val hitherto = (response.data as List<ShiftsListResponse>?) ?: emptyList()
                if(hitherto.isNotEmpty()){
                    val headFirst = hitherto.first()
                    // A first entry for a later day is ignored, since the order always uses
                    // today's date.
                    if(headFirst.shiftDate == getTimeToString(System.currentTimeMillis(), dateFormatDate)){

                        // preShiftCreateTime is read as a lead time in minutes, with 0 as the
                        // default passed to toIntSafely.
                        val shiftsTimeList = headFirst.shiftTimeList

                        //过滤掉过了的班次时间
                        val newShiftTime = filterTimes(shiftsTimeList, lineDetails.preShiftCreateTime.toIntSafely(0).toLong())

                        if(newShiftTime.isNotEmpty()){
                            // Prefers the shift whose id matches the shiftTimeUuid argument;
                            // otherwise takes the earliest remaining one.
                            val chosen = newShiftTime.firstOrNull { it.shiftId == requireArguments().getString("shiftTimeUuid") } ?: newShiftTime.first()
                            ed_departure_time.text = "预约班次：$currentDate ${chosen.shiftTime}"
                            ed_departure_time.tag = chosen
                            // Picking another shift updates the tag and posts SwitchUpAndDown(1,
                            // shiftId) on the default EventBus.
                            ed_departure_time.setOnClickListener {
                                showSelectTimeDialog(newShiftTime){
                                    ed_departure_time.text = "预约班次：$currentDate ${it.shiftTime}"
                                    ed_departure_time.tag = it
                                    EventBus.getDefault().post(SwitchUpAndDown(1,it.shiftId))
                                }
                            }
                            // Stays disabled until onLineTicketSuccess finds a ticket.
                            tv_Buy_tickets.isEnabled = false
                            onSuccess.invoke()
                        }else{
                            ed_departure_time.text = "暂无发车班次"
                            ed_departure_time.tag = ""
                            tv_Buy_tickets.isEnabled = false
                            onError.invoke()
                        }

                    }else{
                        ed_departure_time.text = "暂无发车班次"
                        ed_departure_time.tag = ""
                        tv_Buy_tickets.isEnabled = false
                        onError.invoke()
                    }
                }else{
                    ed_departure_time.text = "暂无发车班次"
                    ed_departure_time.tag = ""
                    tv_Buy_tickets.isEnabled = false
                    onError.invoke()
                }

            }else{
                ed_departure_time.text = "暂无发车班次"
                ed_departure_time.tag = ""
                tv_Buy_tickets.isEnabled = false
                onError.invoke()
            }

            showPageContentStatus()

        }
    }

    /**
     * These rider counts feed pricing, the seat check and the order, and the passenger dialogs are
     * what change them.
     */
    internal var numberOfAdults = 1  //默认一个成人
    internal var numberOfChildTickets = 0   //默认没有儿童票
    /**
     * Caps the choice at the line's allowSingleMaxNum; confirming stores the new counts and
     * reprices.
     */
    private fun showBottomSheetDialog() {
        val bottomSheetDialog = PassengerChoseBottomSheetDialog.newInstance(
            maxCount = lineDetails.allowSingleMaxNum,
            showChild = showChildrenOrNot,
            adultCount = numberOfAdults,
            childCount = numberOfChildTickets
        )

        // 设置回调
        bottomSheetDialog.setOnAffirmClick { adult, child ->
            numberOfAdults = adult
            numberOfChildTickets = child
            setPriceInfo()
        }

        bottomSheetDialog.show(requireActivity().supportFragmentManager, "MyBottomSheetDialog")
    }

    private fun showPassengerChooseDialog(){
        try {
            val customLayout = PassengerChoseDialogView(
                requireContext(),
                numberOfAdults,
                numberOfChildTickets,
                showChildrenOrNot,
                flexiableChildPassagerDes,
                allowSingleMaxNum
            )

            val dialog = AlertDialog.Builder(requireContext())
                .setView(customLayout)
                .setCancelable(false)
                .create()

            customLayout.setOnCloseClick {
                dialog.dismiss()
            }

            customLayout.setOnAffirmClick {adult,child ->
                numberOfAdults = adult
                numberOfChildTickets = child
                dialog.dismiss()
                setPriceInfo()
            }

            dialog.show()
        }catch (e :Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the counts as parameters instead of reading the fields; the child count is shown only
     * when child tickets are enabled.
     */
    internal fun updateTvRiderText(numberOfAdults: Int, numberOfChildTickets: Int){
        if (showChildrenOrNot) {
            tv_rider.text = "成人x${numberOfAdults} 儿童x${numberOfChildTickets}"
        } else {
            tv_rider.text = "成人x${numberOfAdults}"
        }
    }

    /**
     * Looks up today's ticket and shows its total and the rider text; an exception during pricing
     * shows a toast instead. The flexible price request runs even when no ticket matches.
     */
    private fun setPriceInfo(){

        // Returns early before shifts load, while choseDay is still null.
        if(choseDay == null) return
        choseTicket = getChoseSellTicket()
        choseTicket?.let {
            try {
                tv_money_sum.text = calculateTicketPrice(it)
                updateTvRiderText(numberOfAdults, numberOfChildTickets)
            }catch (e: Exception){ showLongToast("计算票价时发生错误") }
        }
        flexibilityCalculatePrice()
    }

    /**
     * Shows a non-cancellable "please wait" dialog and hands it to requestFlexibilityCalculatePrice
     * together with the same today-plus-shift time used for the order.
     */
    private fun flexibilityCalculatePrice(){
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage("请稍等...")
            .setCancelable(false)
            .create()

        dialog.show()
        // Both time arguments are today plus the selected shift's time, with an empty time part
        // when no shift is stored; upLineOrDown defaults to "1".
        val flexibilityCalculatePriceRequest = FlexibilityCalculatePriceRequest(
            "1",
            "${getTimeToString(System.currentTimeMillis(), dateFormatDate)} ${getDepartureTime()?.shiftTime?:""}",
            "${getTimeToString(System.currentTimeMillis(), dateFormatDate)} ${getDepartureTime()?.shiftTime?:""}",
            downStation.stationUuid,
            requireArguments().getString("upLineOrDown","1"),
            lineDetails.lineUuid,
            getPassengerArray(),
            upStation.stationUuid
        )


        lifecycleScope.launch(Dispatchers.Main) {
            requestFlexibilityCalculatePrice(
                dialog,
                this@DynamicPassengerChoseV3Fragment,
                flexibilityCalculatePriceRequest
            )
        }

    }

    /**
     * Amounts are in hundredths. Adults pay discountPrice each and, when enabled, children pay
     * half; the sum is then divided by 100 to two places with HALF_UP. Example: discountPrice 1500
     * with 2 adults and 1 child gives 3000 + 750.0 = 3750, shown as "37.50". A discountPrice of 0
     * gives "0.00".
     */
    private fun calculateTicketPrice(item: ShiftTicketInfo) :String{
        val passengerNumberTotal = calculatePassengerNumber()
        val bdFullPrice = BigDecimal(item.discountPrice)
        val multiply = bdFullPrice.multiply(BigDecimal(passengerNumberTotal))

        // Computed as a Double, so halving an odd price keeps the half unit, for example 1501 / 2
        // = 750.5, before BigDecimal takes it.
        val childTicketTotalPrice =
            if (showChildrenOrNot) {
                //如果有儿童票的话 儿童票金额是平均票价的一半
                item.discountPrice.toDouble() / 2 * numberOfChildTickets
            }else 0.0

        val jiesuanYingshouMoney =
            if(item.discountPrice != 0)
                multiply.add(BigDecimal(childTicketTotalPrice)).divide(BigDecimal(100),2,RoundingMode.HALF_UP).toPlainString()
            else "0.00"


        return jiesuanYingshouMoney
    }

    private fun calculatePassengerNumber():Int{
        // Real-name lines count the filled-in passengers when there are any; otherwise the adult
        // count is used, because children are priced separately.
        return if(lineDetails.isNeedRealName == 1 && passengerList.isNotEmpty()) passengerList.size
        else numberOfAdults
    }

    /**
     * Lists the given shifts in a NumberPicker by their time strings. requestShifts calls it only
     * with a non-empty list, so maxValue is at least 0.
     */
    private fun showSelectTimeDialog(
        shiftArray: List<ShiftsTime>,
        ok: (ShiftsTime) -> Unit
    ) {
        val dialog = customBottomSheetDialog(requireContext(), false)
        val binding = CustomSelectTimeDialogBinding.inflate(LayoutInflater.from(requireContext()))

        binding.btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        // 提取时间字符串数组用于选择器
        val timeStrings = shiftArray.map { it.shiftTime }.toTypedArray()
        // The first entry stays selected when the stored shift's time is not in the list.
        binding.numberPicker.apply {
            minValue = 0
            maxValue = timeStrings.size - 1
            displayedValues = timeStrings
            value = 0 // 默认选中第一个
        }

        // 如果有当前选中的时间，设置为默认值
        getDepartureTime()?.let { currentTime ->
            val index = timeStrings.indexOf(currentTime.shiftTime)
            if (index >= 0) {
                binding.numberPicker.value = index
            }
        }

        binding.btnOk.setOnClickListener {
            try {
                val selectedTimeString = timeStrings[binding.numberPicker.value]

                // 找到对应的完整对象
                val selectedTime = shiftArray.find { it.shiftTime == selectedTimeString }

                // Matching is by time string, so when two shifts share a time the first of them is
                // returned.
                if (selectedTime != null) {
                    dialog.dismiss()
                    ok(selectedTime)
                } else {
                    showLongToast("未找到对应的时间")
                    dialog.dismiss()
                }
            } catch (e: Exception) {
                showLongToast("发生异常，请重试")
                dialog.dismiss()
            }
        }

        dialog.setContentView(binding.root)
        dialog.show()
    }

    /**
     * Returns null when the tag holds the "" set on failure, or holds nothing.
     */
    private fun getDepartureTime():ShiftsTime?{
       return ed_departure_time.tag as? ShiftsTime
    }

    /**
     * Keeps the shifts that depart strictly after now plus the lead time. Example: at 08:10 with a
     * 30-minute lead the threshold is 08:40, so 08:40 is dropped and 08:45 is kept. LocalTime
     * wraps at midnight, so at 23:50 the threshold becomes 00:20. Each shiftTime must parse as an
     * ISO local time such as 08:45, or LocalTime.parse throws.
     */
    private fun filterTimes(
        items: List<ShiftsTime>,
        minutesToAdd: Long
    ): List<ShiftsTime> {
        val currentTime = LocalTime.now()
        val thresholdTime = if (minutesToAdd >= 0) {
            currentTime.plusMinutes(minutesToAdd)
        } else {
            currentTime.minusMinutes(minutesToAdd)
        }

        return items.filter { shiftsTime ->
            val itemTime = LocalTime.parse(shiftsTime.shiftTime)

            if (minutesToAdd >= 0) {
                // 正值：保留晚于 (当前时间 + 偏移时间) 的
                itemTime.isAfter(thresholdTime)
            } else {
                // 负值：保留早于 (当前时间 - 偏移时间) 的
                itemTime.isBefore(thresholdTime)
            }
        }
    }

    /**
     * Draws a three-point arc through a control point pushed sideways from the midpoint, at right
     * angles to the direction of travel.
     */
    private fun drawRadian(startPoint: LatLng, endPoint: LatLng) {
        val arcOptions = ArcOptions()

        // 计算中点
        val midLat = (startPoint.latitude + endPoint.latitude) / 2
        // The midpoint is a plain average of the coordinates, not a great-circle midpoint.
        val midLng = (startPoint.longitude + endPoint.longitude) / 2

        // 计算方向向量
        val bearing: Double =
            calculateBearing(
                startPoint.latitude, startPoint.longitude,
                endPoint.latitude, endPoint.longitude
            )

        // 调整偏移方向（垂直方向）
        val offsetBearing = (bearing + 90) % 360 // 顺时针旋转90度

        // 计算距离
        val distance = AMapUtils.calculateLineDistance(startPoint, endPoint)

        // 动态计算偏移比例
        val minOffset = 200.0 // 最小偏移量，单位：米
        // The bulge is a quarter of the station distance, but any quarter under 1000 m becomes a
        // fixed 200 m. Example: stations 2000 m apart give 500 m, which is replaced by 200 m; 8000
        // m apart give 2000 m. The offset bearing is the travel bearing turned 90 degrees
        // clockwise, modulo 360.
        val offsetFactor = 0.25 // 调整因子，可以根据需求微调

        // 计算实际偏移距离
        var offsetDistance = distance * offsetFactor

        // 偏移距离不足1000米时使用最小偏移量
        offsetDistance = if (offsetDistance < 1000.0) minOffset else offsetDistance

        // 计算偏移点
        val offsetPoint2 = calculateOffsetCoordinates(
            midLat, midLng, offsetBearing, offsetDistance / 1000
        ) // 转换为千米

        // calculateOffsetCoordinates works in kilometers, which is why the offset is divided by
        // 1000 above.
        val middlePoint = LatLng(offsetPoint2.first, offsetPoint2.second)

        // 添加点到圆弧选项中
        arcOptions.point(startPoint, middlePoint, endPoint)


        // 设置圆弧路径的宽度
        arcOptions.strokeWidth(requireContext().dp2px(6f).toFloat())
        // 设置圆弧路径是否可见
        arcOptions.visible(true)

        // 设置圆弧路径颜色
        arcOptions.strokeColor(
            requireContext().getResources().getColor(R.color.colorPrimary)
        )

        mapView.map.addArc(arcOptions)
    }

    /**
     * Returns the initial great-circle bearing from point 1 to point 2, in degrees clockwise from
     * north.
     */
    private fun calculateBearing(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double
    ): Double {
        val lat1Rad: Double = Math.toRadians(lat1)
        val lat2Rad: Double = Math.toRadians(lat2)
        val deltaLon: Double = Math.toRadians(lon2 - lon1)

        val y: Double = cos(lat2Rad) * sin(deltaLon)
        val x: Double = cos(lat1Rad) * sin(lat2Rad) - sin(lat1Rad) * cos(lat2Rad) * cos(deltaLon)
        // atan2 gives an angle from -180 to 180 degrees, and the +360 with modulo below maps it
        // into 0 up to under 360. Example: two equator points with the second further east give x
        // = 0 and y = sin(deltaLon), so 90 degrees.
        val bearingRad: Double = atan2(y, x)

        // 将方位角从弧度转换为角度
        val bearingDeg: Double = Math.toDegrees(bearingRad)
        return (bearingDeg + 360) % 360
    }

    /**
     * Returns the destination reached from lat/lon after travelling distance kilometers along
     * bearing, on a sphere of radius 6371 km.
     */
    private fun calculateOffsetCoordinates(
        lat: Double,
        lon: Double,
        bearing: Double,
        distance: Double
    ): Pair<Double, Double> {
        // Example: bearing 0 and about 111.19 km give an angular distance of 1 degree, so latitude
        // rises by 1 and longitude is unchanged.
        val earthRadius = 6371.0 // Earth's radius in kilometers

        // 将经纬度转换为弧度
        val latRad = Math.toRadians(lat)
        val lonRad = Math.toRadians(lon)

        // 计算目标点的新经纬度相关参数
        val angularDistance = distance / earthRadius

        // 计算目标点的纬度
        val targetLatRad = asin(
            sin(latRad) * cos(angularDistance) +
                    cos(latRad) * sin(angularDistance) * cos(Math.toRadians(bearing))
        )

        // 计算目标点的经度
        val targetLonRad = lonRad + atan2(
            sin(Math.toRadians(bearing)) * sin(angularDistance) * cos(latRad),
            cos(angularDistance) - sin(latRad) * sin(targetLatRad)
        )

        // 将经纬度转换回度数
        return Pair(
            Math.toDegrees(targetLatRad), Math.toDegrees(
                targetLonRad
            )
        )
    }

    /**
     * Returns the first ticket whose date equals choseDay, or null when none does.
     */
    private fun getChoseSellTicket():ShiftTicketInfo?{
        var hit = lineTicketList.firstOrNull() {
            it.date == choseDay
        }
        return hit
    }

    /**
     * Every presenter failure is only shown as a toast.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onRequestBegin(presenter: Any?) { }
    override fun onRequestFinish(presenter: Any?) { }

    /**
     * On code 0 the order id and openType "1" are added to this fragment's own arguments bundle,
     * which is then passed to the detail page. The page opens unless taps come too fast, and this
     * fragment closes either way. Other codes do nothing here.
     */
    override fun dynamicOrderBuySuccess(data: ResultBean<OrderByResponse>) {
        if(data.code == 0){
            val bundle = arguments ?: run {
                showLongToast("信息错误")
                return
            }
            bundle.putString("orderUuid",data.data.orderId)
            bundle.putString("openType", "1")

            val context = requireContext()
            if (!BtnClickUtils.isFastDoubleClick())
                openFragment(context, OrderDetailManagerFragment::class.java.name, "详情", bundle)
            finishThis()
        }
    }

    /**
     * A successful response replaces the ticket list and reprices. Any other code shows a dialog
     * whose confirm button closes the fragment.
     */
    override fun onLineTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>) {
        if (data.code == 0) {
            lineTicketList.clear()
            lineTicketList.addAll(data.data)
            setPriceInfo()
            tv_Buy_tickets.isEnabled = choseTicket != null
        } else {
            showAlertDialog(null,"暂无车票信息","确认" to { finishThis() })
        }
    }

    /**
     * Entries are found by value: "4" sets the agreement box, checked unless its remark is "0",
     * and the two named entries supply the child description and the description text. Missing
     * entries leave earlier values, and both dictionary requests pass through here.
     */
    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if(data.code == 0){
            val agreement = data.data.firstOrNull { it.value == "4" }
            if (agreement != null) {
                whetherTheProtocolIsSelected = (agreement.remark != "0")
                cb_agreement.isChecked =
                    whetherTheProtocolIsSelected
            }

            val tag1 = data.data.firstOrNull { it.value == "flexiableChildPassagerDes" }
            if (tag1 != null) {
                flexiableChildPassagerDes = tag1.remark
            }

            val desTag = data.data.firstOrNull { it.value == "FlexiblePoolDes" }
            if (desTag != null) {
                tv_desc.text = desTag.remark
            }
        }
    }

}
