/*
 * Shows a chartered-bus order's details from the fragment's arguments. On each resume it fetches
 * the order and its buses through safeRequest, fills the order views, draws the station list into
 * linearLayout and loads the bus RecyclerView. A revoke button is wired only for some statuses,
 * and a ClosePayResult event from EventBus closes the screen. The station list is built as start
 * station, optional middle stops, then end station; the toggle button3 inserts or removes only the
 * middle stops. adapter is lateinit and assigned in initChildView, so it must be set before any
 * requestInfo result is handled.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellarex.customize.bus.http.bean.CharterBusInfo
import com.vellarex.customize.bus.http.bean.CharterCarOrderDetails
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewAdapter
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.RecyclerViewBindDataInterface
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.callPhone
import com.vellarex.ibd.smart.model.custom.bus.R
import com.kanyun.kace.AndroidExtensions
import kotlinx.android.synthetic.main.custom_fragment_chartered_order.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 包车订单详情
 */
class CharteredOrderFragment : BaseFragment(), AndroidExtensions {

    private lateinit var adapter: BaseRecyclerViewAdapter<CharterBusInfo>

    companion object {
        // The keys written here must match the ones read in initChildView and onResume; note that
        // orderId is stored under "orderUUid".
        fun newInstance(
            orderId: String,
            realPrice: String,
            orderStatus: String,
            orderNumber: String
        ) = CharteredOrderFragment().apply {
            val bundle = Bundle()
            bundle.putString("orderUUid", orderId)
            bundle.putString("realPrice", realPrice)
            bundle.putString("orderStatus", orderStatus)
            bundle.putString("orderNumber", orderNumber)
            this.arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration in onCreate is paired with unregistration in onDestroy, so eventPay can be
        // called for the fragment's whole life, not only while it is visible.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        // Any ClosePayResult closes this screen, whatever the event holds.
        finishThis()
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, bundle: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_fragment_chartered_order, container, false)
    }

    override fun initChildView() {
        // A missing argument becomes an empty string, and that empty string is still passed to the
        // requests.
        val orderId = requireArguments().getString("orderUUid", "")
        val orderNumber = requireArguments().getString("orderNumber", "")

        recyclerView2.layoutManager = LinearLayoutManager(requireContext())
        adapter = adapter()
        recyclerView2.adapter = adapter
        // The callback given to setUiStatusListener calls requestInfo again with the ids read
        // here.
        setUiStatusListener {
            requestInfo(orderId, orderNumber)
        }
    }

    override fun onResume() {
        super.onResume()
        val orderId = requireArguments().getString("orderUUid", "")
        val realPrice = requireArguments().getString("realPrice", "")
        val orderStatus = requireArguments().getString("orderStatus", "")
        val orderNumber = requireArguments().getString("orderNumber", "")
        // Both the data and the button are rebuilt on every resume, so returning from another
        // screen reloads the whole order.
        requestInfo(orderId, orderNumber)
        setButton(orderStatus, realPrice, orderId)
    }

