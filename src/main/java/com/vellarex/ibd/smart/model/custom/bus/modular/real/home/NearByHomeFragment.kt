/*
 * Shows the stations near the user's cached location and keeps bus positions for the nearest
 * station's lines up to date. A location refresh calls refreshReq, which stores the position and,
 * after a short delay, asks NearbyPagePresenter for nearby stations. The first station is drawn as
 * up to three ItemLineStationView rows, and the other stations become clickable rows. Bus
 * positions for those line rows are then polled through LineStationBusInfoPresenter, every 6
 * seconds, until onPause. Both presenters report through this fragment's BaseCallback methods and
 * LiveData-style observers.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.LineStationBusPositionReq
import com.vellarex.customize.bus.http.bean.LocationReq
import com.vellarex.customize.bus.http.bean.StationLine
import com.vellarex.customize.bus.http.presenter.real.LineStationBusInfoPresenter
import com.vellarex.customize.bus.http.presenter.real.NearbyPagePresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.event.RefreshLocation
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.RefreshStatus
import com.vellarex.ibd.smart.model.custom.bus.event.RefreshStatusEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import kotlinx.android.synthetic.main.custom_fragment_nearby_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the pull-to-refresh listener and as the request callback for both presenters, which tell
 * them apart by type in onRequestBegin.
 */
class NearByHomeFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, BaseCallback {

