/*
 * Shows real-time details for one bus line: a map, a station chart inside a bottom sheet, and a
 * forecast panel, all kept on the same selected station. The line arrives as JSON in the "object"
 * argument. initChildView parses it, then loadLineDetails either reads cached station data keyed
 * by line code, md5 and direction, or asks LineDetailsMD5Presenter for the md5 first and falls
 * back to LineDetailsPresenter. Each setLineDetails call restarts bus-position polling every
 * refreshTime ms, starts a traffic request that re-posts itself every three minutes, and fetches
 * station remarks. Presenters report through BaseCallback and their observe blocks, and
 * refreshLineDetails blocks direction switches while details load.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.details

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.amap.api.maps.MapsInitializer
import com.vellarex.customize.bus.http.bean.BusStation
import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.customize.bus.http.bean.LineBasicInfo
import com.vellarex.customize.bus.http.bean.LineBasicInfoReq
import com.vellarex.customize.bus.http.bean.LineDetailsInfoBean
import com.vellarex.customize.bus.http.bean.LineStationBusPositionReq
import com.vellarex.customize.bus.http.bean.ReportMenuClickRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.customize.bus.http.presenter.real.LineDetailsMD5Presenter
import com.vellarex.customize.bus.http.presenter.real.LineDetailsPresenter
import com.vellarex.customize.bus.http.presenter.real.LineStationBusInfoPresenter
import com.vellarex.customize.bus.http.presenter.real.LineTrafficPresenter
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationMenuPresenter
import com.vellarex.customize.bus.http.widget.notice.LineNoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.dao.CollectionLineCache
import com.vellarex.ibd.smart.model.custom.bus.dao.RealBusLineCache
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.bus.BusDetailsFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.chart.LineForecastView
import com.vellarex.ibd.smart.model.custom.bus.util.DeCoder
import com.vellarex.ibd.base.domain.request.LineStationRemarksReq
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

import kotlinx.android.synthetic.main.custom_fragment_real_bus_line_details.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements BaseCallback so the presenters bound in onCreate can report request start and finish,
 * and InformationMenuCallback so informationMenu receives the bottom menu entries.
 */
