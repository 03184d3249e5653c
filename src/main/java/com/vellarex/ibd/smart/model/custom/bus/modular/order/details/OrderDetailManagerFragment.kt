/*
 * Shows one order's detail screen. It fetches the order by the uuid in its arguments, fills the
 * shared header, price and coupon rows, then picks a child fragment and the payment controls from
 * the order type and status. Only orders with status "1" can get a payment countdown, an
 * offered-coupon lookup and a visible pay bar; other statuses show the coupon record instead. The
 * couponUserId field is shared by the coupon lookup, the coupon picker result and the pay click,
 * which redeems that coupon before choosing zero-amount payment or the payment dialog. A PayResult
 * event with code 0 reloads everything through the same fetch path.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.OrderInfoResponse
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.easy.EasyMainActivity
import com.vellarex.ibd.base.model.event.PayResult
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.coupon.SelectCouponFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2.CountdownManager
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.BusLineStationPayFragment
import com.vellarex.model.pay.home.PayFragment
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Needs the "orderUuid" argument; initChildView and onPayStatusChanged both read it back from
 * arguments, and a missing one becomes an empty uuid that is still sent in the order request.
 */
class OrderDetailManagerFragment : BaseFragment() {

    /**
     * Coupon to redeem when pay is tapped; empty means pay the order's own realPrice with no
     * redeem call. resOrderCoupon writes it with the first offered coupon and launcher writes it
     * with the picker's choice; the pay click reads it at tap time.
     */
    private var couponUserId: String = ""