    /**
     * Set only when the user taps the hint. onResume then restarts the location service while no
     * location fix has succeeded yet.
     */
    private var requestPermission = false
    //上一次的定位信息
    private var lastLocation: LatLng? = null
    //附近站点请求
    private val nearbyPagePresenter = NearbyPagePresenter()
    //所有车辆的坐标
    private val stationBusPositionPresenter = LineStationBusInfoPresenter()


    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.custom_fragment_nearby_home, container, false)

    private var refreshTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initChildView() {
        super.initChildView()
        // Registration here is undone in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
        nearbyPagePresenter.bindView(this)
        stationBusPositionPresenter.bindView(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this)
        nearbyPagePresenter.observe(viewLifecycleOwner, Observer {
            if (it.code == 0) {
                try {
                    llStation?.removeAllViews()
                    // The first station gets the detailed line view. The loop below skips it and
                    // lists only the remaining stations. An empty
                    // list makes first() throw, which the catch below absorbs.
                    drawLineStation(data = it.data.first())
                    // Runs after drawLineStation so the request is built from the newly created
                    // line rows.
                    requestLineBusPosition()
                    it.data.drop(1).forEach { line ->
                        //其余附近站点
                        val contentView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.item_custom_home_station, null)
                        contentView.findViewById<TextView>(R.id.tvName).text = line.stationName
                        contentView.findViewById<ConstraintLayout>(R.id.rootCl).setOnClickListener {
                            val arg = Bundle()
                            arg.putString("arg1", line.stationName)
                            val context = requireContext()
                            // The double-click guard comes after the Bundle is built, so a rapid
                            // second tap returns before navigating.
                            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                            openFragment(
                                context = context,
                                name = StationFragment::class.java.name,
                                title = "附近站点",
                                bundle = arg,
                            )
                        }
                        val itemlLp = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // Margins are 16dp left and right and 4dp top and bottom.
                        val lm1 = requireContext().dp2px(16f).toInt()
                        val lm2 = requireContext().dp2px(4f).toInt()
                        val lm3 = requireContext().dp2px(16f).toInt()
                        val lm4 = requireContext().dp2px(4f).toInt()
                        itemlLp.setMargins(lm1, lm2, lm3, lm4)
                        llStation.addView(contentView, itemlLp)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // llStation was already cleared before the try, so this also empties the
                    // detailed line rows.
                    item_station_ll?.removeAllViews()
                    showLongToast("未找到附近线路")
                }
            } else {
                showLongToast("未找到附近线路")
            }
        })
        stationBusPositionPresenter.observe(viewLifecycleOwner, Observer {
            LogUtil.i(it.data)
            if (it.code == 0 && it.data.isNotEmpty()) {
                // Results are matched to rows by position, so the response order must follow the
                // row order. If the counts differ, for example 3 rows and 2 results, no row is
                // updated.
                if (it.data.size == item_station_ll.childCount) {
                    var index = 0
                    it.data.forEach { bean ->
                        val line = item_station_ll.getChildAt(index)
                        if (line is ItemLineStationView) {
                            // Only rows that already hold line info get the bus data. The row is
                            // redrawn by passing the same object back with busInfo set.
                            line.lineInfo?.let {
                                val item = line.lineInfo
                                item!!.busInfo = bean
                                line.setLineInfo(item)
                            }
                        }
                        ++index
                    }
                }
            }
        })
    }

    override fun initListener() {
        tv_hint_refresh.setOnClickListener {
            //请求权限
            requestPermission = true
            // On success the location service is stopped and then started again to request a new
            // fix.
            PermissionXUtils.getInstance().requestStart(requireActivity(),object :PermissionXUtils.PermissionCallback{
                override fun onSuccess(status: Int) {
                    //打开定位
                    BaseModelApplication.userLocationService.onStop()
                    BaseModelApplication.userLocationService.onStart()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        requestLocationPermission()
        // Keeps retrying to get a fix on each resume, but only once the user has asked for
        // permission through the hint.
        if (!UserLocationCache.isLocationSuccess() && requestPermission) {
            //打开定位
            BaseModelApplication.userLocationService.onStop()
            BaseModelApplication.userLocationService.onStart()
        }
        val locationLatLng = UserLocationCache.locationLatLng
        if (lastLocation == null) {
            //首次进入，按当前定位刷新
            locationChangedEvent(RefreshLocation(1))
        } else {
            lastLocation?.let { lastLocation ->
                if (getDistance(lastLocation, locationLatLng!!) > 200) {
                    refreshReq(locationLatLng!!)
                }else{
                    // Restarts the polling that onPause cancelled.
                    post(stationBusRunnable)
                }
            }
        }
    }

    private fun refreshReq(latLng: LatLng) {
        lastLocation = latLng
        // The nearby request goes out 500 ms later, while lastLocation and the hint update at
        // once.
        postDelayed({
            nearbyPagePresenter.get(
                LocationReq(
                    lat = latLng.latitude.toString(),
                    lon = latLng.longitude.toString()
                )
            )
        }, 500)
        //未获取到定位或者未在服务城市内
        if (latLng.latitude == UserLocationCache.cityCenter[0] && latLng.longitude == UserLocationCache.cityCenter[1]) {
            // An exact match with the city centre is taken to mean the fallback position. The
            // message depends on whether a real fix was obtained.
            tv_hint_refresh.text =
                if (UserLocationCache.isLocationSuccess()) "您目前不在${UserLocationCache.CITY_NAME}，已为您切换到默认位置" else "定位失败，请检查网络/定位授权，已为您切换到默认位置"
            tv_hint_refresh.visibility = View.VISIBLE
        } else {
            tv_hint_refresh.visibility = View.GONE
        }
    }

    private fun drawLineStation(data: StationLine) {
        val lineList = data.stationLineList
        if (!lineList.isNullOrEmpty()) {
            //最多绘制三项
            val length = if (lineList.size > 3) {
                3
            } else {
                lineList.size
            }
            item_station_ll?.removeAllViews()
            // The header shows the station name from the first line entry.
            tvFirstName.text = lineList[0].stationName
            for (index in 0 until length) {
                val station = ItemLineStationView(requireContext())
                station.setLineInfo(lineList[index])
                // This can only be true when the list has 3 or fewer entries. With exactly 3, the
                // last row shows its line view. With 1 or 2, it hides it. With more than 3, no row
                // is changed.
                if (index == lineList.size - 1) {
                    if (lineList.size >= 3) {
                        station.isShowLineView(true)
                    } else {
                        station.isShowLineView(false)
                    }
                }
                item_station_ll?.addView(station)
            }
            // The "more" link opens the station page for this station's name.
            tv_more.visibility = View.VISIBLE
            tv_more.setOnClickListener {
                val arg = Bundle()
                arg.putString("arg1", data.stationName)
                val context = requireContext()
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(
                    context = context,
                    name = StationFragment::class.java.name,
                    title = "附近站点",
                    bundle = arg,
                )
            }
        }
    }


    /**
     * Kept as one field so that post, postDelayed and removeCallback all refer to the same
     * Runnable.
     */
    private val stationBusRunnable = Runnable {
        requestLineBusPosition()
    }

    override fun onPause() {
        super.onPause()
        // Stops the polling cycle while the fragment is not visible.
        removeCallback(stationBusRunnable)
    }

    private fun requestLineBusPosition() {
        if (item_station_ll != null) {
            // Clears any pending run so at most one poll stays scheduled. onRequestBegin schedules
            // the next one.
            removeCallback(stationBusRunnable)
            val busList = arrayListOf<LineStationBusPositionReq>()
            item_station_ll.children.forEach {
                if (it is ItemLineStationView) {
                    // Rows whose getBusReq returns null are left out, so the list can be shorter
                    // than the row count.
                    it.getBusReq()?.let { req -> busList.add(req) }
                }
            }
            // Called even when busList is empty, for example when no line rows were drawn.
            stationBusPositionPresenter.get(busList)
        }
    }

    override fun onRequestBegin(presenter: Any?) {
        when (presenter) {
            is NearbyPagePresenter -> {
            }
            is LineStationBusInfoPresenter -> {
                // The next poll is scheduled when a request starts. This gives a 6000 ms period
                // measured from each request start, whatever the response time.
                postDelayed(stationBusRunnable, 6000)
            }
        }
    }

    override fun onRequestFinish(presenter: Any?) {
        // Runs for either presenter. It reports the refresh as finished and stops the swipe
        // spinner.
        EventBus.getDefault().post(RefreshStatusEvent(RefreshStatus.FINISH, refreshTag))
        refreshTag = ""
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onFail(presenter: Any?, msg: String) {
    }

    /**
     * 定位刷新事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun locationChangedEvent(event: RefreshLocation) {
        val locationLatLng = UserLocationCache.locationLatLng
        // Reloads around the current cached position, which must not be null. It also refreshes
        // bus positions for the rows already shown.
        refreshReq(locationLatLng!!)
        post(stationBusRunnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        nearbyPagePresenter.unBindView()
        // Detaching both presenters here matches the bindView calls in initChildView.
        stationBusPositionPresenter.unBindView()
    }

    override fun onRefresh() {
        val locationLatLng = UserLocationCache.locationLatLng
        // A swipe does the same work as a location event: it reloads nearby stations and polls bus
        // positions again.
        refreshReq(locationLatLng!!)
        post(stationBusRunnable)
    }
}