class LineDetailsFragment : BaseFragment(), BaseCallback,
    InformationMenuPresenter.InformationMenuCallback {

    /**
     * Kept from initRootView because initChildView hands it to line_map_view.onCreate, which runs
     * after inflation.
     */
    private var savedInstanceState: Bundle? = null
    private var TAG = "JDOE"
    override fun onFail(presenter: Any?, msg: String?) {
    }

    /**
     * An md5 request starting marks details as refreshing, so exchanged() ignores direction taps
     * until LineDetailsPresenter finishes or loadLineDetails resolves from cache.
     */
    override fun onRequestBegin(presenter: Any?) {
        if (presenter is LineDetailsMD5Presenter)
            refreshLineDetails = true
    }

    /**
     * Only two presenters matter here: finishing a details request re-enables direction switching,
     * and finishing a traffic request schedules the next one.
     */
    override fun onRequestFinish(presenter: Any?) {
        when (presenter) {
            is LineDetailsPresenter -> {
                refreshLineDetails = false
            }

            is LineTrafficPresenter -> {
                // Runs after every traffic request, successful or not, so lineTrafficRunnable
                // fires again 180000 ms (three minutes) later and the poll repeats; setLineDetails
                // removes a pending runnable before starting a fresh cycle.
                postDelayed(lineTrafficRunnable,
                    180000)
            }
        }
    }

    private fun loadBusPositions() {
        // Cancelling the previous job first keeps a single polling loop alive, for example when a
        // direction change calls setLineDetails again.
        busPositionJob?.cancel()
        // Launching in lifecycleScope ties the loop to the fragment lifecycle, so it stops when
        // that scope is cancelled.
        busPositionJob = lifecycleScope.launch(Dispatchers.Main) {
            loadBusPosition()
        }
    }

    /**
     * One polling round: fetch positions, update chart and map, refresh the forecast for the
     * current station, wait refreshTime, then call itself, so it repeats until busPositionJob is
     * cancelled.
     */
    private suspend fun loadBusPosition() {
        val result = safeRequest { getRealTimeBusService().getBusPosition(getLineReq()) }
        if (result.code == 0) {
            LogUtil.i(result.data)
            // Keeps buses whose decoded seq is at least 1 and below the chart's lastStationSeq;
            // with lastStationSeq 20, seqs 1 to 19 pass, and with no chart view the bound is 0 so
            // nothing passes.
            val data = result.data?.filter {
                val decodeBusSeq = DeCoder.decodeBusSeq(it.seq)
                decodeBusSeq < line_chart_view?.lastStationSeq ?: 0
                        && decodeBusSeq >= 1
            }?.map {
                // Only a non-empty busNum goes through DeCoder.decodeBusNum; an empty one is left
                // as is.
                if (it.busNum.isNotEmpty()) {
                    it.busNum = DeCoder.decodeBusNum(it.busNum)
                }
                // The items are changed in place, so after this block seq, latitude and longitude
                // hold the DeCoder results as strings, ready for the chart and map.
                it.seq = DeCoder.decodeBusSeq(it.seq).toString()
                it.latitude = DeCoder.decodeLatLng(it.latitude.toDoubleSafely()).toString()
                it.longitude = DeCoder.decodeLatLng(it.longitude.toDoubleSafely()).toString()
                it
            }
            LogUtil.i("LineDetails", "请求车辆位置刷新")
            // Chart and map are updated only when data is non-null; a failed request leaves the
            // previous positions on screen.
            data?.let {
                line_chart_view?.setBusPosition(it)
                line_map_view.setBusPosition(it)
            }
        }
        LogUtil.i("显示最近车辆位置刷新")
        // The forecast for the current station is refreshed every round, even when the position
        // request failed.
        lineStationBusInfoPresenter.get(arrayListOf(getLineStationBusReq()))
        //间隔后再次轮询车辆位置
        delay(refreshTime)
        // Calling itself after the delay continues the loop; cancelling busPositionJob during the
        // delay ends the chain.
        loadBusPosition()
    }

    /**
     * Requests remarks for the current line and direction and hands them to the chart;
     * setLineDetails calls it after each details load.
     */
    private fun getZhaoShouTing() {

        lifecycleScope.launch {
            // Missing line fields are sent as empty strings, and the direction is sent as its
            // number text, "1" or "2".
            val lineStationRemarksReq = LineStationRemarksReq(
                lineBasicInfo?.businessType ?: "",
                directionType.toString(),
                lineBasicInfo?.lineCode ?: "",
                lineBasicInfo?.lineType ?: "")

            val result = safeRequest {
                getZhaoShouTingRequest(lineStationRemarksReq)
            }
            // The chart receives the data only when the request succeeded.
            if (result.isSuccessful) {
                line_chart_view?.setZhaoShouTing(result.data!!)

            }
        }
    }

    /**
     * Presenters bound here are unbound in onDestroy, and the EventBus registration here is what
     * delivers onNoticeLoadStatus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lineDetailsPresenter.bindView(this)
        lineDetailsMd5Presenter.bindView(this)
        lineTrafficPresenter.bindView(this)
        informationMenuPresenter.bindView(this)
        EventBus.getDefault().register(this)

        // On success the md5 is stored and loadLineDetails runs again, now taking its cache
        // branch; on failure the cache is skipped and details are requested directly.
        lineDetailsMd5Presenter.observe(this) {
            if (it.code == 0) {
                md5 = it.data
                //重新判断是否从缓存获取线路信息
                loadLineDetails()
            } else {
                lineDetailsPresenter.get(getLineReq())
            }
        }
        // On success the details are cached under the same "lineCode:md5:direction" key that
        // loadLineDetails reads, so a later visit with the same md5 and direction skips the
        // network.
        lineDetailsPresenter.observe(this) {
            LogUtil.i("LineInfo", "从服务器更新线路信息")
            if (it.code == 0)
            //设置线路信息

            {
                //更新到本地缓存
                RealBusLineCache.setLineInfo("${lineBasicInfo!!.lineCode}:$md5:$directionType",
                    Gson().toJson(it.data))
                setLineDetails(it.data)
            } else {
                showLongToast(it.message)
            }
        }
        lineStationBusInfoPresenter.bindView(this)
        // Requests carry a one-element list for the current station, so only the first forecast
        // entry is shown; an empty list leaves the panel as it was.
        lineStationBusInfoPresenter.observe(this) {
            if (it.code == 0) {
                if (it.data.isNotEmpty()) {
                    line_forecast_view.setForecast(it.data.first())
                }
            }
        }
        // Traffic data goes to both chart and map so their congestion display matches.
        lineTrafficPresenter.observe(this) {
            if (it.code == 0) {
                LogUtil.i(it.data)
                line_chart_view?.setLineTraffic(it.data)
                line_map_view?.setLineTraffic(it.data)
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_top_real_line, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The collection item's title reflects whether CollectionLineCache holds this line, and
     * onOptionsItemSelected toggles by comparing that title, so both texts must stay identical in
     * the two methods.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val findCache = CollectionLineCache.findCache(lineBasicInfo!!)
        if (findCache != null) {
            menu.findItem(R.id.up_bus_remind).title = "已收藏"
        } else {
            menu.findItem(R.id.up_bus_remind).title = "收藏"
        }
        // A missing config value defaults to "1", so the evaluation item is hidden only when the
        // config is exactly "0".
        val evaluationVisibility: String =
            AppConfigCache.getAppConfigValue("realtimeEvaluationEnable") ?: "1"
        if (evaluationVisibility == "0")
            menu.findItem(R.id.line_evaluation).isVisible = false


    }

    /**
     * Handles three items: evaluation routes to feedback with the line name as "arg1", the
     * collection item toggles, and the bus list opens BusDetailsFragment; all then fall through to
     * super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.line_evaluation) {
            val bundle = Bundle()
            val lineName = lineBasicInfo?.lineName ?: ""
            bundle.putString("arg1", lineName)

            RouterForwardUtils.startFragmentRouter(requireContext(),
                "feedbackAction",
                "线路评价",
                bundle)
        } else if (item.itemId == R.id.up_bus_remind) {
            // The toggle is decided by the current title text, not by isChecked.
            item.isChecked = !item.isChecked
            if (item.title == "已收藏") {
                //取消收藏
                CollectionLineCache.deleteCollection(lineBasicInfo!!)
                item.title = "收藏"


                showLongToast("已取消收藏")
            } else if (item.title == "收藏") {
                //收藏
                CollectionLineCache.saveCollection(lineBasicInfo!!)
                item.title = "已收藏"
                showLongToast("已收藏")
            }
        } else if (item.itemId == R.id.bus_list) {
            // The bus list needs at least one polled position, so it cannot open before the first
            // successful poll.
            if (line_chart_view.busPositionList.isEmpty()) {
                showLongToast("暂未获取到车辆信息，请稍候再试")
            } else {
                val bundle = Bundle()
                // lineKey uses the same cache key format as loadLineDetails, letting the next
                // screen find the cached line info.
                bundle.putString("lineKey",
                    "${lineBasicInfo!!.lineCode}:$md5:${directionType}")
                bundle.putString("traffic", Gson().toJson(line_chart_view.trafficList))
                bundle.putString("busPosition", Gson().toJson(line_chart_view.busPositionList))
                // The chart's current value is shifted down by one before passing, so a current of
                // 3 is sent as 2.
                bundle.putInt("currentPosition", line_chart_view.current - 1)
                val context = requireContext()
                // Fast repeated taps are ignored so the list screen is not opened twice.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(context,
                        BusDetailsFragment::class.java.name,
                        "车辆列表",
                        bundle)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Parsed from arguments in initChildView; when parsing gives null the fragment finishes, so
     * the !! uses elsewhere rely on it being set.
     */
    private var lineBasicInfo: LineBasicInfo? = null
    /**
     * Takes 1 or 2: the argument value (default 1), then toggled by exchanged(); loadLineDetails
     * turns 0 into 1.
     */
    private var directionType = 1
    /**
     * Null until the md5 request succeeds; only a non-empty value lets loadLineDetails use the
     * cache.
     */
    private var md5: String? = null
    /**
     * True while line details are being fetched; exchanged() ignores direction taps while it is
     * true.
     */
    private var refreshLineDetails = false
    private val lineDetailsMd5Presenter = LineDetailsMD5Presenter()
    private val lineDetailsPresenter = LineDetailsPresenter()
    private val lineStationBusInfoPresenter = LineStationBusInfoPresenter()
    private val lineTrafficPresenter = LineTrafficPresenter()
    private val informationMenuPresenter = InformationMenuPresenter()

    override fun onDestroy() {
        super.onDestroy()
        lineDetailsMd5Presenter.unBindView()
        lineDetailsPresenter.unBindView()
        lineTrafficPresenter.unBindView()
        lineStationBusInfoPresenter.unBindView()
        informationMenuPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Privacy flags are passed to the map SDK before the layout containing the map view is
     * inflated, and options menu callbacks are enabled here.
     */
    override fun initRootView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        this.savedInstanceState = savedInstanceState
        setHasOptionsMenu(true)
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        return inflater!!.inflate(R.layout.custom_fragment_real_bus_line_details,
            container,
            false)
    }

    override fun initChildView() {
        // The activity toolbar becomes the support action bar so the menu from onCreateOptionsMenu
        // shows on it.
        val toolbar: Toolbar = requireActivity().findViewById(R.id.toolbar)
        toolbar.inflateMenu(R.menu.toolsbar_line_evaluation)
        toolbar.popupTheme = R.style.OverflowMenuStyle
        toolbar.overflowIcon = resources.getDrawable(R.drawable.ic_more_vert)
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.setSupportActionBar(toolbar)

        // When upTipsOrDown is not -1, a confirmation dialog must be accepted before finishing;
        // otherwise the fragment closes at once, the same check onKeyDown applies to the back key.
        toolbar.setNavigationOnClickListener {
            if (line_forecast_view.upTipsOrDown != -1) {
                AlertDialog.Builder(requireContext())
                    .setMessage("当前设置了上下车提醒,退出后会自动取消,是否确认退出?")
                    .setPositiveButton("退出") { dialog, which ->
                        finishThis()
                    }
                    .setNegativeButton("取消", null)
                    .show()
            } else {
                finishThis()
            }
        }
        val gson = CustomBusApplication.getGson()

        val arguments = arguments
        // A missing argument becomes an empty string, which Gson parses to null, so the error
        // branch below shows a toast and finishes.
        val lineBasicInfoStr = arguments?.getString("object") ?: ""
        lineBasicInfo = gson.fromJson(lineBasicInfoStr, LineBasicInfo::class.java)
        if (null == lineBasicInfo) {
            showLongToast("线路信息错误！")
            finishThis()
            return
        }
        // 默认方向为 1
        directionType = lineBasicInfo!!.dirctionType?.toIntSafely(1) ?: 1

        //加载地图
        line_map_view.onCreate(savedInstanceState)
        // The config value picks the starting sheet state: "1" half expanded, "2" collapsed with
        // the chart hidden, anything else including null fully expanded.
        val fromJson = AppConfigCache.getAppConfigValue("rbDetailePageCoverPosition")
        behavior = BottomSheetBehavior.from(line_details_root)
        if (fromJson == "1") {
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            line_chart_view?.visibility = View.VISIBLE
        } else if (fromJson == "2") {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            line_chart_view?.visibility = View.INVISIBLE
        } else {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            line_chart_view?.visibility = View.VISIBLE
        }
        // Each settled state tells the map 0, 1 or 2 for collapsed, half or expanded; group is
        // visible only when expanded and viewDropDown otherwise.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        line_map_view?.onMapShowStatusChanged(0)
                        group?.visibility = View.INVISIBLE
                        if (viewDropDown != null) {
                            viewDropDown.visibility = View.VISIBLE
                        }
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        line_map_view?.onMapShowStatusChanged(2)
                        viewDropDown?.visibility = View.INVISIBLE
                        group?.visibility = View.VISIBLE
                    }

                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        line_map_view?.onMapShowStatusChanged(1)
                        group?.visibility = View.INVISIBLE
                        if (viewDropDown != null) {
                            viewDropDown.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // The chart is hidden only when the offset is exactly 0 and shown at any other offset,
            // so it disappears while the sheet rests at its collapsed height.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset == 0F) {
                    if (line_chart_view != null && line_chart_view!!.visibility == View.VISIBLE) {
                        line_chart_view?.visibility = View.INVISIBLE
                    }
                } else {
                    if (line_chart_view != null && line_chart_view!!.visibility == View.VISIBLE) {
                        return
                    } else {
                        line_chart_view?.visibility = View.VISIBLE
                    }
                }
            }
        })
        // Starts the md5, cache and details chain that ends in setLineDetails.
        loadLineDetails()
        // This fragment's toString serves as the tag that onNoticeLoadStatus matches to show or
        // hide line_notice_container.
        lineNoticeFragment =
            LineNoticeBannerFragment.getNewInstance(lineBasicInfo!!.lineName)
        onAddChildFragment(R.id.line_notice_container, lineNoticeFragment)
        // Only a fragment result is placed in vp_information; a resource id result is ignored.
        AdRepository.loadAd(requireContext(),
            AdPosition.RTB_DETAIL.value,
            success = {
                when (it) {
                    is AdRepository.AdResult.FragmentResult -> {
                        onAddChildFragment(R.id.vp_information, it.fragment)
                    }

                    is AdRepository.AdResult.ResIdResult -> {
                    }
                }
            })
        // Code 2 opens downBusStationDialog from the chart's current station; a missing chart,
        // details or station seq shows a failure toast, and other codes are ignored.
        line_forecast_view.setBusTipsListener(object :
            LineForecastView.BusTipsListener {
            override fun busTipsCallback(code: Int) {
                when (code) {
                    2 -> {
                        if (line_chart_view != null) {
                            val lineDetailsInfo = line_chart_view.lineDetailsInfo
                            if (lineDetailsInfo != null) {
                                val currentSeq = line_chart_view.currentStation?.seq?.toIntSafely()
                                if (currentSeq != null) {
                                    downBusStationDialog(lineDetailsInfo, currentSeq)
                                } else {
                                    showLongToast("设置下车提醒失败")
                                }
                            } else {
                                showLongToast("设置下车提醒失败")
                            }
                        } else {
                            showLongToast("设置下车提醒失败")
                        }
                    }

                    else -> {}
                }
            }
        })
        // Entries for menu code "LDA1" arrive later through informationMenu.
        informationMenuPresenter.getInformationMenu(InformationMenuRequest("LDA1"))
    }

    override fun initListener() {
        // Chart and map listeners mirror each other: each refreshes the forecast request, records
        // the station in lineBasicInfo, and pushes the station to the other two views.
        line_chart_view?.setStationChangedListener(object : StationChangedListener {
            override fun onStationChanged(currentStation: BusStation?) {
                resetBusPositionRequest()
                if (currentStation != null) {
                    readCollectData(currentStation)
                }
                line_forecast_view.busStation = currentStation
                line_map_view.setCurrentStation(currentStation)


            }
        })
        line_map_view.setStationChangedListener(object : StationChangedListener {
            override fun onStationChanged(currentStation: BusStation?) {
                resetBusPositionRequest()
                if (currentStation != null) {
                    readCollectData(currentStation)
                }
                line_chart_view?.setCurrentStation(currentStation)
                line_forecast_view.busStation = currentStation


            }
        })
        line_forecast_view.setOnExchangeListener(object :
            LineForecastView.ExchangeLineListener {
            override fun exchanged() {
                // Direction flips between 1 and 2 and details reload; taps are ignored while a
                // details load is in progress.
                if (!refreshLineDetails) {
                    directionType = if (directionType == 1) {
                        2
                    } else {
                        1
                    }
                    loadLineDetails()
                    showLongToast("正在换向，请稍候")
                }

            }
        })

    }

    /**
     * 将选中站点的信息记录到线路信息中
     */
    fun readCollectData(station: BusStation) {
        // Changes lineBasicInfo in place, so a later saveCollection stores the chosen station with
        // the line.
        lineBasicInfo?.stationName = station.stationName
        lineBasicInfo?.seq = station.seq
        lineBasicInfo?.lineStationId = station.lineStationId
    }

    /**
     * With line "12", md5 "ab" and direction 2 the key is "12:ab:2"; a cache miss sends a network
     * request with refreshLineDetails true, a hit parses and shows the data at once.
     */
    private fun loadLineDetails() {
        if (!md5.isNullOrEmpty()) {
            LogUtil.i("LineInfo", "使用本地缓存线路信息")
            // A direction of 0 is treated as 1 before building the cache key.
            if (directionType == 0) {
                directionType = 1
            }
            val lineKey = "${lineBasicInfo!!.lineCode}:$md5:${directionType}"
            val lineInfo = RealBusLineCache.getLineInfo(lineKey)
            if (TextUtils.isEmpty(lineInfo)) {
                refreshLineDetails = true
                lineDetailsPresenter.get(getLineReq())
            } else {
                refreshLineDetails = false
                setLineDetails(Gson().fromJson(lineInfo, LineDetailsInfoBean::class.java)!!)
            }
        } else {
            lineDetailsMd5Presenter.get(getLineReq())
        }
    }

    //  按当前站点重新请求站点车辆信息
    private fun resetBusPositionRequest() {
        // Sent on every station change so the forecast matches the newly selected station at once
        // instead of waiting for the next poll.
        lineStationBusInfoPresenter.get(arrayListOf(getLineStationBusReq()))
    }

    /**
     * The map view has no lifecycle of its own, so resume, pause and view destruction are
     * forwarded to it here.
     */
    override fun onResume() {
        super.onResume()
        line_map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        line_map_view.onPause()
    }

    override fun onDestroyView() {
        line_map_view.onDestroyView()
        // Audio held by the forecast view is released before the view hierarchy goes away.
        line_forecast_view.releaseAudio()
        super.onDestroyView()
    }

    /**
     * Adds one rounded 30 dp tall button per entry to ll_bottom_menu; a tap opens the entry's url
     * and reports its id, and a non-zero code adds nothing.
     */
    override fun informationMenu(data: ResultBean<ArrayList<InformationMenuResponse>>, code: Int) {
        if (data.code == 0) {
            val right = dp2px(requireContext(), 16F).toInt()
            data.data.forEach {
                val materialButton = MaterialButton(requireContext())
                materialButton.cornerRadius = dp2px(requireContext(), 18F).toInt()
                // Zero insets and minimum height let the button fill exactly the 30 dp set in its
                // layout params.
                materialButton.insetBottom = 0
                materialButton.insetTop = 0
                materialButton.minHeight = 0
                materialButton.text = it.name
                materialButton.setOnClickListener { _ ->
                    RouterForwardUtils.openWebOrNativeAction(requireContext(),
                        it.url,
                        it.name)
                    reportMenuClick(ReportMenuClickRequest(it.id))
                }

                val layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        dp2px(requireContext(), 30F).toInt()
                    )
                // Side margins are 16 dp and top and bottom half that; at 3x density 48 px becomes
                // 24 px.
                layoutParams.setMargins(right, (right / 2), right, (right / 2))
                ll_bottom_menu.addView(materialButton, layoutParams)
            }
        }
    }

    private fun reportMenuClick(bean: ReportMenuClickRequest) {
        // The click report is sent without waiting or handling its result.
        lifecycleScope.launch(Dispatchers.Main) {
            reportMenuClickRequest(bean)
        }
    }

    /**
     * The map gets the details first, then the chart selects the station nearest the user and the
     * forecast and map follow the chart's current station.
     */
    private fun setLineDetails(lineDetailsInfo: LineDetailsInfoBean) {
        line_map_view.setLineDetailsInfo(lineDetailsInfo)

        val station = lineDetailsPresenter.getNearByStationToUser(lineDetailsInfo)
        showLongToast("已自动切换至距您最近的站点")
        // With no nearest station, polling, traffic and remarks are not started, although the map
        // already has the details and the toast has shown.
        if (station !== null) {
            line_chart_view?.setLineDetailsInfo(lineDetailsInfo, station.seq.toIntSafely())
            line_forecast_view.setLineDetailsInfo(lineDetailsInfo)
            line_forecast_view.busStation = line_chart_view?.currentStation
            line_map_view.setCurrentStation(line_chart_view?.currentStation)
            LogUtil.i("BusPositionPresenter", "车辆位置刷新取消！")
            // The pending traffic runnable is removed before the new traffic request, so its
            // finish starts a single three-minute cycle.
            removeCallback(lineTrafficRunnable)
            loadBusPositions()
            lineTrafficPresenter.get(getLineReq())
            LogUtil.i(getLineReq())
            getZhaoShouTing()
        }

    }

    /**
     * Unlike getLineStationBusReq it tolerates a null lineBasicInfo by sending empty strings.
     */
    private fun getLineReq(): LineBasicInfoReq {
        val lineCode = lineBasicInfo?.lineCode ?: ""
        val lineType = lineBasicInfo?.lineType ?: ""
        val businessType = lineBasicInfo?.businessType ?: ""
        val dirctionType = directionType.toString()
        return LineBasicInfoReq(businessType, dirctionType, lineCode, lineType)
    }

    private fun getLineStationBusReq(): LineStationBusPositionReq {
        val lineCode = lineBasicInfo!!.lineCode
        val lineType = lineBasicInfo!!.lineType
        val businessType = lineBasicInfo!!.businessType
        val direction = directionType.toString()
        // An empty station id is sent when the chart has no current station yet.
        val stationId = line_chart_view?.currentStation?.lineStationId ?: ""

        return LineStationBusPositionReq(businessType,
            direction,
            lineCode,
            stationId,
            lineType)
    }

    /**
     * The event tag is matched against each notice fragment's toString; FAILED hides that
     * container and any other status shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        if (event.loadStatus == NoticeStatus.FAILED) {
            LogUtil.i("${event.noticeTag} 加载失败")
            when (event.noticeTag) {
                lineNoticeFragment.toString() -> {
                    //广告加载失败后，隐藏掉广告位。
                    line_notice_container.visibility = View.GONE
                }

                noticeFragment.toString() -> {
                    //广告加载失败后，隐藏掉广告位。
                    bottom_banner.visibility = View.GONE
                }
            }
        } else {
            when (event.noticeTag) {
                lineNoticeFragment.toString() -> {
                    //广告加载成功后，显示广告位。
                    line_notice_container.visibility = View.VISIBLE
                }

                noticeFragment.toString() -> {
                    //广告加载成功后，显示广告位。
                    bottom_banner.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Lists the stations after the first currentSeq entries: with 10 stations and currentSeq 4 the
     * array has 6 names, and choosing item 0 sets lineStationList[4] as the down station.
     */
    private fun downBusStationDialog(lineDetailsInfo: LineDetailsInfoBean, currentSeq: Int) {
        val stations = arrayOfNulls<String>(lineDetailsInfo.lineStationList.size - currentSeq)
        var i = 0
        var j = 0
        for (station in lineDetailsInfo.lineStationList) {
            i++
            if (i > currentSeq) {
                stations[j] = station.stationName
                j++
            }
        }
        AlertDialog.Builder(requireContext())
            .setTitle("请选择下车站点")
            .setSingleChoiceItems(stations, 0) { dialog, which ->
                line_forecast_view.setDownStation(lineDetailsInfo.lineStationList[which + currentSeq])
                dialog?.dismiss()
            }
            .show()
    }

    private var noticeFragment: NoticeBannerFragment? = null
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var lineNoticeFragment: LineNoticeBannerFragment
    /**
     * Wait in milliseconds between bus position polls.
     */
    private val refreshTime: Long = 6000
    private var busPositionJob: Job? = null

    /**
     * With a reminder set, the back key shows the confirmation dialog and is consumed; otherwise
     * it goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (line_forecast_view.upTipsOrDown != -1) {
                AlertDialog.Builder(requireContext())
                    .setMessage("当前设置了上下车提醒,退出后会自动取消,是否确认退出?")
                    .setPositiveButton("退出") { dialog, which ->
                        finishThis()
                    }
                    .setNegativeButton("取消", null)
                    .show()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * Posted from onRequestFinish and removed in setLineDetails; each run sends one traffic
     * request, whose finish schedules the next.
     */
    private val lineTrafficRunnable = Runnable {
        //线路拥堵率
        lineTrafficPresenter.get(getLineReq())
    }
}
