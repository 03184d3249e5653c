/*
 * Lets a rider buy a ticket for a bus line between two stations and, after payment, turns the same
 * screen into an order-details view. Line, station and price data arrive as JSON arguments. The
 * buy button sends an order request through the presenter, whose success callback opens a
 * PayFragment. A PayResult event with code 0 then polls the order every 2000 ms until its status
 * is no longer "1", when onChangeInfoUI fills the details from the JSON kept in the order's
 * otherInfo. originalPrice is kept in hundredths and divided by 100 wherever it is shown or sent.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.LineAdditionalInfo
import com.vellarex.customize.bus.http.bean.LinePriceInfoResponse
import com.vellarex.customize.bus.http.bean.NoShiftOrderRequest
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.OrderInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.line.LineNoShiftOrderPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.PayResult
import com.vellarex.ibd.base.model.util.saveOneBitTwoRound
import com.vellarex.ibd.base.model.util.toFloatSafely
import com.vellarex.ibd.base.model.weidget.NumericalView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.model.pay.home.PayFragment
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also serves as the presenter's callback: onRequestBegin opens the loading dialog,
 * onRequestFinish and onFail close it, and onNoShiftOrderSuccess receives the order result.
 */
class BusLineStationPayFragment : BaseFragment(), LineNoShiftOrderPresenter.LineNoShiftOrderCallback {

    /**订单原价*/
    private var originalPrice: Float = 0F

    /**
     * Holds the current order id. initChildView sets it from the OrderInfo argument and
     * showPayDialog from the new order. It stays empty otherwise.
     */
    var orderUuid = ""
    private lateinit var shiftOrderPresenter: LineNoShiftOrderPresenter

