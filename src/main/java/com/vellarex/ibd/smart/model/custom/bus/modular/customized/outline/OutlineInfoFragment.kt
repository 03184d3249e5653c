/*
 * Shows one bus line as a map plus a draggable bottom sheet of stations, with live bus positions
 * on both. The line arrives as JSON in the fragment arguments; initChildView parses it and
 * requests the stations for the current direction. showLineCharts turns a station list into line
 * details for the station view, marks the station nearest the user and starts polling.
 * onTracePointSuccess adds the route points to those details, hands them to the map and restarts
 * polling. The station view and map view pass their current station to each other, and
 * busPositionJob holds the one polling coroutine.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.outline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.BusPositionBean
import com.vellarex.customize.bus.http.bean.BusStation
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.LineBasicInfoReq
import com.vellarex.customize.bus.http.bean.LineDetailsInfoBean
import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.bean.PointLatLng
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.Trace
import com.vellarex.customize.bus.http.bean.getBusStation
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.bean.getTrace
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.realTimeBusService
import com.vellarex.customize.bus.http.presenter.custom.line.LineTracePointPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.StationChangedListener
import com.vellarex.ibd.smart.model.custom.bus.util.DeCoder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.custom_fragment_outline.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OutlineInfoFragment : BaseFragment(), LineTracePointPresenter.LineTracePointCallback {
    /**
     * Created and bound in onCreate and unbound in onDestroy, so it must not be touched before
     * onCreate.
     */
    lateinit var lineTracePointPresenter: LineTracePointPresenter
    var lineInfo: DynamicCarLinesResponse? = null
    /**
     * Kept from onCreate because initChildView has no bundle parameter and the map view needs it
     * for its own onCreate.
     */
    private var savedInstanceState: Bundle? = null

    // 线路运行方向  1:上行  2:下行
    var lineDrivingDirection = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lineTracePointPresenter = LineTracePointPresenter()
        lineTracePointPresenter.bindView(this)
        this.savedInstanceState = savedInstanceState
    }

    override fun onDestroy() {
        super.onDestroy()
        lineTracePointPresenter.unBindView()
    }


    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val customFragmentOutline =
            inflater!!.inflate(R.layout.custom_fragment_outline, container, false);
        return customFragmentOutline
    }

    override fun onResume() {
        super.onResume()
        line_map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        line_map_view.onPause()
    }

    override fun onDestroyView() {
        // The polling coroutine writes to line_map_view, so it is cancelled before the map view is
        // destroyed.
        busPositionJob?.cancel()
        line_map_view.onDestroyView()
        super.onDestroyView()
    }

    override fun initChildView() {
        // The map view gets its onCreate with the saved state before any listener or data reaches
        // it.
        line_map_view
            .onCreate(savedInstanceState)
        BottomSheetBehavior.from(line_details_root)
            .apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // At offset 0 the station list is hidden with INVISIBLE, which keeps its
                        // layout space. Any other offset shows it again, and the visibility checks
                        // avoid setting a value it already has.
                        if (slideOffset == 0.0f) {
                            if (line_station_view
                                    ?.getVisibility() == View.VISIBLE
                            ) {
                                line_station_view
                                    ?.setVisibility(
                                        View.INVISIBLE
                                    )
                            }
                        } else {
                            if (line_station_view
                                    ?.getVisibility() != View.VISIBLE
                            ) {
                                line_station_view
                                    ?.setVisibility(
                                        View.VISIBLE
                                    )
                            }
                        }
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // The map is told 2 when expanded, 1 when half expanded and 0 when
                        // collapsed. Only the expanded state shows group and hides viewDropDown;
                        // the other two do the reverse.
                        when (newState) {
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                line_map_view
                                    ?.onMapShowStatusChanged(2)
                                viewDropDown?.visibility =
                                    View.INVISIBLE
                                group?.visibility =
                                    View.VISIBLE
                            }

                            BottomSheetBehavior.STATE_COLLAPSED -> {
                                line_map_view
                                    ?.onMapShowStatusChanged(0)
                                group?.visibility =
                                    View.INVISIBLE
                                viewDropDown?.visibility =
                                    View.VISIBLE
                            }

                            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                                line_map_view
                                    ?.onMapShowStatusChanged(1)
                                group?.visibility =
                                    View.INVISIBLE
                                viewDropDown?.visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                })
            }

        // A missing "LineBaseInfo" argument gives a null lineInfo, which the check below turns
        // into a toast and closing the screen before any request.
        lineInfo = Gson().fromJson(arguments?.getString("LineBaseInfo"), DynamicCarLinesResponse::class.java)

        tv_line_name.text = lineInfo?.lineName
        tv_explain?.text = lineInfo?.upTicketExplain
        if (lineInfo == null) {
            showLongToast("线路信息错误")
            finishThis()
            return
        } else {
            // The reverse button is offered only for directionType "1"; either way the first
            // request is for direction 1.
            if (lineInfo!!.directionType == "1") {
                //需要反向
                btnReversing.visibility = View.VISIBLE
                lineDrivingDirection = 1
            } else {
                lineDrivingDirection = 1
                btnReversing.visibility = View.GONE
            }
        }
        requestLineStation(LineDirectionRequest(lineInfo!!.lineUuid, lineDrivingDirection.toString()))
    }

    override fun initListener() {
        btnReversing.setOnClickListener {
            // Flips between 1 and 2, swaps the ticket explanation to match, then reloads the
            // stations for the new direction.
            lineDrivingDirection = if (lineDrivingDirection == 1) 2 else 1
            if (lineDrivingDirection == 1) {
                tv_explain?.text =
                    lineInfo?.upTicketExplain
            } else {
                tv_explain?.text =
                    lineInfo?.downTicketExplain
            }
            requestLineStation(LineDirectionRequest(lineInfo!!.lineUuid, lineDrivingDirection.toString()))
        }

        line_station_view
            .setStationChangedListener(object : StationChangedListener {
                override fun onStationChanged(currentStation: BusStation?) {
                    line_map_view
                        .setCurrentStation(currentStation)
                }
            })

        line_map_view
            .setStationChangedListener(object : StationChangedListener {
                override fun onStationChanged(currentStation: BusStation?) {
                    line_station_view.setCurrentStation(currentStation)
                }
            })
    }

    /**
     * 请求线路站点
     */
    private fun requestLineStation(lineDirectionRequest: LineDirectionRequest) {
        // Runs in the view's lifecycle scope, so a pending station request is cancelled when the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            fetchLineStations(lineDirectionRequest, this@OutlineInfoFragment)
        }
    }

    /**
     * lineDrivingDirection is read on each call, so after a reverse every later poll asks for the
     * new direction.
     */
    private fun getLineReq(lineCode: String): LineBasicInfoReq {
        return LineBasicInfoReq(
            "2",
            lineDrivingDirection.toString(),
            lineCode,
            "1"
        )
    }

    /**
     * At most one polling coroutine runs; loadBusPositions cancels the old one before starting
     * another.
     */
    private var busPositionJob: Job? = null
    private fun loadBusPositions(lineCode: String) {
        busPositionJob?.cancel()
        // Uses the fragment's lifecycleScope, not the view's, so onDestroyView has to cancel it
        // explicitly.
        busPositionJob = lifecycleScope.launch(Dispatchers.Main) {
            loadBusPosition(lineCode)
        }
    }

    // 每 6 秒轮询一次车辆位置
    private suspend fun loadBusPosition(lineCode: String) {
        val response = safeRequest {
            realTimeBusService.getBusPosition(getLineReq(lineCode))
        }
        if (response.code == 0) {
            val yanShenList = response.data
            // Each position's seq is decoded and kept only if it is at least 1 and below the last
            // station's seq. With lastStationSeq 10, seq 9 is kept while 10 and 0 are dropped.
            // With no station view the bound is 0 and the list is empty.
            val busPositionList = yanShenList?.let {
                val filteredList = mutableListOf<BusPositionBean>()
                for (busPosition in it) {
                    val decodeBusSeq = DeCoder.decodeBusSeq(busPosition.seq)
                    if (decodeBusSeq < (line_station_view?.lastStationSeq
                            ?: 0) && decodeBusSeq >= 1
                    ) {
                        // The bean is changed in place: bus number, seq and coordinates are
                        // overwritten with their decoded values. An empty bus number is left as it
                        // is.
                        if (busPosition.busNum.isNotEmpty()) {
                            busPosition.busNum = DeCoder.decodeBusNum(busPosition.busNum)
                        }
                        busPosition.seq = decodeBusSeq.toString()
                        busPosition.latitude =
                            DeCoder.decodeLatLng(busPosition.latitude.toDoubleSafely())
                                .toString()
                        busPosition.longitude =
                            DeCoder.decodeLatLng(busPosition.longitude.toDoubleSafely())
                                .toString()
                        filteredList.add(busPosition)
                    }
                }
                filteredList
            }
            LogUtil.i("LineDetails", "请求车辆位置刷新")
            // Both views get the same filtered list, and a null data field skips the update but
            // not the next poll.
            busPositionList?.let {
                line_station_view
                    ?.setBusPosition(it)
                line_map_view
                    .setBusPosition(it)
            }
        }

        // Polling continues after a failed or non-zero response too. It stops only when the job is
        // cancelled, either by loadBusPositions, by onDestroyView or by lifecycleScope.
        delay(6 * 1000L)
        // Each cycle repeats the whole request, filtering and update with the same line code.
        loadBusPosition(lineCode)
    }

    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    override fun onFail(presenter: Any?, msg: String?) {

    }

    override fun onTracePointSuccess(data: ResultBean<ArrayList<PointLatLng>>) {
        // Ignored unless the code is 0 and the station view already holds line details from
        // showLineCharts.
        if (data.code == 0) {
            val lineDetailsInfoBean =
                line_station_view.lineDetailsInfo
            if (lineDetailsInfoBean != null) {
                val traceList = mutableListOf<Trace>()
                for (pointLatLng in data.data) {
                    traceList.add(pointLatLng.getTrace())
                }
                // Each point becomes a Trace and the list becomes the route on the same details
                // object the station view holds.
                lineDetailsInfoBean.lineMapList = traceList
                line_map_view
                    .setLineDetailsInfo(lineDetailsInfoBean)
                // Restarting here cancels the poll started by showLineCharts, so only one poll
                // stays active.
                loadBusPositions(lineInfo?.lineGpsId ?: "")
                line_map_view
                    .setCurrentStation(line_station_view.currentStation)
            }
        }
    }

    fun showLineCharts(stationList: List<Station>) {
        val busStationList = ArrayList<BusStation>()

        // With no cached location, each station is still added but the distance step is skipped,
        // so the current station stays seq 1.
        val currentLatLng: LatLng? = UserLocationCache.getLocationLatLng()
        var minDistance: Double = Double.MAX_VALUE
        var currentStationSeq: Int = 1
        for (station in stationList) {
            busStationList.add(station.getBusStation())
            val distance = currentLatLng?.getDistance(station.getLatLng()) ?: continue
            // The strict less-than keeps the first of equally close stations. With distances 300,
            // 120 and 500 for seqs 1, 2 and 3, seq 2 becomes current.
            if (distance < minDistance) {
                minDistance = distance
                currentStationSeq = station.seq.toInt()
            }
        }

        // The route is null here and is filled in later by onTracePointSuccess.
        val lineDetailsInfoBean = LineDetailsInfoBean(
            null,
            busStationList
        )
        line_station_view
            .setLineDetailsInfo(lineDetailsInfoBean, currentStationSeq)
        // An empty string is passed as the line code when lineInfo or its GPS id is null.
        loadBusPositions(lineInfo?.lineGpsId ?: "")
    }
}