    companion object {
        /**
         * Puts the uuid under "orderUuid", the key every later lookup in this class uses.
         */
        fun newInstance(orderUuid: String): OrderDetailManagerFragment {
            val fragment = OrderDetailManagerFragment()
            val bundle = Bundle()
            bundle.putString("orderUuid", orderUuid)
            bundle.putString("openType", "1")
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_order_detail_manager, container, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lasts from onCreate to onDestroy, longer than the view, which is why
        // onPayStatusChanged checks view before reloading.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Assigned in initChildView. setTimeLimit calls startCountdown on it, so it must be assigned
     * before any fetched order is applied.
     */
    private lateinit var countdownManager: CountdownManager

    override fun initChildView() {
        val orderUuid = arguments?.getString("orderUuid", "") ?: ""
        // requestOrderInfo is called before countdownManager is assigned. This works because its
        // launch dispatches to the main thread instead of running inline and then waits on the
        // network, so this method finishes first.
        requestOrderInfo(orderUuid)
        countdownManager = CountdownManager(lifecycleScope).apply {
            // Each nonzero remaining value is shown as HH:MM:SS. Reaching 0 shows the expiry text
            // and disables the pay button, the same end state setTimeLimit sets for a deadline
            // already passed.
            countdownState.observe(this@OrderDetailManagerFragment) { remainingTime: Int? ->
                if (remainingTime != 0)
                    requireView().findViewById<TextView>(R.id.tv_status_info).text =
                        formatSecondsToHMS(remainingTime!!)
                else {
                    requireView().findViewById<TextView>(R.id.tv_status_info).text = "支付时间已过期"
                    requireView().findViewById<Button>(R.id.tv_pay)
                        .isEnabled = false
                }
            }
        }

        // Only a fragment ad result is shown, placed into vp_information; an image-resource result
        // is ignored.
        AdRepository.loadAd(requireContext(), AdPosition.ORDER_DETAIL.value, { result ->
            when (result) {
                is AdRepository.AdResult.FragmentResult -> {
                    onAddChildFragment(R.id.vp_information, result.fragment)
                }

                is AdRepository.AdResult.ResIdResult -> {
                    // 单张图片无需显示
                }
            }

        })

    }


    /**
     * Runs only for status "1" orders, from setDataSrc. It looks up the coupons offered for this
     * order and preselects the first one.
     */
    private fun resOrderCoupon(orderUuid: String) {
        lifecycleScope.launch {
            val result = safeRequest { fetchOrderCoupon(orderUuid) }
            if (result.isSuccessful()) {
                // The coupon group becomes visible on any successful reply, even one with no
                // coupons; a failed reply leaves the group as the layout had it.
                requireView().findViewById<Group>(R.id.group_coupon).visibility = View.VISIBLE
                val data = result.data
                if (!data.isNullOrEmpty()) {
                    // Only the first offered coupon is used. Its realPrice overwrites both
                    // tv_real_cost and the actual-paid row, so whichever of this and
                    // toBottomButtonIsShow writes tv_real_cost last decides the bottom bar text.
                    val resp = data.first()
                    requireView().findViewById<TextView>(R.id.tv_offer_roll)
                        .text = "-￥${fenToYuan(resp.couponValue)}"
                    requireView().findViewById<TextView>(R.id.tv_real_cost)
                        .text = "￥${fenToYuan(resp.realPrice)}"
                    requireView().findViewById<TextView>(R.id.tv_actuallyPaid_money)
                        .text = "￥${fenToYuan(resp.realPrice)}"
                    // Preselects this coupon for the pay button, so tapping pay redeems it even if
                    // the user never opens the picker.
                    couponUserId = resp.couponUserId
                    // Opens the picker inside EasyMainActivity by naming SelectCouponFragment by
                    // class, with the current coupon as default; the choice returns through
                    // launcher.
                    requireView().findViewById<TextView>(R.id.tv_offer_roll).setOnClickListener {
                        val intent = Intent(context, EasyMainActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("orderUuid", orderUuid)
                        bundle.putString("defaultCouponUserId", resp.couponUserId)
                        bundle.putString("className", SelectCouponFragment::class.java.name)
                        intent.putExtras(bundle)
                        launcher.launch(intent)
                    }
                } else {
                    // No coupons: the row shows the "none available" text and is made unclickable.
                    requireView().findViewById<TextView>(R.id.tv_offer_roll).text = "无可用"
                    requireView().findViewById<TextView>(R.id.tv_offer_roll)
                        .setOnClickListener(null)
                }
            }
        }
    }

    /**
     * Redeems the given coupon for the order and reports the resulting pay amount to callback. An
     * empty string means no coupon was applied, and pay then uses the order's own cost.
     */
    private fun useCoupon(
        couponUserId: String,
        orderUuid: String,
        callback: (payAmount: String) -> Unit = {}
    ) {
        // No coupon selected: answer at once with empty, without a server call or dialog.
        if (couponUserId.isEmpty()) {
            callback("")
            return
        }

        lifecycleScope.launch {
            // The dialog wraps only the redeem request. It is closed before the result is checked,
            // so it goes away on success and failure alike.
            buildDialog()
            val response = safeRequest { fetchUseCoupon(couponUserId, orderUuid) }
            closedDialog()
            if (response.isSuccessful()) {
                requireView().findViewById<Group>(R.id.group_coupon).visibility = View.VISIBLE
                // On success the coupon rows are refreshed from the redeemed prices and callback
                // gets the new realPrice. A missing body or a failed call passes empty, so the
                // caller falls back to the original cost.
                response.data?.let {
                    requireView().findViewById<TextView>(R.id.tv_offer_roll)
                        .text = "-￥${it.couponValue?.let { value -> fenToYuan(value) }}"
                    requireView().findViewById<TextView>(R.id.tv_actuallyPaid_money)
                        .text = "￥${it.realPrice?.let { value -> fenToYuan(value) }}"
                    requireView().findViewById<TextView>(R.id.tv_real_cost)
                        .text = "￥${it.realPrice?.let { value -> fenToYuan(value) }}"
                    // Rebinds the row so reopening the picker defaults to the coupon just
                    // redeemed.
                    requireView().findViewById<TextView>(R.id.tv_offer_roll).setOnClickListener {
                        val intent = Intent(context, EasyMainActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("orderUuid", orderUuid)
                        bundle.putString("defaultCouponUserId", couponUserId)
                        bundle.putString("className", SelectCouponFragment::class.java.name)
                        intent.putExtras(bundle)
                        launcher.launch(intent)
                    }
                    callback(it.realPrice)
                } ?: callback("")
            } else {
                callback("")
            }
        }
    }

    /**
     * Used for orders not in status "1". The coupon row is made unclickable first so the picker
     * cannot be opened, then the order's coupon record is loaded.
     */
    private fun orderCouponRecord(orderUuid: String) {
        requireView().findViewById<TextView>(R.id.tv_offer_roll).setOnClickListener(null)
        lifecycleScope.launch {
            loadCouponRecord(orderUuid, this@OrderDetailManagerFragment)
        }
    }

    /**
     * Created as a property initializer, so it is registered before the fragment is created, as
     * the activity-result API requires. A RESULT_OK reply stores the picked "couponId" for the
     * next pay tap; any other result code leaves couponUserId unchanged. The coupon rows keep
     * their old text until useCoupon refreshes them at pay time.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {                // 获取回传的数据

                val intent: Intent? = result.data
                val resultData = intent?.getStringExtra("couponId")
                requireArguments().getString("orderUuid", "")
                // A reply without the extra clears the coupon, so the next pay goes ahead without
                // one.
                couponUserId = resultData ?: ""

            }
        }

    /**
     * Used for the first load and after each successful payment event. Code 0 counts as success
     * and the reply is assumed to carry data. The header and prices are filled first, then the
     * type-specific child fragment and pay controls, then the review status. Any other code shows
     * the server message instead.
     */
    private fun requestOrderInfo(orderUuid: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val orderInfo = safeRequest { fetchOrderInfo(orderUuid) }
            // Runs for every outcome, so a loading dialog still open is dismissed whether or not
            // the order arrived.
            closedDialog()
            if (orderInfo.code == 0) {
                setDataSrc(orderInfo.data!!)
                loadOrderDetail(orderInfo.data!!)

                requestReviewStatus(orderUuid)
            } else
                showLongToast(orderInfo.message)

        }
    }

    private fun requestReviewStatus(orderUuid: String) {

        lifecycleScope.launch {
            // repeatOnLifecycle reruns loadReviewStatus each time the fragment reaches STARTED and
            // cancels it when it drops below, so the review status is reloaded whenever the screen
            // returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                loadReviewStatus(orderUuid, this@OrderDetailManagerFragment)
            }
        }

    }

    /**
     * Maps orderType to a child fragment in container and to the shared controls that apply.
     * Unlisted types and a null orderType add nothing. Within a branch, call order decides final
     * visibility: toBottomButtonIsShow(false) hides the status text and pay bar, setTimeLimit can
     * show the status text again for status "1", and setThePayButton shows or hides the bar by
     * status.
     */
    private fun loadOrderDetail(orderInfo: OrderInfoResponse) {
        Log.d("TAG", "loadOrderDetail: ${orderInfo.orderType}")
        orderInfo.orderType?.let {
             when(it) {
                "1", "2", "22" -> {//线路巴士
                    onAddChildFragment(
                        R.id.container,
                        TicketOrderInfoFragment.newInstance(orderInfo.orderUuid)
                    )
                    setTimeLimit(orderInfo.orderStatus!!, orderInfo.timeLimit!!);
                    setThePayButton(orderInfo.orderStatus!!, orderInfo.realPrice!!, orderInfo.orderUuid!!);
                }

                "30", "33" -> {//旅游商品
                    setTimeLimit(orderInfo.orderStatus!!, orderInfo.timeLimit!!);
                    // The bar is hidden first, then setThePayButton runs. A status "1" order
                    // therefore still gets its pay bar back, while other statuses stay hidden.
                    toBottomButtonIsShow(false)
                    setThePayButton(orderInfo.orderStatus!!, orderInfo.realPrice!!, orderInfo.orderUuid!!);
                    onAddChildFragment(
                        R.id.container,
                        GoodsStockOderFragment.newInstance(orderInfo.orderUuid!!, orderInfo.orderStatus!!)
                    )
                }

                "40" -> {//实物 待发货订单隐藏所有信息
                    // Hides the order info block and the bar, with no time limit and no pay
                    // button; the child fragment holds the whole view.
                    isShowOrderInfo(false);
                    toBottomButtonIsShow(false);
                    onAddChildFragment(
                        R.id.container,
                        DeliveryOrderFragment.newInstance(orderInfo.orderUuid!!)
                    )
                }
                "3" -> {//包车
                    setTimeLimit(orderInfo.orderStatus!!, orderInfo.timeLimit!!);
                    onAddChildFragment(
                        R.id.container,
                        CharteredOrderFragment.newInstance(
                            orderInfo.orderUuid!!,
                            orderInfo.realPrice!!,
                            orderInfo.orderStatus!!,
                            orderInfo.orderNumber!!
                        )
                    )
                    setThePayButton(orderInfo.orderStatus!!, orderInfo.realPrice!!, orderInfo.orderUuid!!);
                }

                "50" -> {//公交站支付
                    isShowOrderInfo(false)
                    toBottomButtonIsShow(false)
                    onAddChildFragment(
                        R.id.container,
                        BusLineStationPayFragment.newInstance(orderInfo)
                    )
                }

                "70" -> {//便民服务
                    // The bar is hidden before setTimeLimit, so a status "1" order can show the
                    // countdown text while the pay bar stays hidden.
                    toBottomButtonIsShow(false);
                    setTimeLimit(orderInfo.orderStatus!!, orderInfo.timeLimit!!);
                    onAddChildFragment(
                        R.id.container,
                        TicketNoticeServierOrderFragment.newInstance(
                            orderInfo.orderUuid!!,
                            orderInfo.realPrice!!,
                            orderInfo.orderStatus!!
                        )
                    )
                }

                "8", "62" -> {//动态行程
                    // Adds no child fragment; only the pay bar and time limit are set.
                    setThePayButton(orderInfo.orderStatus!!, orderInfo.realPrice!!, orderInfo.orderUuid!!)
                    setTimeLimit(orderInfo.orderStatus!!, orderInfo.timeLimit!!)
                }

                "4" -> {
                    onAddChildFragment(R.id.container, DynamicOrderFragment.newInstance(orderInfo))
                    setTimeLimit(orderInfo.orderStatus!!, orderInfo.timeLimit!!)
                    setThePayButton(orderInfo.orderStatus!!, orderInfo.realPrice!!, orderInfo.orderUuid!!)
                }

                "41" -> {//nfc 支付
                    setTimeLimit(orderInfo.orderStatus!!, orderInfo.timeLimit!!);
                    toBottomButtonIsShow(false);
                    onAddChildFragment(
                        R.id.container, NfcOrderInfoFragment.newInstance(
                            orderInfo.orderUuid!!,
                            orderInfo.orderStatus!!,
                            orderInfo.realPrice!!
                        )
                    )
                }


                "42", "43" -> {//网约车
                    toBottomButtonIsShow(false);
                    isShowOrderInfo(false);
                    // The child fragment is chosen by netCarRules from the status and is keyed by
                    // order number, not uuid.
                    netCarRules(orderInfo.orderNumber!!, orderInfo.orderStatus!!)
                }

                "76", "77", "78" -> { //代驾
                    isShowOrderInfo(false)
                    // The fragment is looked up by name from ActiveCache and given the order
                    // number and status. No time limit or pay bar is set in this branch.
                    val fragment = ActiveCache.getRouterFragment("DriverPayFragment")
                    val bundle = Bundle()
                    bundle.putString("orderNumber", orderInfo.orderNumber)
                    bundle.putString("orderStatus", orderInfo.orderStatus)
                    fragment.arguments = bundle
                    onAddChildFragment(R.id.container, fragment)
                }

                "45" -> { //nfc查询原价的功能
                    toBottomButtonIsShow(false)
                    // Picks the review fragment by the app's package name. The first name gets a
                    // time limit and BaoJiNfcReviewOrderFragment, the second hides the money group
                    // and uses YlLinNfcReviewOrderFragment, and any other app gets
                    // BaoJiNfcReviewOrderFragment without a time limit.
                    if (requireContext().packageName == "com.vellarex.baoji.intelligence.travel") {
                        val status = orderInfo.orderStatus ?: ""
                        // Unlike the other branches, nulls become empty strings here. An empty
                        // status is not "1", so cl_pay_time is simply hidden.
                        setTimeLimit(status, orderInfo.timeLimit ?: "");
                        onAddChildFragment(
                            R.id.container, BaoJiNfcReviewOrderFragment.newInstance(
                                orderInfo.orderUuid!!,
                                orderInfo.orderStatus!!
                            )
                        )
                    }
                    else if(requireContext().packageName == "com.vellarex.yulin.intelligence.travel") {
                        isShowMoney(false)
                        onAddChildFragment(
                            R.id.container, YlLinNfcReviewOrderFragment.newInstance(
                                orderInfo.orderUuid!!, orderInfo.orderStatus!!
                            )
                        )
                    }
                    else {
                        onAddChildFragment(
                            R.id.container, BaoJiNfcReviewOrderFragment.newInstance(
                                orderInfo.orderUuid!!,
                                orderInfo.orderStatus!!
                            )
                        )
                    }
                }

                "12" -> {
                    setTimeLimit(orderInfo.orderStatus!!, orderInfo.timeLimit!!)
                    onAddChildFragment(
                        R.id.container,
                        RentalOrderFragment.newInstance(
                            orderInfo.orderUuid!!,
                            orderInfo.orderStatus!!,
                            orderInfo.realPrice!!
                        )
                    )
                    setThePayButton(orderInfo.orderStatus!!, orderInfo.realPrice!!, orderInfo.orderUuid!!)
                }
            }
        }

    }

    private fun setDataSrc(bean: OrderInfoResponse) {
        // Fills the header, price rows and pay time from the fetched order, then starts the coupon
        // lookup or the coupon record by status.
        Glide.with(requireContext())
            .load(bean.orderTypeIcon.getFullPath())
            .into(requireView().findViewById<ImageView>(R.id.iv_order_type))
        requireView().findViewById<TextView>(R.id.tv_order_type).text = "${bean.orderTypeDisplay}"
        requireView().findViewById<TextView>(R.id.tv_order_number).text = "订单编号：" + bean.orderNumber
        requireView().findViewById<TextView>(R.id.tv_order_create_time).text =
            "下单时间：" + bean.createTime
        requireView().findViewById<TextView>(R.id.tv_order_status).text = bean.orderStatusDisplay

        // A missing totalPrice is passed to fenToYuan as "0.00".
        requireView().findViewById<TextView>(R.id.pay_info_tv).text =
            "¥ ${fenToYuan(bean.totalPrice ?: "0.00")}"
        val disCounts = requireView().findViewById<TextView>(R.id.tv_discounts_money)
        // The discount is totalPrice minus realPrice as whole numbers, with 0 as the fallback
        // argument to toIntSafely and "0" for a missing price. Example: total "1500" and real
        // "1200" give 300, which is passed through fenToYuan for the discount row.
        val pdis = (bean.totalPrice ?: "0").toIntSafely(0) - (bean.realPrice ?: "0").toIntSafely(0)
        disCounts.text = "-￥${fenToYuan(pdis.toString())}"
        requireView().findViewById<TextView>(R.id.tv_actuallyPaid_money).text =
            "￥${bean.realPrice?.let { fenToYuan(it) }}"
        // An empty or missing payTime hides the row instead of showing a bare label.
        if (!bean.payTime.isNullOrEmpty()) {
            requireView()
                .findViewById<TextView>(R.id.tv_pay_time).text = "支付时间：" + bean.payTime

        } else
            requireView().findViewById<TextView>(R.id.tv_pay_time).visibility = View.GONE
        // Status "1" loads offered coupons, which may preselect one for payment. Any other status
        // only shows the coupon record with the picker disabled.
        if (bean.orderStatus == "1") {
            resOrderCoupon(bean.orderUuid ?: "");
        } else {
            orderCouponRecord(bean.orderUuid ?: "")
        }
    }


    private fun isShowOrderInfo(isShow: Boolean) {
        if (isShow)
            requireView().findViewById<ConstraintLayout>(R.id.cl_order).visibility = View.VISIBLE
        else
            requireView().findViewById<ConstraintLayout>(R.id.cl_order).visibility = View.GONE
    }

    //设置支付;
    private fun setTimeLimit(orderStatus: String, timeLimit: String) {
        // Only status "1" shows cl_pay_time; every other status hides it. The parsed timeLimit is
        // compared with the current epoch milliseconds.
        if (orderStatus == "1") {
            val time: Long = getTimeFromString(timeLimit)
            val timestamp = System.currentTimeMillis()
            if (time > timestamp) {
                // Whole seconds, truncated: a deadline 90,500 ms away gives 90 and starts the
                // countdown. A deadline now or in the past takes the else branch, which shows the
                // expiry text and disables pay at once.
                val remainingTimeSeconds = ((time - timestamp) / 1000).toInt()
                requireView()
                    .findViewById<ConstraintLayout>(R.id.cl_pay_time).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_status_info).visibility = View.VISIBLE
                countdownManager.startCountdown(remainingTimeSeconds)
            } else {
                requireView()
                    .findViewById<ConstraintLayout>(R.id.cl_pay_time).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_status_info).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_status_info).text = "支付时间已过期"
                requireView().findViewById<Button>(R.id.tv_pay).isEnabled = false
            }
        } else {
            requireView()
                .findViewById<ConstraintLayout>(R.id.cl_pay_time).visibility = View.GONE
        }
    }

    /**
     * Example: 3725 gives 01:02:05. Hours do not wrap at 24, so 90061 gives 25:01:01.
     */
    private fun formatSecondsToHMS(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
    }

    /**
     * For status "1" it shows the bar with realCost and wires the pay click; otherwise it hides
     * the status text and the bar. Every caller here passes orderUuid as orderId.
     */
    private fun setThePayButton(orderStatus: String, realCost: String, orderId: String) {
        if (orderStatus == "1") {
            toBottomButtonIsShow(true, realCost)
            pay(realCost, orderId)
        } else {
            requireView().findViewById<TextView>(R.id.tv_status_info).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.pay_ll).visibility = View.GONE
        }
    }

    /**
     * realCost defaults to "0" and is only used when showing. Hiding also hides tv_status_info,
     * which undoes any countdown text shown before it.
     */
    private fun toBottomButtonIsShow(isShow: Boolean, realCost: String = "0") {
        if (isShow) {
            requireView().findViewById<TextView>(R.id.tv_real_cost)
                .setText("￥" + fenToYuan(realCost));
            requireView().findViewById<LinearLayout>(R.id.pay_ll).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_status_info).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.pay_ll).visibility = View.GONE
        }
    }

    /**
     * Replaces the pay listener each time setThePayButton runs. Each tap redeems couponUserId as
     * it is at tap time, so a coupon picked after the listener was set still applies.
     */
    private fun pay(realCost: String, orderId: String) {
        requireView().findViewById<Button>(R.id.tv_pay).setOnClickListener {
            // 先使用优惠券

            useCoupon(couponUserId, orderId) { payAmount ->
                try {
                    // 处理支付逻辑，根据返回的金额进行处理
                    // 例如：进入支付页面等
                    val realBigDecimal = if (payAmount.isEmpty()) {
                        // An empty amount from useCoupon means no coupon was redeemed, so the
                        // order's own realCost is used. Text BigDecimal cannot parse, such as an
                        // empty realCost, throws NumberFormatException, which is caught below with
                        // the same error toast.
                        BigDecimal(realCost)
                    } else {
                        BigDecimal(payAmount)
                    }

                    // 判断支付金额是否异常或为零
                    if (realBigDecimal < BigDecimal.ZERO) {
                        // A negative amount only shows the amount error; no payment starts.
                        showLongToast("金额异常!")
                    } else if (realBigDecimal == BigDecimal.ZERO) {
                        // Zero goes to payWithZeroAmount in lifecycleScope without opening the
                        // payment dialog.
                        lifecycleScope.launch(Dispatchers.Main) {
                            // 支付金额为零，调用处理0元支付订单的方法
                            payWithZeroAmount(
                                this@OrderDetailManagerFragment, orderId
                            )
                        }
                    } else {
                        // 支付金额不为零，进入支付页面
                        val fragment = PayFragment()
                        // Not cancelable, so back presses and outside taps do not dismiss the
                        // dialog. The amount is passed through fenToYuan and the order uuid goes
                        // under "orderId".
                        fragment.isCancelable = false
                        val bundle = Bundle()
                        bundle.putString("amount", fenToYuan(realBigDecimal.toString()))
                        bundle.putString("orderId", orderId)
                        fragment.arguments = bundle
                        fragment.show(requireActivity().supportFragmentManager, "pay_fragment")
                    }
                } catch (e: NumberFormatException) {
                    showLongToast("金额异常!")
                }
            }
        }
    }

    /**
     * Toggles the R.id.group money views; in this class it is only called with false, for the
     * second package-name case.
     */
    private fun isShowMoney(isShow: Boolean) {
        if (isShow) {
            requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Group>(R.id.group).visibility = View.GONE
        }
    }

    //网约车
    private fun netCarRules(orderNumber: String, orderStatus: String) {
        // Chooses a router fragment by ride status. The order number is passed under "orderId",
        // except for the "2"/"6" screen, which reads it under "OrderInfo". Statuses without a
        // fragment-creating branch add no child fragment.
        when (orderStatus) {
            "1" -> { // 待支付订单
                val fragment = ActiveCache.getRouterFragment("NetCarPayFragemt")
                val bundle = Bundle()
                bundle.putString("orderId", orderNumber)
                fragment.arguments = bundle
                onAddChildFragment(R.id.container, fragment)
            }

            "2", "6" -> {
                val fragment = ActiveCache.getRouterFragment("NetCarOrderInfoFragment")
                val bundle = Bundle()
                bundle.putString("OrderInfo", orderNumber)
                fragment.arguments = bundle
                onAddChildFragment(R.id.container, fragment)
            }

            "7" -> {
                orderStatus == "7"
            }

            "20" -> {
                val bundle = Bundle()
                bundle.putString("orderId", orderNumber)
                val fragment = ActiveCache.getRouterFragment("netWorkCarAction")
                val _bundle = Bundle()
                _bundle.putString("orderId", orderNumber)
                fragment.arguments = _bundle
                onAddChildFragment(R.id.container, fragment)
            }
        }
    }

    /**
     * Delivered on the main thread. Only code 0 reloads, and only while the view exists, because
     * the reload writes to views through requireView. The reload reruns the full requestOrderInfo
     * path, including adding the child fragment and starting the review status again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayStatusChanged(event: PayResult) {
        if (event.code == 0 && view != null) {
            requestOrderInfo(arguments?.getString("orderUuid", "") ?: "")
        }
    }
}