    /**
     * 为当前Fragment注册EventBus通信事件
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onPayStatusChanged to receive PayResult events; the registration lasts until
        // onDestroy.
        EventBus.getDefault().register(this)
        shiftOrderPresenter = LineNoShiftOrderPresenter()
        // The presenter reports back to this fragment and is unbound again in onDestroy.
        shiftOrderPresenter.bindView(this)
    }

    /**
     * 注销EventBus通信事件
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        shiftOrderPresenter.unBindView()
    }

    /**
     *  初始化View
     */
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! makes a null inflater throw here.
        val view = inflater!!.inflate(
            R.layout.cus_fragment_line_station_pay,
            container,
            false
        )
        return view
    }

    /**
     *   初始化数据
     */
    override  fun initChildView() {
        super.initChildView()
        val gson = Gson()
        // Gson returns null for a missing argument, so priceInfoStation can be null and
        // originalPrice then stays 0.
        val priceInfoStation = gson.fromJson<LinePriceInfoResponse>(arguments?.getString("LINE_PRICE_INFO"), LinePriceInfoResponse::class.java)

        // Opened by the order details with an order: show its ticket once it is paid.
        gson.fromJson(arguments?.getString("OrderInfo"), OrderInfoResponse::class.java)?.let {
            orderUuid = it.orderUuid.orEmpty()
            // Any status other than "1" goes straight to the details view, and returning here
            // skips the purchase form. With status "1" only the order id is kept and the form is
            // filled as for a new order.
            if (it.orderStatus != "1") return onChangeInfoUI(it)
        }
        val lineBusPlate = arguments?.getString("lineBusPlate") ?: ""
        val lineName = arguments?.getString("lineName") ?: ""
        val upStation = gson.fromJson<Station>(arguments?.getString("upStation"), Station::class.java)
        val downStation = gson.fromJson<Station>(arguments?.getString("downStation"), Station::class.java)

        requireView().findViewById<TextView>(R.id.tv_line_name).text = lineName
        requireView().findViewById<TextView>(R.id.tv_bus_plate).text = lineBusPlate
        requireView().findViewById<TextView>(R.id.tv_up_bus_station).text = upStation?.stationName
        requireView().findViewById<TextView>(R.id.tv_down_bus_station).text = downStation?.stationName

        priceInfoStation?.let {
            // 0.0f is passed as the fallback value for the price.
            originalPrice = toFloatSafely(it.originalPrice, 0.0f)
            // The stored price is shown divided by 100, for example originalPrice 250 shows 2.5,
            // which equals the total for one passenger.
            requireView().findViewById<TextView>(R.id.tv_money_sum).text = (originalPrice/100.0).toString()
        }

    }

    /**
     *   初始化事件监听器
     */
    override fun initListener() {
        super.initListener()
        // Each change of the passenger count rewrites the total through totalPrice: count times
        // originalPrice, divided by 100, then passed to saveOneBitTwoRound. For example, 3
        // passengers at 250 give 7.5.
        requireView().findViewById<NumericalView>(R.id.nv_passenger_num).setLisenter(object : NumericalView.TextChangedListener {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<TextView>(R.id.tv_money_sum).text = totalPrice.toString()
            }
        })

        requireView().findViewById<Button>(R.id.bt_Buy_pay).setOnClickListener {
            placeOrder()
        }

    }

    /**
     * 下单
     */
    private fun placeOrder() {
        val gson = Gson()
        val lineType = arguments?.getString("lineType") ?: ""
        val lineUuid = arguments?.getString("lineUuid") ?: ""
        val upStation = gson.fromJson<Station>(arguments?.getString("upStation"), Station::class.java)
        val downStation = gson.fromJson<Station>(arguments?.getString("downStation"), Station::class.java)

        // Adds one placeholder Passenger with empty fields for each selected passenger. A count of
        // 0 yields an empty list, and the request is still sent.
        val passengerList = ArrayList<NoShiftOrderRequest.Passenger>()
        for (i in 0 until requireView().findViewById<NumericalView>(R.id.nv_passenger_num).value){
            passengerList.add(NoShiftOrderRequest.Passenger("", "", ""))
        }


        // Takes a snapshot of what the screen shows, serialized into the order so that
        // onChangeInfoUI can rebuild the details later. The total comes from the displayed text,
        // not from a fresh calculation.
        val lineAdditionalInfo = LineAdditionalInfo(
            requireView().findViewById<TextView>(R.id.tv_line_name).text.toString(),
            requireView().findViewById<TextView>(R.id.tv_bus_plate).text.toString(),
            upStation?.stationName?:"",
            downStation?.stationName?:"",
            requireView().findViewById<NumericalView>(R.id.nv_passenger_num).value.toString(),
            (originalPrice/100.0).toString(),
            requireView().findViewById<TextView>(R.id.tv_money_sum).text.toString()
        )

        var otherInfoJson =  Gson().toJson(lineAdditionalInfo)
        val busNumber = requireView().findViewById<TextView>(R.id.tv_bus_plate).text.toString()
        val downStationName = downStation?.stationName ?: ""
        val downStationUuid = downStation?.stationUuid ?: ""
        // This is the per-person price after dividing by 100, not the total. The total only
        // travels inside otherInfoJson.
        val costAmount = (originalPrice/100.0).toString()
        val upStationName = upStation?.stationName ?: ""
        val upStationUuid = upStation?.stationUuid?:""

        // Results come back through onRequestBegin, onRequestFinish, onFail and
        // onNoShiftOrderSuccess.
        shiftOrderPresenter.noShiftOrder(
            NoShiftOrderRequest(
                otherInfoJson,
                busNumber,
                downStationName,
                downStationUuid,
                "",
                lineType,
                lineUuid,
                passengerList,
                costAmount,
                upStationName,
                upStationUuid
            )
        )


    }

    /**
     * 计算总额
     */
    private val totalPrice: Double
        get() = saveOneBitTwoRound(requireView().findViewById<NumericalView>(R.id.nv_passenger_num).value * originalPrice / 100.0)

    /**
     * 显示支付页面详情
     */
    private fun showPayDialog(data: OrderByResponse) {
        // Replaces any id taken from the OrderInfo argument with the id of the order just created.
        orderUuid = data.orderId.toString()
        val payFragment = PayFragment()
        // A non-cancelable DialogFragment cannot be dismissed by back press or an outside touch.
        payFragment.isCancelable = false
        val bundle = Bundle()
        bundle.putString("amount", data.realCost)
        bundle.putString("orderId", orderUuid)
        payFragment.arguments = bundle
        // Because it is shown through the child fragment manager, the pay sheet belongs to this
        // fragment.
        payFragment.show(childFragmentManager, "pay_fragment")
    }


    /**
     * 接收下单结果，成功时弹出支付页面
     */
    override  fun onNoShiftOrderSuccess(data: ResultBean<OrderByResponse>) {
        closedDialog()
        // Only code 0 counts as success. Other codes show the server message and leave the form
        // open for another attempt.
        if (data.code == 0){
            showPayDialog(data.data)
        }else{
            showShortToast(data.message)
        }
    }

    override  fun onRequestBegin(presenter: Any?){
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?){
        closedDialog()
    }

    /**
     * Failures only close the dialog, and no message is shown here.
     */
    override  fun onFail(presenter: Any?, msg: String?){
        closedDialog()
    }

    /**
     * 接收EventBus订单状态信息
     * @param  event  请求结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayStatusChanged(event: PayResult) {
        // Only code 0 starts polling. Other pay results leave the screen as it is.
        if (event.code == 0){
            requestOrderInfo()
        }
    }



    /**
     * 查询订单支付状态，未完成时继续查询
     */
    private fun requestOrderInfo() {
        // Each call makes one query, and retries are scheduled with postDelayed. The chain
        // therefore runs until a result stops it.
        lifecycleScope.launch(Dispatchers.Main) {
            buildDialog()
            val result = safeRequest { orderInfoRequest(this@BusLineStationPayFragment) }

            closedDialog()

            // Code -20000 stops polling without a message. Any other non-zero code shows its
            // message and retries after 2000 ms, with no limit on attempts.
            if (result.code == -20000) {
                closedDialog()
            } else if (result.code != 0) {
                showShortToast(result.message)
                postDelayed({ requestOrderInfo() }, 2000)
            } else if (result.code == 0) {
                val body = result.data as OrderInfoResponse
                // While the status is "1", the order is polled again after 2000 ms. Any other
                // status switches to the details view.
                if (body.orderStatus != "1"){
                    onChangeInfoUI(body)
                }else{
                    postDelayed({ requestOrderInfo() }, 2000)
                }
            }
        }
    }

    private fun onChangeInfoUI(orderInfo: OrderInfoResponse) {
        try {
            // otherInfo holds the JSON that placeOrder wrote. If it is missing, fromJson returns
            // null and reading lineName throws. If it is malformed, fromJson throws. The catch
            // block handles both cases.
            val lineAdditional = Gson().fromJson<LineAdditionalInfo>(orderInfo.otherInfo, LineAdditionalInfo::class.java)
            activity?.findViewById<Toolbar>(R.id.toolbar)?.title="订单详情"
            // Hiding the passenger and pay sections leaves the screen read-only.
            requireView().findViewById<LinearLayout>(R.id.ll_no_auth_passenger).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.botom_layout_pay).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.con_info_layout).visibility = View.VISIBLE
            // Status "6" shows the expired tip, and every other status shows the TextClock
            // instead.
            if(orderInfo.orderStatus =="6"){
                requireView().findViewById<TextView>(R.id.tv_bus_tips).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_bus_tips).text="已过期"
            }else{
                requireView().findViewById<TextClock>(R.id.tv_bus_time).visibility = View.VISIBLE
            }

            requireView().findViewById<TextView>(R.id.tv_line_name).text = lineAdditional.lineName
            requireView().findViewById<TextView>(R.id.tv_bus_plate).text = lineAdditional.busNum
            requireView().findViewById<TextView>(R.id.tv_up_bus_station).text = lineAdditional?.upStation
            requireView().findViewById<TextView>(R.id.tv_down_bus_station).text = lineAdditional?.downStation
            requireView().findViewById<TextView>(R.id.tv_person_num).text = "${lineAdditional?.numPerple}人"
            requireView().findViewById<TextView>(R.id.tv_price_one).text = "${lineAdditional?.perPrice}元"
            requireView().findViewById<TextView>(R.id.tv_price_sum).text = "${lineAdditional?.totalPrice}元"
            requireView().findViewById<TextView>(R.id.tv_pay_time).text = orderInfo.createTime

        } catch (e: Exception) {
            Log.e("BusLineStationPay", "onChangeInfoUI", e)
            // The toast is skipped once the fragment is detached or its view is gone.
            if (isAdded && view != null) showShortToast("订单详情加载失败")
        }
    }
    companion object {
        /**
         * Opens the fragment for an existing order. The bundle carries only OrderInfo, which
         * initChildView reads back.
         */
        fun newInstance(orderInfo: OrderInfoResponse): BusLineStationPayFragment {
            val fragment = BusLineStationPayFragment()
            val bundle=Bundle()
            val gson = Gson()
            bundle.putString("OrderInfo", gson.toJson(orderInfo))

            fragment.arguments = bundle
            return fragment
        }
    }

}
