/*
 * Shows a dynamic bus line's details and walks the rider from picking a shift and stations to
 * opening the order confirmation screen. After location permission is granted, it loads the line,
 * either by the id passed in the arguments or by ids looked up for a page name. It then loads
 * today's shifts and builds a map child fragment. Station choices come back as EventBus events.
 * Once both stations are set, the line's station list is checked and the confirmation screen opens
 * with the choices serialized into arguments. The chosen shift is kept in the departure-time
 * view's tag and read wherever a shift id or time is needed. dynamicLine and mapFragment are set
 * only after the line request succeeds, so later handlers rely on that order.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.customize.bus.http.bean.NearDynamicLineResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftsListRequest
import com.vellarex.customize.bus.http.bean.ShiftsTime
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationMenuPresenter
import com.vellarex.ibd.base.domain.request.DynamicConnectionAreaStationRequest
import com.vellarex.ibd.base.domain.request.NearDynamicLineRequest
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.event.RefreshLocation
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.dateFormatDate
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.weidget.customBottomSheetDialog
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.databinding.CustomDynamicLineDetailsFragmentV3Binding
import com.vellarex.ibd.smart.model.custom.bus.databinding.CustomSelectTimeDialogBinding
import com.vellarex.ibd.smart.model.custom.bus.event.DynamicMapStationChoseEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.SwitchCurrentPosition
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi.SwitchUpAndDown
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2.DynamicLineDetailsRepository
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.home.OrderNormalListFragment
import com.vellarex.ibd.smart.model.custom.bus.widget.TopIconButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.threeten.bp.LocalTime

/**
 * Also receives the information-menu callbacks from the presenter, which add extra buttons stacked
 * above the orientation button.
 */
