/*
 * Lists the stations near the user's cached location, draws up to three lines for the selected
 * station below the list, and keeps refreshing bus positions for those lines. A nearby request
 * goes out through nearbyPagePresenter on the first resume, when the location has moved more than
 * 200 by getDistance, or on a RefreshNearByDate event. Each successful result resets the selection
 * to the first station and redraws the lines. Bus positions are polled in a loop:
 * requestLineBusPosition sends a request, onRequestBegin schedules stationBusRunnable six seconds
 * later, and the runnable requests again. onPause removes the pending runnable, and onResume
 * restarts polling either directly or through a new nearby result.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.LineStationBusPositionReq
import com.vellarex.customize.bus.http.bean.LocationReq
import com.vellarex.customize.bus.http.bean.StationLine
import com.vellarex.customize.bus.http.presenter.real.LineStationBusInfoPresenter
import com.vellarex.customize.bus.http.presenter.real.NearbyPagePresenter
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewAdapter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.RefreshNearByDate
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import kotlinx.android.synthetic.main.custom_fragment_rc_nearby_home.*
import kotlinx.android.synthetic.main.custom_item_station.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RCNearByHomeFragment : BaseFragment(), BaseCallback {

    /**
     * 适配器
     */
    internal lateinit var stationAdapter: BaseRecyclerViewAdapter<StationLine>

    /**
     * Created lazily but first read in onCreate, so the view is bound and the observer is attached
     * before any request is sent.
     */
    private val nearbyPagePresenter by lazy {
        val nearbyPagePresenter = NearbyPagePresenter()
        nearbyPagePresenter.bindView(this)
        nearbyPagePresenter.observe(this) {
            // A failure code and an empty station list both end in the same toast, and the current
            // list stays as it is.
            if (it.code == 0 && it.data.isNotEmpty()) {
                checkIndex = 0
                tv_stationName.text = it.data.first().stationName
                stationAdapter.setNewData(it.data)
                drawLineStation()
                requestLineBusPosition()

                val cityCenter = UserLocationCache.getCityCenter()
                // The hint is shown only when the location sent with the last request exactly
                // equals the cached city center coordinates.
                if (cityCenter[0] == lastLocation?.latitude && cityCenter[1] == lastLocation?.longitude) {
                    tv_location_error_hint.visibility = View.VISIBLE
                }else {
                    tv_location_error_hint.visibility = View.GONE
                }
            } else {
                showLongToast("未找到附近线路")
            }
        }
        nearbyPagePresenter
    }

    private val stationBusPositionPresenter by lazy {
        val stationBusPositionPresenter = LineStationBusInfoPresenter()
        stationBusPositionPresenter.bindView(this)
        // Writes each returned bus entry into the line view at the same index.
        stationBusPositionPresenter.observe(this) {
            LogUtil.i(it.data)
            if (it.code == 0) {
                val size = it.data.size
                // The response is applied only when its count matches the number of drawn line
                // views. This keeps index-based matching from writing past the views, for example
                // after a new station has drawn fewer lines.
                if (size == item_station_ll.childCount) {
                    for ((index, busInfo) in it.data.withIndex()) {
                        val childAt = (item_station_ll.getChildAt(index))
                        if (childAt is ItemLineStationView) {
                            childAt.lineInfo?.let { lineInfo ->
                                lineInfo.busInfo = busInfo
                                // lineInfo is assigned back after the mutation, so any setter
                                // logic in ItemLineStationView runs again.
                                childAt.lineInfo = lineInfo
                            }
                        }
                    }
                }
            }
        }
        stationBusPositionPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        // Touching both lazy properties creates and binds the presenters while the fragment is
        // being created.
        nearbyPagePresenter
        stationBusPositionPresenter
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        nearbyPagePresenter.unBindView()
        stationBusPositionPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_rc_nearby_home, container, false)
    }

    override fun initChildView() {

        // Each row shows the station name and its distance in meters, read from the StationLine at
        // that position.
        stationAdapter = BaseRecyclerViewAdapter { _, parent, _ ->
            val inflate =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.custom_item_station, parent, false)

            val itemView = object : RecyclerView.ViewHolder(inflate) {}

            return@BaseRecyclerViewAdapter RecyclerViewExt<StationLine>(itemView, onBind = {
                val stationLine: StationLine = getItem()!!

                tv_name.setText(stationLine.stationName)
                tv_distance.setText("距离${stationLine.stationDistance}米")
            })
        }

        recyclerView.adapter = stationAdapter

        LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = this
        }


    }

    override fun initListener() {
        recyclerView.addOnItemTouchListener(
            RecyclerViewItemClickListener(
                recyclerView
            ) { vh ->
                //点击item切换选中站点
                checkIndex = vh.adapterPosition
                drawLineStation()
                requestLineBusPosition()
            }
        )

        tv_more.setOnClickListener {
            // The station name is read before the double-click guard, so it is taken from the
            // station selected at the moment of the click.
            val stationName = stationAdapter.data[checkIndex].stationName
            val bundle = Bundle()
            bundle.putString("arg1", stationName)
            val ctx = context!!
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(
                ctx,
                StationFragment::class.java.name,
                "附近站点",
                bundle
            )
        }
    }

    /**
     * The location sent with the most recent nearby request. It stays null until the first request
     * and is compared against the current location in onResume.
     */
    private var lastLocation: LatLng? = null

    override fun onResume() {
        super.onResume()
        // Requires a cached location; a null value throws here.
        val locationLatLng = UserLocationCache.getLocationLatLng()!!

        lastLocation.apply {
            if (this == null) {
                refreshReq(locationLatLng)
            }else {
                if (getDistance(this, locationLatLng) > 200) {
                    refreshReq(locationLatLng)
                } else {
                    // The location moved 200 or less, so the station list is kept and only the bus
                    // polling that onPause stopped is resumed.
                    post(stationBusRunnable)
                }
            }
        }
    }

    private fun refreshReq(locationLatLng: LatLng) {
        // Stored before the request is sent, so the city-center check in the result compares
        // against this location.
        lastLocation = locationLatLng
        nearbyPagePresenter.get(LocationReq(locationLatLng.latitude.toString(),locationLatLng.longitude.toString()))
    }

    private fun drawLineStation() {
        // Only the first three lines are drawn. With five lines, three views are added and tv_more
        // is shown; with two lines, two are added and it is hidden. Exactly three lines also shows
        // tv_more.
        val stationLineList = stationAdapter.data[checkIndex].stationLineList

        val size = if (stationLineList.size > 3) 3 else stationLineList.size

        item_station_ll.removeAllViews()
        for (index in 0 until size) {
            item_station_ll.addView(ItemLineStationView(context!!).apply {
                lineInfo = stationLineList[index]
            })
        }

        if (stationLineList.size >= 3) {
            tv_more.visibility = View.VISIBLE
        } else {
            tv_more.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        removeCallback(stationBusRunnable)
    }


    private val stationBusRunnable = Runnable {
        requestLineBusPosition()
    }

    private fun requestLineBusPosition() {
        // Clearing the pending runnable first keeps at most one poll queued, even when a click or
        // a new result triggers a request between ticks.
        removeCallback(stationBusRunnable)
        val list = arrayListOf<LineStationBusPositionReq>()
        (item_station_ll.children).forEach {
            if (it is ItemLineStationView) {
                val busReq = it.busReq
                if (busReq != null) {
                    list.add(busReq)
                }
            }
        }
        stationBusPositionPresenter.get(list)
    }

    override fun onRequestBegin(presenter: Any?) {
        if (presenter is LineStationBusInfoPresenter) {
            // Only bus-position requests schedule the next poll, six seconds after each request
            // begins. This is what keeps the loop running.
            postDelayed(stationBusRunnable, 6000)
        }
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshNearByDate(event: RefreshNearByDate) {
        // Refreshes from the current location regardless of distance, and also polls the lines
        // that are already drawn straight away.
        val locationLatLng = UserLocationCache.getLocationLatLng()!!
        refreshReq(locationLatLng)
        post(stationBusRunnable)
    }

    /**
     * Index into stationAdapter.data of the selected station. It is reset to 0 on each successful
     * nearby result and changed by item clicks.
     */
    private var checkIndex: Int = 0

}
