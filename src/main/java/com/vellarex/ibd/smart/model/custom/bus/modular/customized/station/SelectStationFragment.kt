/*
 * Shows a bus line's stations on an AMap map, lets the rider pick a boarding and an alighting
 * station, and opens the ticket, sign-up or payment page that fits the line. Line data comes
 * either as JSON in the arguments or, when a bus plate number is passed, from a presenter
 * callback. Both paths end in refresh, which builds the map overlays and, 800 ms later, asks for
 * the stations of the current direction. The three presenters are bound in onCreate and unbound in
 * onDestroy, and the fragment is registered on EventBus for that same span. upCarStation,
 * downCarStation, lineDrivingDirection and current are shared by the pickers, the buy buttons and
 * the bundles passed onward.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.station

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.bean.LinePriceInfoRequest
import com.vellarex.customize.bus.http.bean.LinePriceInfoResponse
import com.vellarex.customize.bus.http.bean.PointLatLng
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ScanRequestTicket
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.line.LineBusPlateNumByLineInfoPresenter
import com.vellarex.customize.bus.http.presenter.custom.line.LinePriceInfoPresenter
import com.vellarex.customize.bus.http.presenter.custom.line.LineTracePointPresenter
import com.vellarex.ibd.base.domain.request.ShiftLineSellFirstDateReq
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.weidget.navigation.NavigationPopupWindow
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.CloseLineStationEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit.ApplyRecruitFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.BusLineStationPayFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.flow.FlowScheduleTicketFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.longterm.LongTermTicketFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.shiftday.OneTermTicketFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.shiftsection.ChangelessDateFragment
import com.vellarex.ibd.smart.model.custom.bus.util.getUpOrDownStationList
import com.google.gson.Gson
import kotlinx.android.synthetic.main.custombus_framgnet_select_shift.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the view for three presenters: trace points feed the route overlay, the plate lookup
 * supplies line data, and the price lookup drives the paid branch for lineClass "8" lines.
 */