class DynamicLineDetailsV3Fragment : BaseFragment(),InformationMenuPresenter.InformationMenuCallback  {
    /**
     * Assigned in initRootView; every view access in this class goes through it.
     */
    private lateinit var binding: CustomDynamicLineDetailsFragmentV3Binding
    private val dynamicLineDetailsRepository = DynamicLineDetailsRepository()
    private var limitTime: Int = 0
    /**
     * Set by a type-1 station event and kept across orders. downStation is set by any other type,
     * and is cleared after each navigation or failed station check.
     */
    private var upStation: Station? = null
    private var downStation: Station? = null
    /**
     * Created in initData. A type-1 station event with model 0 calls loadNearStation on it, so it
     * must be initialised before such an event arrives.
     */
    private lateinit var mapFragment: DynamicStationMarkerV3Fragment
    /**
     * Set only in the success branch of the line request. onResume checks isInitialized before
     * using it, but the click handlers and event handlers do not.
     */
    private lateinit var dynamicLine: NearDynamicLineResponse
    private val informationMenuPresenter = InformationMenuPresenter()
    /**
     * Tracks the buttons added by informationMenu so that a repeated menu response removes the old
     * ones before adding new ones.
     */
    private val menuButtons = mutableListOf<TopIconButton>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy. The subscribers below touch binding, dynamicLine
        // and mapFragment.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Paired with bindView in initRootView.
        informationMenuPresenter.unBindView()
        super.onDestroyView()
    }
    override fun initRootView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View {
        binding = CustomDynamicLineDetailsFragmentV3Binding.inflate(layoutInflater)
        informationMenuPresenter.bindView(this)
        return binding.root
    }

    override fun initChildView() {
        // The loading state stays on until requestShifts shows the content, or until a failed line
        // lookup shows the error state.
        showPageLoadingStatus()
        PermissionXUtils.getInstance().requestStart(
            requireActivity(),
            object : PermissionXUtils.PermissionCallback {
                override fun onSuccess(status: Int) {
                    // Only status 0 continues loading. Any other status closes the page.
                    if(status==0){
                        // Stops the location service and then starts it again, so it restarts
                        // before the line request reads the cached location.
                        BaseModelApplication.getUserLocationService().onStop()
                        BaseModelApplication.getUserLocationService().onStart() //开启定位
                        getData()
                    } else{
                        finishThis()
                    }
                }
            })
    }
    private fun getData() {
        // A missing or empty currentLineId falls back to looking up line ids by pageName.
        val currentLineId = requireArguments().getString("currentLineId", "")
        if (currentLineId.isEmpty()) {
            requestLineIdsInfo()
        } else {
            val lineUuid = listOf(currentLineId)
            lifecycleScope.launch(Dispatchers.Main) {
                requestLineInfo(lineUuid)
            }
        }
    }

    private fun requestLineIdsInfo() {
        lifecycleScope.launch(Dispatchers.Main) {
            val pageName = requireArguments().getString("pageName", "")
            val lineUuid = dynamicLineDetailsRepository.getLineIds(pageName)
            // No ids for the page name means there is no line to show, so the error state replaces
            // the loading state.
            if (lineUuid.isEmpty()) {
                showPageErrorStatus()
            } else {
                requestLineInfo(lineUuid)
            }
        }
    }
    /**
     * Sends the cached user location together with the line ids. On success it stores the line,
     * requests the menu and then requests shifts; any failure shows a toast and the error state.
     */
    private suspend fun requestLineInfo(lineUuid: List<String>) {
        val cacheLocation = UserLocationCache.getLocationLatLng()
        val requestLineIdsBean =
            NearDynamicLineRequest(
                lat = cacheLocation.latitude.toString(),
                lineUuIds = lineUuid,
                lnt = cacheLocation.longitude.toString()
            )
        safeRequest(
            block = { lineInfoRequest(requestLineIdsBean) },
            onFail = { msg ->
                showLongToast(msg)
                showPageErrorStatus()
            }
        ) { data, _ ->
            dynamicLine = data
            // Fired right after dynamicLine is assigned, because informationMenu reads the line
            // uuid from it.
            informationMenuPresenter.getInformationMenu(InformationMenuRequest("WYGJ01"))
            // Both outcomes call initData, so the page is built whether or not shifts exist. The
            // shift result only changes the departure text, the departure tag and the destination
            // click behaviour.
            requestShifts(
                lineUuid = dynamicLine.lineBasicInfoDto.lineUuid,
                onError = {
                    initData()
                },
                onSuccess = {
                    initData()
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the line is usually not loaded yet; initData makes that first
        // journey request instead.
        if (::dynamicLine.isInitialized) {
            requestJourney(dynamicLine)
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Builds the page from the loaded line. It must run after requestShifts has set the
        // departure tag, because the map fragment receives the current shift id.
        requestJourney(dynamicLine)
        // The toolbar belongs to the host activity, so it is found through the context cast to
        // Activity.
        val toolbar =
            (requireContext() as Activity).findViewById<Toolbar>(
                R.id.toolbar
            )
        toolbar.title = dynamicLine.lineBasicInfoDto.lineName
        binding.tvAreaName.text = dynamicLine.lineBasicInfoDto.lineName
        binding.tvTitle.text =
            "运营时间:${dynamicLine.lineBasicInfoDto.upFirstBusTime}~${dynamicLine.lineBasicInfoDto.upLastBusTime}"
        mapFragment = DynamicStationMarkerV3Fragment()
        val bundle = Bundle()
        bundle.putString("lineUuid", dynamicLine.lineBasicInfoDto.lineUuid)
        // When no shift is available the tag is "", getDepartureTime returns null, and the map
        // gets an empty shift id.
        bundle.putString("departureTimeUuid", getDepartureTime()?.shiftId ?: "")
        mapFragment.arguments = bundle
        onAddChildFragment(binding.container.id, mapFragment)
    }

    override fun initListener() {
        binding.edUpBusStation.setOnClickListener {
            // Direction 1 opens the selection screen to pick the boarding station.
            openMapPage(1, "请选择乘车站点")
        }
        binding.tvOrientation.setOnClickListener {
            EventBus.getDefault().post(SwitchCurrentPosition())
        }

    }

    /**
     * Fills the number picker with the shift times and preselects the current shift when it is in
     * the list. For example, with shifts 08:00 and 08:30 and 08:30 currently chosen, the picker
     * starts at index 1. An empty list would give maxValue -1; the only caller passes a non-empty
     * list.
     */
    private fun showSelectTimeDialog(shiftArray: List<ShiftsTime>, ok: (ShiftsTime) -> Unit) {
        val bottomSheetDialog: BottomSheetDialog =
            customBottomSheetDialog(requireContext(), false)
        val binding = CustomSelectTimeDialogBinding.inflate(LayoutInflater.from(requireContext()))
        binding.btnCancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        val shiftTimes = shiftArray.map { it.shiftTime }.toTypedArray()
        binding.numberPicker.minValue = 0
        binding.numberPicker.maxValue = shiftTimes.size - 1
        binding.numberPicker.displayedValues = shiftTimes
        binding.numberPicker.value = 0
        val departureTime = getDepartureTime()?.shiftTime

        departureTime?.let {
            val index = shiftTimes.indexOf(it)
            if (index >= 0) {
                binding.numberPicker.value = index
            }
        }

        binding.btnOk.setOnClickListener {
            try {
                val selectedIndex = binding.numberPicker.value
                val selectedShiftTime = shiftTimes[selectedIndex]
                // Matches by the time string, so if two shifts share a time the first one is
                // returned.
                val shiftTime = shiftArray.firstOrNull { it.shiftTime == selectedShiftTime }

                if (shiftTime != null) {

                    bottomSheetDialog.dismiss()
                    ok.invoke(shiftTime)

                } else {
                    showLongToast("未找到对应的时间")
                    bottomSheetDialog.dismiss()
                }
            } catch (e: Exception) {
                showLongToast("发生异常，请重试")
                bottomSheetDialog.dismiss()
            }
        }
        bottomSheetDialog.setContentView(binding.root)
        bottomSheetDialog.show()
    }
    private fun requestBusPosition(lineUuid: String, onSuccess: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            val response = safeRequest { busPositionRequest(lineUuid) }
            if (response.code == 0) {
                if (!response.data.isNullOrEmpty()) {
                    onSuccess.invoke()
                } else {
                    showAlertDialog(
                        message = "当前暂无运营车辆，暂时无法乘车",
                    )
                }
            } else {
                showLongToast("数据异常!")
            }
        }
    }
    /**
     * Type 1 sets the boarding station and any other type sets the destination. The moment both
     * are set, the line's station check starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun polygonStationChoseEvent(event: DynamicMapStationChoseEvent) {
        if (event.type == 1) {
            upStation = event.station
            val originalStationName = event.station.stationName
            val htmlString =
                "<font color='#353535'>从</font> <font color='#4AA38A'>$originalStationName</font> <font color='#353535'>上车</font>"
            binding.edUpBusStation.text = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
            // Only model 0 asks the map to load stations near the chosen boarding point.
            if (event.model == 0) {
                mapFragment.loadNearStation(event.station.getLatLng())
            }
        } else {
            // A destination with the same uuid as the boarding station is rejected, and
            // downStation keeps its previous value.
            if (event.station.stationUuid == upStation?.stationUuid) {
                showLongToast("乘车站点不能与目的站点一致")
            } else {
                downStation = event.station
                binding.edDownBusStation.text = event.station.stationName
            }
        }
        if (upStation != null && downStation != null) {
            // Because downStation is cleared after each attempt, the next order needs a fresh
            // destination pick before this runs again.
            requestLineStation(upStation!!)
        }
    }
    /**
     * Requests the stations for direction "1" and the current shift, then looks for the boarding
     * station's uuid in the result. A miss sends the rider back to pick a boarding station; a
     * match opens the confirmation screen.
     */
    private fun requestLineStation(upStation: Station) {
        val lineUuid = dynamicLine.lineBasicInfoDto.lineUuid
        val request = DynamicConnectionAreaStationRequest(
            upOrDown = "1",
            lineUuId = lineUuid,
            departureTime = getDepartureTime()?.shiftId ?: ""
        )
        lifecycleScope.launch(Dispatchers.Main) {
            val httpResponse = safeRequest { lineStationRequest(request) }
            if (httpResponse.isSuccessful) {
                val downList = httpResponse.data
                val findStation =
                    downList?.firstOrNull { it.stationUuid == upStation.stationUuid }
                // The boarding station is not in the returned list, so the destination is cleared
                // and the boarding picker reopens.
                if (findStation == null) {
                    downStation = null
                    binding.edDownBusStation.text = "请选择目的地"
                    lifecycleScope.launch {
                        openMapPage(1, "请选择乘车站点")
                    }
                    showLongToast("请重新选择上车站点")
                } else {
                    // Writes into this fragment's own arguments, so keys already there, such as
                    // pageName and currentLineId, also reach the confirmation screen.
                    val bundle = requireArguments()
                    bundle.putString("upStation", Gson().toJson(upStation))
                    bundle.putString("downStation", Gson().toJson(downStation))
                    bundle.putString(
                        "LineBaseInfo",
                        Gson().toJson(dynamicLine.lineBasicInfoDto)
                    )
                    bundle.putString("shiftTime", getDepartureTime()?.shiftTime ?: "")
                    bundle.putString("shiftTimeUuid", getDepartureTime()?.shiftId ?: "")
                    // The double-click guard can skip opening the screen, but the destination is
                    // still cleared below.
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        openFragment(
                            requireContext(),
                            DynamicPassengerChoseV3Fragment::class.java.name,
                            "确认下单",
                            bundle
                        )
                    }
                    // Clearing the destination means that coming back from confirmation needs a
                    // new destination before another order.
                    binding.edDownBusStation.text = ""
                    downStation = null
                }
            } else {
                showLongToast("请求失败!请重新选择站点")
            }
        }
    }
    /**
     * Direction 1 sends an empty boarding uuid. Any other direction sends the current boarding
     * station's uuid, or "" when none is set.
     */
    private fun openMapPage(upOrDown: Int, title: String) {
        val bundle = Bundle()
        bundle.putString("lineUuid", dynamicLine.lineBasicInfoDto.lineUuid)
        bundle.putInt("upOrDown", upOrDown)
        if (upOrDown == 1) {
            bundle.putString("upStationUuid", "")
        } else {
            bundle.putString("upStationUuid", upStation?.stationUuid ?: "")
        }
        bundle.putString("departureTime", getDepartureTime()?.shiftId ?: "")
        bundle.putString("runningMode", dynamicLine.lineBasicInfoDto.runningMode)
        if (!BtnClickUtils.isFastDoubleClick()) {
            openFragment(
                requireContext(),
                SelectStationV3Fragment::class.java.name,
                title,
                bundle
            )
        }
    }
    fun getDepartureTime(): ShiftsTime? {
        // The tag holds a ShiftsTime only when a shift is available; the "" stored otherwise fails
        // the safe cast and gives null.
        return binding.tvDepartureTime.tag as? ShiftsTime
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        // Closes this page when the pay result is closed.
        finishThis()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the bottom button in every case. With code 0 and a non-empty list it shows the task
     * count and opens order details for one order, or the order list for several. Otherwise it
     * offers direction selection.
     */
    private fun requestJourney(dynamicLine: NearDynamicLineResponse) {
        lifecycleScope.launch(Dispatchers.Main) {
            val httpResponse = safeRequest { journeyRequest(dynamicLine) }
            binding.btnOperatingArea.visibility = View.VISIBLE
            if (httpResponse.code == 0) {
                if (httpResponse.data == null || httpResponse.data!!.isEmpty()) {
                    setOperatingAreaClickListener(dynamicLine)
                } else {
                    // The count comes from this response; a later onResume replaces both the text
                    // and the click listener.
                    binding.btnOperatingArea.text = "${httpResponse.data!!.size}任务正在运行,点击查看"
                    binding.btnOperatingArea.setOnClickListener {
                        if (httpResponse.data.isNullOrEmpty()) {

                        } else if (httpResponse.data!!.size == 1) {
                            val first = httpResponse.data!!.first()
                            val bundle = Bundle()
                            bundle.putString("orderUuid", first.orderUuid)
                            if (!BtnClickUtils.isFastDoubleClick()) {
                                openFragment(
                                    requireContext(),
                                    OrderDetailManagerFragment::class.java.name,
                                    "订单详情",
                                    bundle
                                )
                            }
                        } else {
                            val bundle = Bundle()
                            // The whole order list is passed to the list screen as JSON.
                            bundle.putString("object", Gson().toJson(httpResponse.data))
                            if (!BtnClickUtils.isFastDoubleClick()) {
                                openFragment(
                                    requireContext(),
                                    OrderNormalListFragment::class.java.name,
                                    "行程信息",
                                    bundle
                                )
                            }
                        }
                    }
                }
            } else {
                setOperatingAreaClickListener(dynamicLine)
            }
        }
    }
    /**
     * Opens the direction screen for the current line and page name with type 2. It then closes
     * this page even when the double-click guard skipped the open.
     */
    private fun setOperatingAreaClickListener(dynamicLine: NearDynamicLineResponse) {
        binding.btnOperatingArea.text = "选择线路方向"
        binding.btnOperatingArea.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("currentLineId", dynamicLine.lineBasicInfoDto.lineUuid)
            bundle.putString("pageName", requireArguments().getString("pageName", ""))
            bundle.putInt("type", 2)
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(
                    requireContext(),
                    DynamicLineOperationAreaV3Fragment::class.java.name,
                    "选择运行方向",
                    bundle
                )
            }
            finishThis()
        }
    }
    /**
     * Requests shifts from today's date. Only the first returned day is used, and only if it is
     * today; its times are filtered by the line's lead time. Each branch sets the departure text,
     * tag and destination click, then calls onSuccess or onError.
     */
    private fun requestShifts(lineUuid: String, onError: () -> Unit, onSuccess: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            val queryDate = getTimeToString(format = dateFormatDate)
            val allowSearchMaxDays =
                getNewData(dynamicLine.lineBasicInfoDto.allowSearchMaxDays)
            val shiftsListRequest =
                ShiftsListRequest("1", lineUuid, queryDate, allowSearchMaxDays)
            val httpResponse = safeRequest { shiftsRequest(shiftsListRequest) }
            // Used only when shifts remain: it enables opening the destination picker and reports
            // success.
            fun setButtonClickListener(todayDate: String) {
                binding.edDownBusStation.setOnClickListener {
                    openMapPage(2, "请选择目的站点")
                }
                onSuccess.invoke()
            }
            if (httpResponse.isSuccessful) {
                val data = httpResponse.data ?: emptyList()
                if (data.isNotEmpty()) {
                    val shiftsListResponse = data.first()
                    val shiftDate = shiftsListResponse.shiftDate
                    val todayDate = getTimeToString(format = dateFormatDate)
                    // Compares formatted date strings, so a first day other than today counts as
                    // having no shift.
                    if (shiftDate == todayDate) {
                        val shiftTimeList = shiftsListResponse.shiftTimeList
                        val filterTimes = filterTimes(
                            shiftTimeList,
                            dynamicLine.lineBasicInfoDto.preShiftCreateTime.toIntSafely(0).toLong()
                        )
                        if (filterTimes.isNotEmpty()) {
                            binding.edDownBusStation.isEnabled = true
                            binding.tvDepartureTime.text = "预约班次：$todayDate ${filterTimes.first().shiftTime}"
                            // The earliest remaining shift becomes the default, because the filter
                            // keeps the server's order.
                            binding.tvDepartureTime.tag = filterTimes.first()
                            binding.tvDepartureTime.setOnClickListener {
                                showSelectTimeDialog(filterTimes) {
                                    binding.tvDepartureTime.text = "预约班次：$todayDate ${it.shiftTime}"
                                    binding.tvDepartureTime.tag = it
                                    // Broadcasts the new shift id in direction 1 to subscribers of
                                    // SwitchUpAndDown.
                                    EventBus.getDefault().post(SwitchUpAndDown(1, it.shiftId))
                                }
                            }
                            setButtonClickListener(todayDate)
                        } else {
                            binding.tvDepartureTime.text = "暂无发车班次"
                            // The "" tag makes getDepartureTime return null, so later requests
                            // send an empty shift id.
                            binding.tvDepartureTime.tag = ""
                            binding.edDownBusStation.setOnClickListener {
                                showLongToast("暂无发车计划")
                            }
                            onError.invoke()
                        }
                    } else {
                        binding.edDownBusStation.setOnClickListener {
                            showLongToast("暂无发车计划")
                        }
                        binding.tvDepartureTime.text = "暂无发车班次"
                        binding.tvDepartureTime.tag = ""
                        onError.invoke()
                    }
                } else {
                    binding.edDownBusStation.setOnClickListener {
                        showLongToast("暂无发车计划")
                    }
                    binding.tvDepartureTime.text = "暂无发车班次"
                    binding.tvDepartureTime.tag = ""
                    onError.invoke()
                }
            } else {
                binding.edDownBusStation.setOnClickListener {
                    showLongToast("暂无发车计划")
                }
                binding.tvDepartureTime.text = "暂无发车班次"
                binding.tvDepartureTime.tag = ""
                onError.invoke()
            }
            // Runs after every branch, replacing the loading state set in initChildView.
            showPageContentStatus()
        }
    }
    /**
     * With a non-negative lead time it keeps shifts strictly after now plus the lead time. For
     * example, at 09:00 with 30 minutes the target is 09:30: 09:30 is dropped and 09:45 is kept.
     * LocalTime.parse expects ISO times such as "09:45" and throws on other formats, which is not
     * caught here.
     */
    private fun filterTimes(items: List<ShiftsTime>, minutesToAdd: Long): List<ShiftsTime> {
        val currentTime = LocalTime.now()
        val targetTime =
            if (minutesToAdd >= 0) currentTime.plusMinutes(minutesToAdd) else currentTime.minusMinutes(
                minutesToAdd
            )
        return items.filter {
            val time = LocalTime.parse(it.shiftTime)
            if (minutesToAdd >= 0) {
                time.isAfter(targetTime)
            } else {
                time.isBefore(targetTime)
            }
        }
    }
    /**
     * Only a successful, non-empty response changes the buttons; anything else leaves the existing
     * ones in place.
     */
    override fun informationMenu(data: ResultBean<ArrayList<InformationMenuResponse>>, code: Int) {
        if (data.code == 0) {
            if (!data.data.isNullOrEmpty()) {
                // The anchor starts at the orientation button and moves to each new button, so the
                // buttons stack upward in list order, each 16dp above the one before.
                var id = binding.tvOrientation.id
                // Removes the buttons from an earlier response so that repeated calls do not pile
                // up.
                menuButtons.forEach { binding.root.removeView(it) }
                menuButtons.clear()
                data.data.forEach { information ->
                    val constraintSet = ConstraintSet()
                    val findViewById = TopIconButton(requireContext())
                    findViewById.id = View.generateViewId()
                    findViewById.setData(information, dynamicLine.lineBasicInfoDto.lineUuid)
                    binding.root.addView(findViewById)
                    menuButtons.add(findViewById)
                    // Cloned after addView so the set includes the new button; applyTo then fixes
                    // its constraints before the next iteration clones again.
                    constraintSet.clone(binding.root)
                    constraintSet.connect(
                        findViewById.id,
                        ConstraintSet.BOTTOM,
                        id,
                        ConstraintSet.TOP,
                        requireContext().dp2px(16f).toInt()
                    )
                    constraintSet.connect(
                        findViewById.id,
                        ConstraintSet.START,
                        id,
                        ConstraintSet.START,
                        0
                    )
                    constraintSet.connect(
                        findViewById.id,
                        ConstraintSet.END,
                        id,
                        ConstraintSet.END,
                        0
                    )

                    constraintSet.applyTo(binding.root)
                    // The next button is anchored to this one, so it goes above it.
                    id = findViewById.id
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun locationChangedEvent(data: RefreshLocation) {
       // A location refresh reruns the whole load, including the line request, the shifts request
       // and initData.
       getData()
    }

    /**
     * Presenter failures and request lifecycle events need no handling here; the menu just keeps
     * its current buttons.
     */
    override fun onFail(presenter: Any?, msg: String?) {}

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}
}
