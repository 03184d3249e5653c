/*
 * Shows the details of one transit plan held in an AMap BusPath. The steps are drawn as head,
 * walk, bus and foot rows in details_ll, and a polling loop refreshes each bus row's arrival text
 * every six seconds. Tapping a bus row or imageView sends coordinates and a line key through
 * LineInfoBasicPresenter, whose result opens LineDetailsFragment. A second chain,
 * SearchLinePresenter then SearchLineTypePresenter, stores a LineStation in imageView.tag and
 * opens the same screen with a line type. The boarding reminder lives in upBusTips: a dialog sets
 * it, the poll checks it, and each change is posted as an ArrivalsStationTips event.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.lifecycleScope

import com.amap.api.services.route.BusPath
import com.amap.api.services.route.BusStep
import com.vellarex.customize.bus.http.bean.LineInfoBasic
import com.vellarex.customize.bus.http.bean.LineStation
import com.vellarex.customize.bus.http.bean.RecentBusByLineRequest
import com.vellarex.customize.bus.http.bean.SearchLineTypeRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.SearchLineTypePresenter
import com.vellarex.customize.bus.http.presenter.real.LineInfoBasicPresenter
import com.vellarex.customize.bus.http.presenter.real.SearchLinePresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.dao.KeyWordDao
import com.vellarex.ibd.smart.model.custom.bus.dao.SearchKeyWordLibrary
import com.vellarex.ibd.smart.model.custom.bus.event.ArrivalsStationTips
import com.vellarex.ibd.smart.model.custom.bus.event.CancelArrivalsStationTips
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.LineDetailsFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.BusPathUtils.getBusDetails
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.BusPathUtils.getBusLineName
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.BusPathUtils.getLocalBusLineName
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.view.ItemRoutePlanDetailsBus
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.view.ItemRoutePlanDetailsFoot
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.view.ItemRoutePlanDetailsHead
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.view.ItemRoutePlanDetailsWalk

import kotlinx.android.synthetic.main.custom_fragment_plan_details.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the BaseCallback for every presenter it binds, so request failures from all three
 * presenters arrive in onFail.
 */
class PlanDetailsFragment : BaseFragment() , BaseCallback{
    /**
     * Read from the "obj" argument in initChildView, so no member that reads it may run before
     * that.
     */
    private lateinit var busPath: BusPath
    private lateinit var start: String
    private lateinit var end: String
    /**
     * Running index handed to each ItemRoutePlanDetailsBus as it is added; it rises only when a
     * bus row is really added.
     */
    private var count = 0
    private lateinit var searchLineTypePresenter: SearchLineTypePresenter
    private lateinit var searchLinePresenter: SearchLinePresenter
    private lateinit var lineInfoBasicPresenter: LineInfoBasicPresenter
    /**
     * Reminder state: -1 means off, 0 means notify when the bus is about to arrive, and 1 to 10
     * means notify that many minutes ahead. A seek bar value of 0 chosen through the second option
     * therefore acts like the first option.
     */
    private var upBusTips = -1