class SelectStationFragment : BaseFragment(), LineTracePointPresenter.LineTracePointCallback,
    LineBusPlateNumByLineInfoPresenter.LineBusPlateNumByLineInfoCallback,
    LinePriceInfoPresenter.LinePriceInfoCallback {

    /**
     * Internal, like stationOverlay and current, so code in the same module outside this class can
     * reach it; it is bound in onCreate and unbound in onDestroy.
     */
    internal lateinit var lineTracePointPresenter: LineTracePointPresenter
    private lateinit var plateNumberByLineInfoPresenter: LineBusPlateNumByLineInfoPresenter
    /**
     * Assigned in initRootView, so the lifecycle forwards at the bottom assume the root view has
     * been built.
     */
    private lateinit var mapView: MapView
    /**
     * Latest position from the map's location listener; it stays null until the first fix, and
     * distance checks then fall back to the cached user location.
     */
    private var mLatLng: LatLng? = null
    private lateinit var mLinePriceInfoPresenter: LinePriceInfoPresenter
    /**
     * Created in refresh; resetMapRequest and showStationChose check isInitialized first and do
     * nothing before then.
     */
    internal lateinit var stationOverlay: StationOverlay
    private lateinit var lineOverlay: LineOverlay

    /**
     * Picked boarding and alighting stations. Both must be set, and in seq order, before a buy
     * button proceeds; showLineInfo and showCurrentStation may overwrite them.
     */
    private var upCarStation: Station? = null
    private var downCarStation: Station? = null

    //上下行标识  1上行 2下行
    var lineDrivingDirection: Int = 1


    /**
     * Zero-based index of the chosen date in the date popup. It is forwarded as current + 1 in the
     * "current" bundle entry, so the third entry (index 2) is sent as 3.
     */
    internal var current = 0


    /**
     * Filled from the LineBaseInfo argument or from the plate lookup; the ticket flows dereference
     * it with !!, so they rely on one of those paths having set it.
     */
    var lineInfo: DynamicCarLinesResponse? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy, so the close events below arrive for the
        // fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this)
        lineTracePointPresenter = LineTracePointPresenter()
        lineTracePointPresenter.bindView(this)

        plateNumberByLineInfoPresenter = LineBusPlateNumByLineInfoPresenter()
        plateNumberByLineInfoPresenter.bindView(this)


        mLinePriceInfoPresenter = LinePriceInfoPresenter()
        mLinePriceInfoPresenter.bindView(this)
    }

    /**
     * Undoes onCreate: EventBus and every presenter binding are released, so callbacks stop
     * reaching a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        lineTracePointPresenter.unBindView()
        plateNumberByLineInfoPresenter.unBindView()
        mLinePriceInfoPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! makes a null inflater throw here instead of returning a view.
        val view = inflater!!.inflate(R.layout.custombus_framgnet_select_shift, container, false)
        // Privacy display and consent are reported to the map SDK before the MapView below is
        // created.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);

        mapView = view.findViewById(R.id.mapView)
        // Passes the saved state to the MapView; onResume, onPause and onDestroyView forward the
        // rest of its lifecycle.
        mapView.onCreate(savedInstanceState)

        return view
    }

    override fun initChildView() {

        // A plate number switches to the scan path, where line data is fetched by plate instead of
        // read from arguments.
        val busPlateNumber = arguments?.getString("busPlateNumber")

        if (busPlateNumber.isNullOrEmpty()) {

            // Parses the caller's line JSON; when the argument is missing Gson yields null and the
            // !! checks below throw.
            lineInfo = Gson().fromJson(
                arguments?.getString("LineBaseInfo"),
                DynamicCarLinesResponse::class.java
            )
            //班次购票日期显示
            if (lineInfo!!.allowBuyMaxDays == 1 && lineInfo!!.directionType == "1" && lineInfo!!.ticketType == "1") {
                // The sale-date picker appears only when allowBuyMaxDays is 1, directionType is
                // "1" and ticketType is "1"; every other line hides the date text.
                getShiftLineSellFirstDate()
            } else {
                tv_date.visibility = View.GONE
            }

            //往返购票
            if (lineInfo!!.directionType == "1"
                && lineInfo!!.allowBuyMaxDays == 1
                && lineInfo!!.ticketType == "1"
            ) {
                // Uses the same three conditions as the date picker, so the round-trip button and
                // the date picker always appear together.
                btn_roundTripTicket.visibility = View.VISIBLE
                divider23.visibility = View.VISIBLE
                btn_roundTripTicket.setOnClickListener {
                    if (upCarStation == null) {
                        showLongToast("请选择上车点")
                        return@setOnClickListener
                    }
                    if (downCarStation == null) {
                        showLongToast("请选择下车点")
                        return@setOnClickListener
                    }
                    // seq values are compared as integers: boarding at seq 3 with alighting at seq
                    // 3 or lower is rejected, while 3 to 4 passes.
                    if (downCarStation!!.seq.toIntSafely() <= upCarStation!!.seq.toIntSafely()) {
                        showLongToast("下车站点必须在上车站点之后")
                        return@setOnClickListener
                    }
                    // When arguments exist, this writes into the fragment's own Bundle, so these
                    // keys stay in it after navigation.
                    val bundle = arguments ?: Bundle()
                    bundle.putString("UpStation", BaseModelApplication.getGson().toJson(upCarStation))
                    bundle.putString("DownStation", BaseModelApplication.getGson().toJson(downCarStation))
                    bundle.putInt("current", current + 1)
                    bundle.putString("LineDrivingDirection", "$lineDrivingDirection")
                    // isFastDoubleClick keeps a rapid double tap from opening the page twice.
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        openFragment(
                            requireContext(),
                            RoundTripTicketFragment::class.java.name,
                            "班次列表",
                            bundle
                        )
                    }
                }
                // Both branches end in refresh, which sets up the map and loads the stations.
                refresh(lineInfo)
            } else {
                btn_roundTripTicket.visibility = View.GONE
                divider23.visibility = View.GONE
                refresh(lineInfo)
            }

        } else {
            // The result arrives in onPlateByLineInfoSuccess, which calls refresh; the date picker
            // and round-trip setup above are skipped on this path.
            plateNumberByLineInfoPresenter.getPlateByLineInfo(ScanRequestTicket(busPlateNumber))

        }
    }


    /**
     * Loads the line's first sale date and turns tv_date into a tappable list of dates whose pick
     * sets current.
     */
    private fun getShiftLineSellFirstDate() {
        lifecycleScope.launch {
            // Uses lineDrivingDirection as it stands at call time; initChildView calls this before
            // any direction change.
            val request =
                ShiftLineSellFirstDateReq(lineInfo?.lineUuid ?: "", lineDrivingDirection.toString())
            val result = safeRequest { shiftLineSellFirstDateResponse(request) }
            tv_date.visibility = View.VISIBLE
            // A null response becomes an empty string, and the list is built from that value
            // together with allowSearchMaxDays from the line data.
            val list =
                generateDateList(result.data ?: "", lineInfo!!.allowSearchMaxDays)
            // getOrNull leaves the text null instead of throwing when current is past the end of
            // the list.
            tv_date.text = list.getOrNull(current)
            val context: Context = requireContext()
            val view: TextView = tv_date

            // Each menu item's id is its list index, which lets the click handler index the list
            // directly.
            PopupMenu(context, view).apply {
                // 检查数据是否为空
                if (list.isEmpty()) {
                    // 设置无数据时的UI
                    view.text = "暂无数据"
                    // With no dates, tapping the text does nothing.
                    view.setOnClickListener(null)
                } else {
                    // 初始化菜单
                    list.forEachIndexed { index, item ->
                        menu.add(0, index, 0, item.toString())
                    }

                    // 设置点击监听器
                    view.setOnClickListener { show() }
                    setOnMenuItemClickListener { item ->
                        val itemId = item.itemId
                        // Example: tapping the third date gives itemId 2, so current becomes 2 and
                        // the buy flows later pass 3.
                        current = itemId
                        tv_date.text = list[current]
                        true
                    }
                }
            }
        }
    }


    /**
     * Builds fresh overlays, configures the map and the location display, checks the line data,
     * sets the direction picker and the buy-button label, then schedules the station request. It
     * is called from initChildView and from onPlateByLineInfoSuccess.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    fun refresh(lineInfo: DynamicCarLinesResponse?) {
        // Each run replaces the overlays, and resetMapRequest clears markers only on the newest
        // pair.
        lineOverlay = LineOverlay(mapView)
        stationOverlay = StationOverlay(mapView)
        // Starts centred on the cached user location at zoom 12, inside the 10 to 19 range set
        // below.
        mapView.map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                UserLocationCache.getLocationLatLng(), 12.0f
            )
        )

        //interval:自定义连续定位模式下，定位请求的间隔时间，单位（毫秒），最小为300，如小于等于0则采用单次定位，默认为0 持续定位模式
        //单次定位没有地图定位的蓝点效果
        val myLocationStyle = MyLocationStyle()
        //interval:自定义连续定位模式下，定位请求的间隔时间，单位（毫秒），最小为300，如小于等于0则采用单次定位，默认为0
        myLocationStyle.interval(3000)
        // The transparent stroke and fill leave only the custom icon for the user's position, and
        // the 3000 ms interval keeps location updates coming.
        myLocationStyle
            .myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locked))
            .myLocationType(5)
            .strokeColor(Color.argb(0, 0, 0, 0))
            .radiusFillColor(Color.argb(0, 0, 0, 0))
            .showMyLocation(true)


        mapView.map.let { map ->
            map.minZoomLevel = 10f
            map.maxZoomLevel = 19f
            map.uiSettings.isZoomControlsEnabled = false
            map.uiSettings.isTiltGesturesEnabled = false
            map.uiSettings.isCompassEnabled = true
            map.uiSettings.isScaleControlsEnabled = true
            map.uiSettings.logoPosition = 2
            map.uiSettings.isGestureScaleByMapCenter = true
            map.mapType = 5
            map.isMyLocationEnabled = true
            map.setMyLocationStyle(myLocationStyle)

        }

        // Keeps mLatLng current, so showCurrentStation measures from the live position.
        mapView.map.addOnMyLocationChangeListener(object : AMap.OnMyLocationChangeListener {
            override fun onMyLocationChange(location: Location) {
                mLatLng = LatLng(location.latitude, location.longitude)
            }
        })


        // The map setup above runs even when lineInfo is null; only after it does the page show a
        // toast and close.
        if (lineInfo == null) {
            showLongToast("线路信息错误")
            finishThis()
            return
        }

        // The direction radio group is shown only for directionType "1"; its check change drives
        // lineDrivingDirection in initListener.
        if (lineInfo.directionType == "1") {
            requireView().findViewById<View>(R.id.radioGroup).visibility = View.VISIBLE
            lineDrivingDirection = 1
        } else {
            requireView().findViewById<View>(R.id.radioGroup).visibility = View.GONE
            lineDrivingDirection = 1
        }


        // Label precedence: lineType "1100" wins; otherwise ticketType picks the label and
        // lineClass "8" overrides it. The same fields choose the target page in the buy click
        // handler.
        if (lineInfo.lineType == "1100") {
            requireView().findViewById<TextView>(R.id.btn_buy_ticket_next).text = "我要报名"
        } else {
            if (lineInfo.ticketType == "1") {
                requireView().findViewById<TextView>(R.id.btn_buy_ticket_next).text = "单程购票"
            } else {
                requireView().findViewById<TextView>(R.id.btn_buy_ticket_next).text = "订票"
            }

            if (lineInfo.lineClass == "8") {
                requireView().findViewById<TextView>(R.id.btn_buy_ticket_next).text = "购票"
            }
        }

        // Station loading waits 800 ms after the overlays are built, because resetMapRequest
        // returns early until they exist.
        postDelayed({
            resetMapRequest()
        }, 800L)
    }

    override fun initListener() {
        // left_rb maps to direction 1 and any other button to 2; each change clears both overlays
        // and reloads the stations for the new direction.
        requireView().findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { _, id ->
                lineDrivingDirection = if (id == R.id.left_rb) 1 else 2

                //重新查站点信息
                resetMapRequest()
            }


        // Markers carrying a Station open photos or navigation; returning true marks the click as
        // handled, so the map's default marker behaviour does not run.
        mapView.map.setOnMarkerClickListener { marker ->
            (marker?.`object` as? Station)?.let { station ->
                openStationImage(station)
            }
            return@setOnMarkerClickListener true
        }
        // Checks both picks and their order, then routes by line: lineClass "8" first requests a
        // price, lineType "1100" opens sign-up, and otherwise dispatchType and allowBuyMaxDays
        // choose the ticket page.
        requireView().findViewById<View>(R.id.btn_buy_ticket_next).setOnClickListener {
            if (upCarStation == null) {
                showLongToast("请选择上车点")
                return@setOnClickListener
            }
            if (downCarStation == null) {
                showLongToast("请选择下车点")
                return@setOnClickListener
            }
            if (downCarStation!!.seq.toIntSafely() <= upCarStation!!.seq.toIntSafely()) {
                showLongToast("下车站点必须在上车站点之后")
                return@setOnClickListener
            }
            val bundle = arguments ?: Bundle()
            bundle.putString("UpStation", BaseModelApplication.getGson().toJson(upCarStation))
            bundle.putString("DownStation", BaseModelApplication.getGson().toJson(downCarStation))
            bundle.putString("LineDrivingDirection", "$lineDrivingDirection")
            //校验票型
            if (lineInfo?.lineClass == "8") {
                // No page opens here; onPriceInfoSuccess opens the payment page once the price
                // arrives, so the bundle built above goes unused on this branch.
                mLinePriceInfoPresenter.getLinePriceInfo(
                    LinePriceInfoRequest(
                        downCarStation?.stationUuid ?: "",
                        lineDrivingDirection,
                        lineInfo?.lineUuid ?: "",
                        upCarStation?.stationUuid ?: ""
                    )
                )
                return@setOnClickListener
            }

            // Sign-up also gets the station ids, the line id and allowSingleMaxNum, which falls
            // back to 1 when it cannot be read.
            if (lineInfo!!.lineType == "1100") {
                bundle.putString("upStationId", upCarStation?.stationUuid ?: "")
                bundle.putString("downStationId", downCarStation?.stationUuid ?: "")
                bundle.putString("lineUuid", lineInfo?.lineUuid ?: "")
                bundle.putInt("allowSingleMaxNum", lineInfo?.allowSingleMaxNum ?: 1)
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(
                        requireContext(),
                        ApplyRecruitFragment::class.java.name,
                        "线路报名",
                        bundle
                    )
                }
                return@setOnClickListener
            }


            // dispatchType "2" and "3" each have their own page; any other value, including null,
            // falls through to the allowBuyMaxDays check.
            when (lineInfo!!.dispatchType) {
                "2" -> if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(
                        requireContext(), FlowScheduleTicketFragment::class.java.name, "购票", bundle
                    )
                }

                "3" -> if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(
                        requireContext(), LongTermTicketFragment::class.java.name, "购票", bundle
                    )
                }

                else -> {
                    //购票
                    if (lineInfo!!.allowBuyMaxDays == 1) {
                        // Only the single-day page receives the chosen date index.
                        bundle.putInt("current", current + 1)
                        if (!BtnClickUtils.isFastDoubleClick()) {
                            openFragment(
                                requireContext(), OneTermTicketFragment::class.java.name, "购票", bundle
                            )
                        }
                    } else {
                        if (!BtnClickUtils.isFastDoubleClick()) {
                            openFragment(
                                requireContext(),
                                ChangelessDateFragment::class.java.name,
                                "购票",
                                bundle
                            )
                        }
                    }
                }
            }
        }

        // Model 1 picks the boarding station and model 2 the alighting one.
        requireView().findViewById<View>(R.id.ed_up_bus).setOnClickListener {
            showStationChose(1)
        }
        requireView().findViewById<View>(R.id.ed_up_bus_station).setOnClickListener {
            showStationChose(2)
        }
    }

    /**
     * Offers a single-choice list of candidate stations for the given model and stores the tapped
     * one in upCarStation or downCarStation.
     */
    private fun showStationChose(model: Int) {
        // Before refresh has created the overlay, there is nothing to choose from.
        if (!::stationOverlay.isInitialized) return
        val title = if (model == 1) "选择上车点" else "选择下车点"
        var items: List<Station> = getUpOrDownStationList(model, stationOverlay.data)
        // For lineClass "8", alighting candidates are cut to those after the nearest station:
        // nearest seq 4 with candidates 3, 5 and 6 leaves 5 and 6. showCurrentStation runs once
        // per candidate, and each run also sets upCarStation to that nearest station.
        if (lineInfo?.lineClass == "8") {
            items = if (model == 1) getUpOrDownStationList(
                model, stationOverlay.data
            ) else getUpOrDownStationList(model, stationOverlay.data).filter { station ->
                station.seq.toIntSafely() > showCurrentStation(stationOverlay.data).seq.toIntSafely()
            }
        }

        // With no candidates, no dialog appears and the previous pick stays.
        if (items.isNotEmpty()) {
            // Each entry reads " seq.name", and the same string becomes the field's text after a
            // pick.
            val sArr = items.map { " ${it.seq}." + it.stationName }.toTypedArray()
            // Index 0 is only pre-checked; nothing is stored until an item is tapped, and
            // cancelling keeps the old pick.
            AlertDialog.Builder(requireContext()).setTitle(title)
                .setSingleChoiceItems(sArr, 0) { dialog, which ->
                    if (model == 1) {
                        upCarStation = items[which]
                        requireView().findViewById<TextView>(R.id.ed_up_bus).text = sArr[which]
                    } else {
                        downCarStation = items[which]
                        requireView().findViewById<TextView>(R.id.ed_up_bus_station).text =
                            sArr[which]
                    }
                    dialog?.dismiss()
                }.create().apply {
                    setCancelable(true)
                    show()
                }
        }
    }

    /**
     * Closes this page once a payment result is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        //退出界面
        finishThis()
    }

    /**
     * Lets other pages close this one by posting the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeStationPageEvent(event: CloseLineStationEvent) {
        //退出界面
        finishThis()
    }

    //展示线路信息 上下车
    internal fun showLineInfo() {
        // Reads stationOverlay without an isInitialized check, so it must run after refresh. Each
        // field is auto-filled only when exactly one candidate exists; otherwise that pick is
        // cleared so the rider must choose, and with no stations both picks are cleared.
        val arr: List<Station> = stationOverlay.data
        if (arr.isNotEmpty()) {
            val list = getUpOrDownStationList(1, arr)
            if (list.isNotEmpty() && list.size == 1) {
                upCarStation = list.first()
                requireView().findViewById<TextView>(R.id.ed_up_bus).text =
                    upCarStation!!.stationName
            } else {
                upCarStation = null
                requireView().findViewById<TextView>(R.id.ed_up_bus).text = null
            }

            val list2 = getUpOrDownStationList(2, arr)
            if (list2.isNotEmpty() && list2.size == 1) {
                // With a single candidate, last() and first() return the same station.
                downCarStation = list2.last()
                requireView().findViewById<TextView>(R.id.ed_up_bus_station).text =
                    downCarStation!!.stationName
            } else {
                downCarStation = null
                requireView().findViewById<TextView>(R.id.ed_up_bus_station).text = null
            }
        } else {

            upCarStation = null
            requireView().findViewById<TextView>(R.id.ed_up_bus).text = null

            downCarStation = null
            requireView().findViewById<TextView>(R.id.ed_up_bus_station).text = null
        }
    }

    /**
     * A station with photos opens the photo page with the station JSON and the photo array;
     * without photos, it offers navigation from the user to the station.
     */
    private fun openStationImage(station: Station) {
        val imgList = station.photos
        if (imgList?.isNotEmpty() == true) {
            val bundle = Bundle()
            bundle.putString("object2", Gson().toJson(station))
            bundle.putStringArray("object", imgList.toTypedArray())
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(
                    requireContext(), StationImageFragment::class.java.name, "站点图片", bundle
                )
            }
        } else {

            // Navigation starts from the cached location, not from mLatLng.
            val lat = UserLocationCache.getLocationLatLng()
            NavigationPopupWindow(
                requireContext(),
                doubleArrayOf(lat.latitude, lat.longitude),
                doubleArrayOf(station.lat.toDouble(), station.lng.toDouble()),
                "2"
            ).show()
        }
    }

    /**
     * Presenter start, finish and failure are ignored, so a failed request shows nothing and
     * leaves the page as it was.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    /**
     * 显示离当前位置最近的站点
     */
    internal fun showCurrentStation(arr: List<Station>): Station {
        // arr[0] seeds the search, so callers must pass a non-empty list.
        var tag = arr[0]
        // Measures from mLatLng when a location fix has arrived, otherwise from the cached
        // location.
        val from = mLatLng ?: UserLocationCache.getLocationLatLng()
        var distanceLmt: Float =
            AMapUtils.calculateLineDistance(from, LatLng(tag.lat.toDouble(), tag.lng.toDouble()))

        arr.forEach { station ->
            val distance = AMapUtils.calculateLineDistance(
                from, LatLng(station.lat.toDouble(), station.lng.toDouble())
            )
            // The strict > keeps the earlier station on a tie: distances of 500, 300 and 300
            // metres pick the second station.
            if (distanceLmt > distance) {
                distanceLmt = distance
                tag = station
            }
        }
        // As a side effect, the nearest station becomes the boarding pick and its name fills the
        // boarding field.
        requireView().findViewById<TextView>(R.id.ed_up_bus).text = tag.stationName
        upCarStation = tag
        return tag
    }

    /**
     * Code 0 supplies the line data and runs refresh; any other code closes the page, as the
     * null-line check in refresh does.
     */
    override fun onPlateByLineInfoSuccess(data: ResultBean<DynamicCarLinesResponse>) {
        if (data.code == 0) {
            lineInfo = data.data
            //刷新页面
            refresh(lineInfo)
        } else {
            showLongToast("线路信息错误")
            finishThis()
        }
    }


    /**
     * Answers the price request from the buy button on lineClass "8" lines. It builds a new Bundle
     * instead of reusing arguments and sends the first price entry, with the line, direction and
     * stations, to the payment page.
     */
    override fun onPriceInfoSuccess(data: ResultBean<ArrayList<LinePriceInfoResponse>>) {
        if (data.code == 0) {
            val bundle = Bundle()
            val gson = Gson()
            bundle.putString("LINE_PRICE_INFO", Gson().toJson(data.data[0]))
            bundle.putString("lineBusPlate", arguments?.getString("busPlateNumber") ?: "")
            bundle.putString("lineName", lineInfo?.lineName)
            // Despite the key, "lineType" carries the driving direction, 1 or 2.
            bundle.putString("lineType", lineDrivingDirection.toString())
            bundle.putString("lineUuid", lineInfo?.lineUuid)
            bundle.putString("upStation", gson.toJson(upCarStation))
            bundle.putString("downStation", gson.toJson(downCarStation))
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(
                    requireContext(), BusLineStationPayFragment::class.java.name, "购票", bundle
                )
            }
        } else {
            // On failure, the server message is shown and the page stays open.
            showShortToast(data.message)
        }
    }


    /**
     * Clears both overlays and requests the stations for the current line and direction; it does
     * nothing until refresh has built the overlays.
     */
    private fun resetMapRequest() {
        if (!::stationOverlay.isInitialized || !::lineOverlay.isInitialized) return
        stationOverlay.removeAllMarkers()
        lineOverlay.removeAllMarkers()
        requestLineStation(
            LineDirectionRequest(
                lineInfo?.lineUuid ?: "", lineDrivingDirection.toString()
            )
        )

    }

    private fun requestLineStation(parameter: LineDirectionRequest) {
        // Runs on the main thread in the fragment's lifecycle scope, so the request is cancelled
        // when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            requestLineStationBody(parameter, this@SelectStationFragment)
        }
    }

    /**
     * 创建并初始化 PopupMenu，同时处理空数据情况。
     *
     * @param context 上下文对象
     * @param anchorView 菜单的锚点 View
     * @param data 要显示的数据列表
     * @param onItemSelected 菜单项被选中时的回调
     * @return 返回配置好的 PopupMenu 实例
     */
    private fun <T> createPopupMenu(
        context: Context,
        anchorView: TextView,
        data: List<T>,
        onItemSelected: (Int) -> Unit
    ): PopupMenu {
        // 创建 PopupMenu 实例
        val popupMenu =
            PopupMenu(context, anchorView)

        // 如果数据为空，直接处理并返回
        if (data.isEmpty()) {
            // With empty data, a placeholder text is shown, the click listener is removed, and the
            // returned menu has no items.
            anchorView.text = "暂无数据"
            anchorView.setOnClickListener(null)
            return popupMenu
        }

        // 填充菜单项
        data.forEachIndexed { index, item ->
            popupMenu.menu.add(0, index, 0, item.toString())
        }

        // 设置点击事件监听
        anchorView.setOnClickListener { popupMenu.show() }

        // 设置菜单项点击事件监听
        popupMenu.setOnMenuItemClickListener { item ->
            onItemSelected(item.itemId)
            // Returning true marks the item click as consumed.
            true
        }

        return popupMenu
    }


    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * Destroys the MapView before the fragment's view goes, matching the onCreate call made when
     * the view was built.
     */
    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    /**
     * Route points reach the line overlay only on code 0, and other codes leave the route as it
     * was; this reads lineOverlay, which refresh creates.
     */
    override fun onTracePointSuccess(data: ResultBean<ArrayList<PointLatLng>>) {
        if (data.code == 0) {
            lineOverlay.setData(data.data)
        }
    }


}
