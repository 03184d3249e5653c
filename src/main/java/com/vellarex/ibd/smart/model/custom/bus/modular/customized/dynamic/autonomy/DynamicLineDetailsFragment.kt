/*
 * Shows one dynamic bus line with a map of its stations and lets the user pick a boarding and a
 * destination station before ordering. The line arrives either as JSON in the arguments or, when a
 * qrcodeUuid is given, from a network request; initData then fills the views, embeds the station
 * map and, for logged-in users, looks up ongoing trips. The station buttons check operating hours
 * and running buses, then open a map page whose picks come back as DynamicMapStationChoseEvent
 * over EventBus. Once both stations are set, they go with the line to PassengerChoseFragment, and
 * a ClosePayResult event closes this screen.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.autonomy

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.HttpResponse
import com.vellarex.customize.bus.http.bean.OrderInfoResp
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.DynamicMapStationChoseEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.map.OperationAreaFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.PassengerChoseFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicStationMarkerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.home.OrderNormalListFragment
import com.google.gson.Gson
import kotlinx.android.synthetic.main.custom_dynamic_line_details_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.threeten.bp.LocalTime

/**
 * 动态定制公交 线路 界面
 */
class DynamicLineDetailsFragment : BaseFragment() {
    /**
     * Set in initChildView or by requestLineDetails; every later step reads it, and initData
     * closes the screen if it is still null.
     */
    var lineDetails: DynamicCarLinesResponse? = null

    /**
     * Filled by map pick events; after each hand-off to ordering only downStation is cleared, so
     * the boarding choice is kept for the next pair.
     */
    private var upStation: Station? = null
    private var downStation: Station? = null