    private fun requestInfo(orderId: String, orderNumber: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            showPageLoadingStatus()
            val urgentInfo = safeRequest { orderInfo(orderId) }
            val busesInfo = safeRequest { carInfo(orderNumber) }
            // Each result is judged on its own, with code 0 meaning success. For example, codes 0
            // and 500 show the order details without the bus card. The error page appears only
            // when both codes are non-zero.
            if (urgentInfo.code == 0) {
                showPageContentStatus()
                setOrderInfoData(urgentInfo.data!!)
            }
            if (busesInfo.code == 0) {
                showPageContentStatus()
                cl2.isVisible = true
                adapter.setNewData(busesInfo.data)
            }
            if (urgentInfo.code != 0 && busesInfo.code != 0) {
                showPageErrorStatus()
            }
        }

    }

    /**
     * 撤销包车
     */
    private fun requestRevoke(orderId: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The button is disabled before the request starts, so repeated taps cannot send a
            // second revoke while the dialog is open.
            button1.isEnabled = false
            buildDialog()
            val repData = safeRequest { response(orderId) }
            closedDialog()
            if (repData.code == 0) {
                // On success the button is hidden rather than re-enabled. In both outcomes the
                // server's message is shown.
                button1.isVisible = false
            } else {
                button1.isEnabled = true
            }
            showLongToast(repData.message)
        }
    }

    /**
     * 给 View 赋值
     */
    private fun setOrderInfoData(order: CharterCarOrderDetails) {
        tvUseCarTime.text = "用车时间：${order.operateStartDate}"
        tvPeopleNumber.text = "${order.passengerNum}人"
        tvContact.text = "联系人：${order.userName}"
        tvPhoneNumber.text = "手机号：${order.userPhone}"

        if (order.remark.isNullOrEmpty()) {
            tvRemarks.text = "无"
        } else {
            tvRemarks.text = order.remark
        }
        // charteredType "0" hides the end time and "1" shows it. Any other value leaves tv1 and
        // tv_use_end_time as they already were.
        when (order.charteredType) {
            "0" -> {
                tv1.text = "单次包车"
                tv_use_end_time.isGone = true
            }
            "1" -> {
                tv1.text = "长期包车"
                tv_use_end_time.isVisible = true
                tv_use_end_time.text = "用车结束时间：${order.operateEndDate}"
            }
        }

        tvCarType.text = order.busTypeName

        // With two or fewer stations there are no middle stops. The toggle is then made invisible
        // but keeps its space in the layout.
        if (order.stationList.size <= 2) {
            button3.isInvisible = true
        }

        // Runs on every resume: the stations drawn last time are taken away first.
        linearLayout.removeAllViews()
        // The listener captures this order's stationList, and each bind replaces it.
        button3.setOnCheckedChangeListener { _, checked -> isShowWay(checked, order.stationList) }
        val startStation = View.inflate(requireContext(), R.layout.custom_view_start_station, null)
        startStation.findViewById<TextView>(R.id.tvStartStation).text = order.stationList.first()
        linearLayout.addView(startStation)

        // This keeps the toggle's current state on rebind. If button3 is already checked, the
        // middle stops are added straight away, after the start station and before the end station
        // is appended.
        if (order.stationList.size > 2) {
            isShowWay(button3.isChecked, order.stationList)
        }

        val endStation = View.inflate(requireContext(), R.layout.custom_view_end_station, null)
        endStation.findViewById<TextView>(R.id.tvEndStation).text = order.stationList.last()
        linearLayout.addView(endStation)
    }

    /**
     * 对按钮进行赋值
     */
    private fun setButton(orderStatus: String, realPrice: String, orderUUid: String) {
        // Only statuses "1" and "2" get a revoke click handler; for every other status the button
        // is removed from the layout.
        when (orderStatus) {
            "1", "2" -> {
                button1.setOnClickListener {
                    requestRevoke(orderUUid)
                }
            }
            else -> {
                //其他情况隐藏
                button1.isGone = true
            }
        }
    }

    /**
     * 车辆信息
     */
    private fun adapter() =
        BaseRecyclerViewAdapter(object : RecyclerViewBindDataInterface<CharterBusInfo> {
            override fun onBindData(bean: CharterBusInfo?, holder: BaseRecyclerViewHolder?, position: Int, type: Int, size: Int) {
                // A null bean or holder leaves the row untouched.
                if (bean != null && holder != null) {
                    (holder.getSubView(R.id.tvNumber) as TextView).text = bean.busPlateNumber
                    (holder.getSubView(R.id.tvName) as TextView).text = bean.driverName
                    // The listener is cleared for rows without a phone because a recycled row
                    // could still hold the previous driver's click handler.
                    if (!bean.driverPhone.isNullOrEmpty()) {

                        (holder.getSubView(R.id.tvPhone) as TextView).setOnClickListener {
                            callPhone(context!!, bean.driverPhone)
                        }
                    } else {
                        (holder.getSubView(R.id.tvPhone) as TextView).setOnClickListener(null)
                    }
                }
            }

            override fun getItemLayoutId(type: Int): Int {
                return R.layout.custom_item_chartered_bus_info
            }
        })

    /**
     * 中间站点展开与收回
     */
    private fun isShowWay(isShow: Boolean, stationList: List<String>) {
        //展开
        if (isShow) {
            // Indexes 1 through size - 2 are the middle stops. For example, with 5 stations and
            // children [start, end], stop 1 goes in at index 1, then stop 2 at index 2 and stop 3
            // at index 3, always just before the end station.
            for (way in 1..stationList.size - 2) {
                val wayStation = View.inflate(requireContext(), R.layout.custom_view_way_station, null)
                wayStation.findViewById<TextView>(R.id.tvWayStation).text = stationList[way]
                // With only the start station and earlier stops present, the stop is appended;
                // otherwise it goes just before the last child (the end station), keeping stops
                // between the two ends.
                if (linearLayout.childCount == way) {
                    linearLayout.addView(wayStation, linearLayout.childCount)
                } else if (linearLayout.childCount > 1) {
                    linearLayout.addView(wayStation, linearLayout.childCount - 1)
                }
                // The label is set inside the loop, once for each stop, so it is left unchanged
                // when there are no middle stops.
                button3.text = "收起全部站点"
            }
            //收起
        } else {
            // Collapsing keeps the first and last children. For example, 5 children give
            // removeViews(1, 3), which leaves only the start and end stations.
            if (linearLayout.childCount > 2) {
                //移除首末站之间的所有站点
                linearLayout.removeViews(1, linearLayout.childCount - 2)
                button3.text = "展开全部站点"
            }
        }
    }
}