    fun gotoLinStationDetail(key: String) {
        // Coordinates come from the bus row with the same key, or else from the first step
        // that has a bus line.
        val row = (0 until (details_ll?.childCount ?: 0)).map { details_ll.getChildAt(it) }
            .filterIsInstance<ItemRoutePlanDetailsBus>().firstOrNull { it.key == key }
        // Fallback source: the first bus line of the first step that has any bus lines.
        val busLine = busPath.steps.firstOrNull { !it.busLines.isNullOrEmpty() }?.busLines?.get(0)
        val startPoint = row?.startLatLonPoint ?: busLine?.departureBusStation?.latLonPoint
        val endPoint = row?.endLatLonPoint ?: busLine?.arrivalBusStation?.latLonPoint
        // With no row match and no step that has a bus line, nothing is requested and the tap has
        // no effect.
        if (startPoint == null || endPoint == null) return
        // The response is handled by the observer set up in initLineInfoBasicPresenter, not here.
        lineInfoBasicPresenter.get(
            LineInfoBasic(
                END_LATITUDE = endPoint.latitude.toString(),
                END_LONGITUDE = endPoint.longitude.toString(),
                LINE_ID = key,
                START_LATITUDE = startPoint.latitude.toString(),
                START_LONGITUDE = startPoint.longitude.toString(),
            )
        )
    }
    private fun initLineInfoBasicPresenter() {
        lineInfoBasicPresenter = LineInfoBasicPresenter()
        lineInfoBasicPresenter.bindView(this)
        // Receives the result of gotoLinStationDetail and opens LineDetailsFragment with the
        // returned data serialized as JSON under "object".
        lineInfoBasicPresenter.observe(this) {
            if (it.code == 0) {
                val bundle = Bundle()
                bundle.putString("object", CustomBusApplication.gson.toJson(it.data))
                val context = requireContext()
                // A fast second tap drops the navigation after the bundle is built, so one
                // response opens only one screen.
                if (BtnClickUtils.isFastDoubleClick()) {
                    return@observe
                }
                context.openFragment(
                    LineDetailsFragment::class.java.name,
                    it.data.lineName,
                    bundle
                )
            } else {
                showLongToast(it.message)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initSearchLinePresenter() {
        searchLinePresenter = SearchLinePresenter()
        searchLinePresenter.bindView(this)
        searchLinePresenter.observe(this) {
            if (it.code == 0) {
                // Stores the found LineStation in imageView.tag, where openRealTimeBus reads it
                // later; that method needs this step to have run first.
                imageView.tag = it.data
                busPath.steps.forEach { bus ->
                    if (bus.busLines != null && bus.busLines.isNotEmpty()) {
                        bus.busLines.forEach { item ->
                            if (item.busLineName.contains(it.data.lineName)) {
                                val start = item.departureBusStation.latLonPoint
                                val end = item.arrivalBusStation.latLonPoint
                                // On a match the line type is looked up first. That response, or
                                // its failure through onFail, ends in openRealTimeBus.
                                searchLineTypePresenter.searchLineType(
                                    SearchLineTypeRequest(
                                        it.data.lineCode,
                                        start.latitude.toString(),
                                        start.longitude.toString(),
                                        end.latitude.toString(),
                                        end.longitude.toString()
                                    )
                                )
                                // Leaves the whole observer, so no further steps are checked after
                                // the first match.
                                return@observe
                            }
                        }
                    }
                    // Reached once for each step that produced no match, opening the detail screen
                    // with the default line type 1.
                    openRealTimeBus()
                }


            } else {
                showLongToast("未查询到线路")
            }
        }
    }

    /**
     * Only a failed line-type lookup falls back to opening the screen with type 1; failures from
     * the other presenters are ignored here.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        if (presenter is SearchLineTypePresenter) {
            openRealTimeBus()
        }
    }
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    private fun openRealTimeBus(lineType: Int = 1) {
        // The cast needs imageView.tag to hold a LineStation, which only the SearchLinePresenter
        // observer sets.
        val lineStation = imageView.tag as LineStation
        lineStation.lineType = lineType.toString()
        val bundle = Bundle()
        bundle.putString("object", CustomBusApplication.gson.toJson(lineStation))
        // Passes launch model 0 in the bundle along with the serialized station, unlike the
        // LineInfoBasic path, which sends only "object".
        bundle.putInt("launchModel", 0)
        val context = requireContext()
        if (BtnClickUtils.isFastDoubleClick()) {
            return
        }
        context.openFragment(
            LineDetailsFragment::class.java.name,
            lineStation.lineName,
            bundle
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchLineTypePresenter = SearchLineTypePresenter()
        searchLineTypePresenter.bindView(this)
        // Starts from line type 1 and replaces it only when the response succeeds with data.
        // toIntSafely(1) maps a non-numeric type back to 1, so a type of "2" gives 2 and "x" gives
        // 1.
        searchLineTypePresenter.observe(this) {
            var lineType = 1
            if (it.code == 0 && it.data != null) {
                try {
                    it.data.lineType?.let { type -> lineType = type.toIntSafely(1) }
                } catch (e: Exception) {

                }
            }
            openRealTimeBus(lineType)
        }
        // All presenters are created in onCreate, before initChildView and any click can use them.
        initSearchLinePresenter()
        initLineInfoBasicPresenter()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_plan_details, container, false)
    }

    override fun getTabName(): String {
        return "换乘详情"
    }

    /**
     * Builds one arrival request per bus row that has a non-empty key, taking the coordinates from
     * that row's start and end points.
     */
    private fun getRecentBusByLine() = arrayListOf<RecentBusByLineRequest>().apply {
        // details_ll is a synthetic view reference, so it is null when no view exists, and the
        // list then stays empty.
        if (details_ll != null) {
            repeat(details_ll.childCount) {
                if (details_ll.getChildAt(it) is ItemRoutePlanDetailsBus) {
                    (details_ll.getChildAt(it) as ItemRoutePlanDetailsBus).let {
                        if (!it.key.isNullOrEmpty()) {
                            add(
                                RecentBusByLineRequest(
                                    businessType = it.businessType,
                                    endLatitude = it.endLatLonPoint?.latitude.toString(),
                                    endLongitude = it.endLatLonPoint?.longitude.toString(),
                                    key = it.key,
                                    lineType = it.lineType,
                                    startLatitude = it.startLatLonPoint?.latitude.toString(),
                                    startLongitude = it.startLatLonPoint?.longitude.toString(),
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun requestRecentBusByLine() {
        // Runs on the main thread because the result is written straight into the bus row views.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val list = getRecentBusByLine()
            // With no keyed bus rows the coroutine returns before the delay, so polling stops for
            // good and is not rescheduled.
            if (list.isNullOrEmpty()) {
                return@launch
            }
            val recentBusByLineList = safeRequest {
                requestRecentBusByLineResponse(list)
            }
            // A non-zero code skips the update, but the loop below still schedules the next poll.
            if (recentBusByLineList.code == 0) {
                recentBusByLineList.data?.let { busList ->
                    repeat(details_ll.childCount) { v ->
                        if (details_ll.getChildAt(v) is ItemRoutePlanDetailsBus) {
                            (details_ll.getChildAt(v) as ItemRoutePlanDetailsBus).let {
                                // Every entry whose lineCode equals the row key is applied in
                                // turn, so when there are duplicates the last one sets the text.
                                for (data in busList) {
                                    if (it.key == data.lineCode) {
                                        // runTime is in seconds, as the divisions by 60 below
                                        // show.
                                        if (data.status == "1" || data.status == "2") {
                                            // For a minutes-ahead reminder: with upBusTips 5 and
                                            // runTime "240", 240 ≤ 300, so event 3 is posted once
                                            // and the reminder is cleared to -1.
                                            if ((upBusTips in 1..10) && data.runTime.toIntSafely() <= upBusTips * 60) {
                                                upBusTips = -1
                                                EventBus.getDefault()
                                                    .post(
                                                        ArrivalsStationTips(
                                                            getBusLineName(busPath),
                                                            3
                                                        )
                                                    )
                                            }
                                            // Zero distance and zero run time count as arriving
                                            // only when the bus's recent station seq is within one
                                            // of the row's seq, for example seq 7 against
                                            // recentStationSeq 6.
                                            if (data.distance == "0" && data.runTime == "0") {
                                                if (abs(data.seq.toIntSafely() - data.recentStationSeq.toIntSafely()) <= 1) {
                                                    it.forecastTime = "距离本站最近车辆 即将到站"
                                                    // In the arrive-now mode upBusTips stays 0, so event
                                                    // 3 is posted again on every poll for as long as
                                                    // this condition holds.
                                                    if (upBusTips == 0) {
                                                        EventBus.getDefault().post(ArrivalsStationTips(getBusLineName(busPath), 3))
                                                    }
                                                }
                                            } else if (data.runTime.toIntSafely() < 60) {
                                                // Any run time under 60 seconds, 0 included, is
                                                // shown as one minute.
                                                it.forecastTime = "距离本站最近车辆预计 1分钟到站"
                                            } else {
                                                // Integer division truncates: a runTime of "150"
                                                // shows 2 minutes.
                                                it.forecastTime = "距离本站最近车辆预计 ${
                                                    (data.runTime.toIntSafely() / 60).toString()
                                                }分钟到站"
                                            }
                                        } else if (data.status == "0" && !data.firstToThisTime.isNullOrEmpty()) {
                                            // For status "0", firstToThisTime in seconds is shown
                                            // in whole minutes, for example "600" gives 10.
                                            it.forecastTime = "距离本站最近车辆预计 ${
                                                (data.firstToThisTime.toIntSafely() / 60).toString()
                                            }分钟"
                                        } else {
                                            it.forecastTime = "暂无车辆实时信息"
                                        }
                                    }
                                }
                                // The click handler is reattached on every successful poll and
                                // opens the line details by this row's key.
                                it.setOnClickListener { v -> gotoLinStationDetail(it.key) }
                            }
                        }
                    }
                }
            }
            // This re-polls every 6 seconds by launching a fresh coroutine. Because it runs in
            // the view's lifecycleScope, the loop stops when the view is destroyed.
            delay(6000)
            // Calls itself from inside the running coroutine after the delay, which starts a new
            // coroutine in the same scope.
            requestRecentBusByLine()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initChildView() {
        // Needs the "obj" argument from newInstance; without it the !! throws. The start and end
        // names default to "".
        busPath = requireArguments().getParcelable<Parcelable>("obj")!! as BusPath
        start = requireArguments().getString("start", "")
        end = requireArguments().getString("end", "")
        // Registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        val title = getBusLineName(busPath)
        item_route_plan_title_tv.text = title
        item_route_plan_content_tv.text = getBusDetails(busPath)
        // Must run after busPath, start and end are set, since it reads all three and then starts
        // polling.
        drawDetailsView()
        // Takes the first line name of the title. For example, "12路/快1→34路" becomes "12路/快1" and
        // then "12路".
        var t = title.substringBefore("→")
        if(t.contains("/")){
            t = t.substringBefore("/")
        }
        KeyWordDao.getSearch(getLocalBusLineName(t), object : KeyWordDao.SearchLikeCallback {
            override fun callback(src: MutableList<SearchKeyWordLibrary>) {
                // The line shortcut is shown only when the local keyword search finds a match, and
                // it uses the first result's key.
                if (src.isNotEmpty()) {
                    imageView.visibility = View.VISIBLE
                    imageView.setOnClickListener {
                        gotoLinStationDetail(src.first().key)
                    }
                }
            }

        })
    }

    /**
     * The button text doubles as the reminder state, so the same tap either opens the dialog or
     * cancels the reminder.
     */
    override fun initListener() {
        tvTips.setOnClickListener { v ->
            val text = tvTips.text
            if (text == "上车提醒") {
                upBusDialog()
            } else if (text == "取消上车提醒") {
                upBusTips = -1
                // Event code 2 is posted on cancel, 1 when a reminder is set in upBusDialog and 3
                // when the poll triggers it.
                EventBus.getDefault().post(ArrivalsStationTips(getBusLineName(busPath), 2))
                tvTips.text = "上车提醒"
            }

        }
    }

    /**
     * Reacts to a cancel made elsewhere, but only for the event whose stationName equals this
     * plan's line name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventTipsArrivalsStation(event: CancelArrivalsStationTips) {
        if (getBusLineName(busPath) == event.stationName) {
            upBusTips = -1
            tvTips.text = "上车提醒"
            showLongToast("取消成功")
        }
    }

    override fun onDestroyView() {
        // Unregistered with the view, since the handler touches tvTips, which goes away with the
        // view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    private fun drawDetailsView() {
        // Layout by position: step 0 gives the head row then its bus, middle steps give walk then
        // bus, and the last step gives its bus then the foot row. With only one step, the step-0
        // branch runs alone, so no foot row is added.
        val size = busPath.steps.size
        repeat(size) {
            if (it == 0) {
                val view = ItemRoutePlanDetailsHead(requireContext(), busPath.steps[it], start)
                // Head and foot rows take their step index as view id.
                view.id = it
                details_ll.addView(view)
                addBus(busPath.steps[it])
            } else {
                if (it == size - 1) {
                    addBus(busPath.steps[it])
                    val view = ItemRoutePlanDetailsFoot(requireContext(), busPath.steps[it], end)
                    view.id = it
                    details_ll.addView(view)
                } else {
                    addWalk(busPath.steps[it])
                    addBus(busPath.steps[it])
                }
            }
        }
        // Starts the arrival polling only after all bus rows exist, because the requests are built
        // from those rows.
        requestRecentBusByLine()
    }

    /**
     * 上车提醒
     */
    @SuppressLint("SetTextI18n")
    private fun upBusDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_up_bus_dialog_view, null)
        val seekBar: AppCompatSeekBar = view.findViewById(R.id.seekBar)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val rg: RadioGroup = view.findViewById(R.id.rg)
        // The seek bar stays disabled until the minutes-ahead option is picked in the radio group.
        seekBar.isEnabled = false
        AlertDialog.Builder(requireContext())
            .setView(view)
            .setPositiveButton("确定") { dialog, which ->
                when (rg.checkedRadioButtonId) {
                    R.id.rb_up_bus_1 -> {
                        upBusTips = 0
                        EventBus.getDefault().post(ArrivalsStationTips(getBusLineName(busPath), 1))
                        tvTips.text = "取消上车提醒"
                    }
                    R.id.rb_up_bus_2 -> {
                        // Takes the seek bar value as minutes; the poll acts on it only in the
                        // range 1 to 10.
                        upBusTips = seekBar.progress
                        tvTips.text = "取消上车提醒"
                        EventBus.getDefault().post(ArrivalsStationTips(getBusLineName(busPath), 1))
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvTime.text = "提前 $progress 分钟通知我"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_up_bus_1 -> {
                    seekBar.isEnabled = false
                    tvTime.text = "实时通知"
                }
                R.id.rb_up_bus_2 -> {
                    seekBar.isEnabled = true
                    tvTime.text = "提前 ${seekBar.progress} 分钟通知我"
                }
            }
        }
    }

    private fun addBus(busStep: BusStep) {
        // Steps without bus lines add no row and leave count unchanged.
        if (busStep.busLines != null && busStep.busLines.isNotEmpty()) {
            details_ll.addView(
                ItemRoutePlanDetailsBus(
                    requireContext(),
                    busStep,
                    count
                )
            )
            count++
        }
    }

    private fun addWalk(busStep: BusStep) {
        // A step whose walk is absent or has no steps adds no walk row.
        if (busStep.walk == null || busStep.walk.steps == null || busStep.walk.steps.isEmpty())
            return
        details_ll.addView(
            ItemRoutePlanDetailsWalk(
                requireContext(),
                busStep
            )
        )
    }

    companion object {
        /**
         * Puts into the arguments the "obj", "start" and "end" values that initChildView reads
         * back, plus a "model" value.
         */
        fun newInstance(busPath: BusPath, model: Int, start: String, end: String) =
            PlanDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("obj", busPath)
                    putInt("model", model)
                    putString("start", start)
                    putString("end", end)
                }
            }
    }
}