    /**
     * Assigned only in initData, so it must run before a type 1, model 0 pick event calls
     * loadNearStation on it.
     */
    private lateinit var mapFragment:DynamicStationMarkerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts until onDestroy, so events also arrive while pages opened from here
        // are on top.
        EventBus.getDefault().register(this)
    }

    override fun initRootView(
        layoutInflater: LayoutInflater?,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ): View {
        return layoutInflater!!.inflate(R.layout.custom_dynamic_line_details_fragment, viewGroup, false);
    }

    override fun initChildView() {

        // An empty qrcodeUuid, which is also the default when the key is absent, means the line
        // was passed as JSON under LineBaseInfo; otherwise the line is fetched by that id.
        var version = requireArguments().getString("qrcodeUuid", "");
        if (version.isEmpty()) {
            lineDetails = Gson().fromJson<DynamicCarLinesResponse>(
                requireArguments().getString("LineBaseInfo", ""),
                DynamicCarLinesResponse::class.java
            );
            initData()
        } else {
            requestLineDetails(version)
        }
    }

    /**
     * Runs on the main dispatcher; code 0 stores the data and calls initData, which still handles
     * null data, while any other code shows a toast and closes the screen.
     */
    private fun requestLineDetails(qrcodeUuid: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            safeRequest {
                fetchLineDetails(qrcodeUuid)
            }.let<HttpResponse<DynamicCarLinesResponse>, Unit> { it ->
                if (it.code === 0) {
                    lineDetails = it.data;
                    initData();
                } else {
                    showLongToast("线路信息获取异常！")
                    finishThis()
                }
            }
        }
    }

    private fun initData() {
        if (lineDetails == null) {
            showLongToast("线路信息获取异常！")
            finishThis()
            return
        }
        // Only the value "1" adds this tab; the selected tab position later decides the order
        // type, where position 0 sends "1" and any other sends "2".
        if (lineDetails?.enableSpecialBus == "1") {
            tabLayout.addTab(tabLayout.newTab().setText("专车"))
        }
        (requireContext() as Activity).findViewById<Toolbar>(R.id.toolbar).setTitle(lineDetails!!.lineName);
        tv_area_name.setText(lineDetails!!.lineName)
        // The same up first and last bus times also gate both station buttons in initListener.
        tv_title.setText("运营时间：${lineDetails!!.upFirstBusTime}~${lineDetails!!.upLastBusTime}")
        tv_explain.setText(lineDetails!!.upTicketExplain)

        // Kept in a field so pick events can ask this embedded map to load stations near the
        // boarding pick.
        mapFragment = DynamicStationMarkerFragment()

        var bundle=Bundle()
        bundle.putString(
            "object",
            lineDetails?.lineUuid ?: ""
        )
        bundle.putInt(
            "arg1",1
        )
        bundle.putInt(
            "arg2",1
        )
        bundle.putInt(
            "arg3",0
        )
        mapFragment.setArguments(bundle);
        onAddChildFragment(R.id.container,mapFragment)

        //用户是否已经登录
        if (UserLoginCache.isLogin()) {
            // Code 0 with a non-empty list shows tv_trip with the count and stores the list in its
            // tag for the click handler, so two orders give a text naming 2 trips; an empty list,
            // null data or any other code hides it.
            lifecycleScope.launch(Dispatchers.Main) {
                safeRequest {
                    requestCurrentTrips(this@DynamicLineDetailsFragment)
                }.let {response->
                    if(response.code===0){
                        if(response.data!=null&&response.data!!.isNotEmpty()){
                            tv_trip.visibility=View.VISIBLE
                            tv_trip.text="当前有正在进行的${
                                response.data!!.size
                            }个行程，点击查看行程"
                            tv_trip.tag=response.data
                        }else{
                            tv_trip.visibility=View.GONE
                        }
                    }else{
                        tv_trip.visibility=View.GONE
                    }
                }
            }
        }
    }

    override fun initListener() {
        ed_up_bus_station.setOnClickListener {
            // Outside the operating window an alert is shown; inside it, requestBusPosition must
            // report at least one bus before the map page opens with 1 for the boarding pick.
            if(isCurrentTimeInRange(lineDetails?.upFirstBusTime?:"",lineDetails?.upLastBusTime?:"")){
                requestBusPosition(lineDetails?.lineUuid?:""){
                    openMapPage(1,"请选择乘车站点")
                }

                return@setOnClickListener
            }
            showAlertDialog(message = "当前时间不在运营时间内，暂时无法乘车")
        }
        // Uses the same up-direction time window as the boarding button and opens the map with 2
        // for the destination pick.
        ed_down_bus_station.setOnClickListener {
            if(isCurrentTimeInRange(lineDetails?.upFirstBusTime?:"",lineDetails?.upLastBusTime?:"")){
                requestBusPosition(lineDetails?.lineUuid?:""){
                    openMapPage(2,"请选择目的站点")
                }

                return@setOnClickListener
            }
            showAlertDialog(
                message = "当前时间不在运营时间内，暂时无法乘车",
                positive = "确定" to { _: Int -> }
            )
        }
        tv_trip.setOnClickListener {
            // The tag holds the list stored in initData and is null when no trips were found, so
            // the tap then does nothing; one order opens its details by orderUuid, several open
            // the list page with all orders as JSON.
            val tag=tv_trip.tag
            if(tag!=null){
                var orderList=tag as List<OrderInfoResp>
                if(orderList.size==1){
                    val params = Bundle();
                    params.putString("orderUuid",orderList.first().orderUuid)
                    if(BtnClickUtils.isFastDoubleClick())return@setOnClickListener

                    requireContext().openFragment(OrderDetailManagerFragment::class.java.name,"订单详情", params)
                    return@setOnClickListener
                }
                val params = Bundle();
                params.putString("object",Gson().toJson(orderList))
                if(BtnClickUtils.isFastDoubleClick())return@setOnClickListener
                requireContext().openFragment(OrderNormalListFragment::class.java.name,"行程信息", params)
            }
        }

        btn_suggestion_feedback.setOnClickListener {
            RouterForwardUtils.openWebOrNativeAction(
                requireContext(),
                "/native?pagePath=feedbackAction&loadType=101",
                "意见反馈"
            )
        }
        btn_order_details.setOnClickListener {
            RouterForwardUtils.startFragmentRouter(
                requireContext(),
                "userOrderAction",
                title = "我的订单",
            )
        }
        btn_operating_area.setOnClickListener {
            val params = Bundle();
            // Passes this screen's own lineList and currentLineId arguments through, then closes
            // this screen after the tap.
            params.putString("lineList",requireArguments().getString("lineList", ""));
            params.putString("currentLineId",requireArguments().getString("currentLineId", ""));
            if(!BtnClickUtils.isFastDoubleClick()) {
                requireContext().openFragment(OperationAreaFragment::class.java.name,"运营调度区", params)
            }

            finishThis()
        }


    }

    /**
     * onSuccess runs only when code is 0 and data is non-empty; empty data shows an alert and any
     * other code a toast.
     */
    private fun requestBusPosition(lineUuid: String, onSuccess: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            safeRequest {
                fetchBusPosition(lineUuid)
            }.let { it ->
                if (it.code === 0) {
                    if (!it.data.isNullOrEmpty()) {
                        onSuccess()
                    } else {
                        showAlertDialog(message = "当前暂无运营车辆，暂时无法乘车")
                    }
                } else {
                    showLongToast("数据异常!")
                }
            }
        }
    }

    /**
     * upOrDown goes out as arg1, with 1 from the boarding button and 2 from the destination
     * button.
     */
    private fun openMapPage(upOrDown: Int, title: String) {
        var params = Bundle();
        params.putString("object", lineDetails?.lineUuid ?: "");
        params.putInt("arg1",upOrDown)

        if(BtnClickUtils.isFastDoubleClick())return
        requireContext().openFragment(DynamicStationMarkerFragment::class.java.name, title,params)

    }

    //    地图选择站点回传
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun polygonStationChoseEvent(event: DynamicMapStationChoseEvent) {
        // Type 1 sets the boarding station; any other type sets the destination unless its
        // stationUuid equals the boarding one, in which case a toast is shown and downStation
        // stays unchanged.
        when (event.type) {
            1 -> {
                upStation = event.station

                val text = "<font color='#353535'>您将在</font> <font color='#4AA38A'>${event.station.stationName}</font> <font color='#353535'>上车</font>"
                ed_up_bus_station.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                // Only model 0 makes the embedded map load stations near the chosen boarding
                // station.
                if(event.model===0){
                    // 加载附近站点
                    mapFragment.loadNearStation(event.station.getLatLng());
                }

            }
            else -> {
                if (upStation != null && event.station.stationUuid == upStation!!.stationUuid) {
                    showLongToast("乘车站点不能与目的站点一致")
                } else {
                    downStation = event.station
                    ed_down_bus_station.text = event.station.stationName
                }
            }
        }
        // Checked after every pick, so the pair completes with whichever station is picked second,
        // for example boarding first and destination next.
        if(upStation!=null&& downStation!=null){

            // Writes into this fragment's own arguments bundle and passes that same bundle on, so
            // these keys remain set on this fragment afterwards.
            val params = requireArguments();
            var gson= Gson();
            var type = if (tabLayout.selectedTabPosition === 0) "1" else "2";

            params.putString("upStation",gson.toJson(upStation))
            params.putString("downStation", gson.toJson(downStation))
            params.putString("type", type)
            params.putString("LineBaseInfo",gson.toJson(lineDetails))
            if(!BtnClickUtils.isFastDoubleClick()) {
                requireContext().openFragment(PassengerChoseFragment::class.java.name,"确认下单",params)
            }


            // Clearing only the destination keeps the boarding pick, so another destination pick
            // opens the order page again.
            ed_down_bus_station.text=""
            downStation=null
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        // Closing the payment result also ends this line screen.
        finishThis()
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 判断当前时间是否在指定的运营时间范围内。
     * @param startTime 开始时间，格式例如 "09:00"
     * @param endTime 结束时间，格式例如 "21:00"
     * @return 如果当前时间在范围内则返回true，否则返回false。
     */
    private fun isCurrentTimeInRange(startTime: String, endTime: String): Boolean {
        // Either time empty counts as out of range, so the station buttons show the alert.
        if (startTime.isEmpty() || endTime.isEmpty()) {
            return false // 任何一个时间为空，视为时间格式不正确
        }

        // A time without a colon makes index 1 throw and an out-of-range hour or minute makes
        // LocalTime.of throw; both are caught below and give false.
        try {
            val startParts = startTime.split(":")
            val endParts = endTime.split(":")

            val currentTime = LocalTime.now()
            val start =
                LocalTime.of(startParts[0].toIntSafely(),
                //注意：这里假设分钟部分存在且为数字
                startParts[1].toIntSafely())
            val end = LocalTime.of(endParts[0].toIntSafely(),
                endParts[1].toIntSafely()) // 同上，假设分钟部分存在且为数字

            // Both bounds are exclusive: with "09:00" to "21:00", 09:00 exactly and 21:00 exactly
            // give false while 12:00 gives true, and an overnight span such as "22:00" to "02:00"
            // never matches.
            return currentTime.isAfter(start) && currentTime.isBefore(end)
        } catch (e: Exception) {
            return false

        }
    }
}
