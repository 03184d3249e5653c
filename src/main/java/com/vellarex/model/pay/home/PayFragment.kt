/*
 * Shows a bottom-sheet payment picker for one order and turns the chosen payment into a single
 * result event. Once the view exists, it reads the amount, order id, type and wallet flag from the
 * arguments. It then asks the server which pay types the order allows and builds one radio button
 * for each channel found both in the cached app config and in that list. The pay button dispatches
 * on the checked button's id, which is the channel value. Alipay, wallet, activity-result and
 * WeChat-event outcomes all go through postPayResult as a PayResult, which eventPay in this same
 * fragment re-posts as ClosePayResult or WebPayResult.
 */
package com.vellarex.model.pay.home

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.lifecycle.lifecycleScope

import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.NfcBJPayRequest
import com.vellarex.customize.bus.http.bean.PayRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.WXPayResponse
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.nfc.BaoJiPayOrderPresenter
import com.vellarex.ibd.base.model.easy.EasyMainActivity
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.event.PayResult
import com.vellarex.ibd.base.model.event.UnionPayEvent
import com.vellarex.ibd.base.model.event.WebPayResult
import com.vellarex.ibd.base.model.event.WxPayResult
import com.vellarex.ibd.base.model.util.BitmapReplaceColorUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.doubleToCurrency
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.model.pay.R
import com.vellarex.model.pay.http.AliPayPresenter
import com.vellarex.model.pay.http.WXPayPresenter
import com.vellarex.model.pay.wxapi.AliPay
import com.vellarex.model.pay.wxapi.AliPayListener
import com.vellarex.model.pay.wxapi.WXPay
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

import kotlinx.android.synthetic.main.pay_fragment_pay.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Delegating AndroidExtensions to AndroidExtensionsImpl backs the synthetic view properties
 * imported from pay_fragment_pay, such as btn_pay, radioGroup and tv_amount, so they are only
 * usable while the view exists.
 */
class PayFragment : BottomSheetDialogFragment(), WXPayPresenter.WXPayCallback, AliPayPresenter.AliPayCallback,
    AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Read from the arguments and consulted only while the channel list is filtered.
     */
    private var isWalletPay = false
    /**
     * Kept as the raw argument string: requests send it unchanged, and it is parsed to a double
     * only for the displayed amount.
     */
    private var amount: String = ""
    var orderId: String = ""
    private var openTime: Long = 0
    // "1" reports the result as ClosePayResult, anything else as WebPayResult
    private var type: String = "1"
    /**
     * Created in onCreate, so touching any presenter before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wXPayPresenter: WXPayPresenter
    private lateinit var aliPayPresenter: AliPayPresenter
    private lateinit var baoJiPayOrderPresenter: BaoJiPayOrderPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wXPayPresenter = WXPayPresenter()
        wXPayPresenter.bindView(this)
        aliPayPresenter = AliPayPresenter()
        aliPayPresenter.bindView(this)
        baoJiPayOrderPresenter = BaoJiPayOrderPresenter()
        baoJiPayOrderPresenter.bindView(this)
        // Registering here means this fragment also receives the PayResult events that its own
        // postPayResult posts, which routes every result through eventPay.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pay_fragment_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing amount or orderId becomes an empty string rather than null.
        this.amount = requireArguments().getString("amount") ?: ""
        this.orderId = requireArguments().getString("orderId") ?: ""
        // The "1" default applies when the key is absent; a missing isWalletPay below reads as
        // false.
        this.type = requireArguments().getString("type", "1")
        this.isWalletPay = requireArguments().getBoolean("isWalletPay")
        getPayTypeByOrderId()
    }

    private fun getPayTypeByOrderId() {
        // Runs in lifecycleScope, so the request is cancelled if the fragment is destroyed before
        // it returns.
        lifecycleScope.launch(Dispatchers.Main) {
            var result = safeRequest {
                payTypeByOrderIdRequest(this@PayFragment)
            }
            // Only code 0 counts as success; any other code shows the server's message and closes
            // the sheet.
            if (result.code == 0) {
                var payType = result.data
                // Each of the three checks below closes the sheet with the same toast, so the
                // picker never opens without an order type and at least one pay type.
                if (payType == null) {
                    ToastUtil.showLongToast(requireContext(), "支付数据异常")
                    dismissAllowingStateLoss()
                    return@launch
                }
                if (TextUtils.isEmpty(payType.orderType)) {
                    ToastUtil.showLongToast(requireContext(), "支付数据异常")
                    dismissAllowingStateLoss()
                    return@launch
                }
                if (payType.payTypeList.isNullOrEmpty()) {
                    ToastUtil.showLongToast(requireContext(), "支付数据异常")
                    dismissAllowingStateLoss()
                    return@launch
                }
                // The progress group stays visible until validation passes, and only then is the
                // content shown.
                group_progress.visibility = View.GONE
                group_view.visibility = View.VISIBLE
                initView(payType.orderType, payType.payTypeList)
            } else {
                ToastUtil.showLongToast(requireContext(), result.message)
                dismissAllowingStateLoss()
            }
        }
    }

    private fun initView(orderType: String, payTypeList: List<String>) {
        tv_amount.text = doubleToCurrency(amount.toDouble())
        // Registered before any button exists, so a BaoJi order response always finds this
        // handler; its payUrl is sent through the same alipay flow as channel 1.
        baoJiPayOrderPresenter.observe(
            owner = this
        ) {
            if (it.code == 0) {
                alipay(it.data.payUrl)
                return@observe
            }
            ToastUtil.showLongToast(context, it.message)
        }
        val appPayChannel = AppConfigCache.getAppPayChannel()
        var payWays = ArrayList<DictionaryInfo>()
        // Output follows the cache's order, not the server's. Example: cache [1, 2, 8] with server
        // list ["8", "2"] gives [2, 8], or only [2] when isWalletPay is true.
        key@ for (key in appPayChannel) {
            for (value in payTypeList) {
                if (value == key.value) {
                    // the wallet channel is hidden when paying into the wallet
                    if (isWalletPay && key.value == "8") {
                        continue@key
                    }
                    payWays.add(key)
                    // Stops at the first match, so duplicates in payTypeList add a cache entry
                    // only once.
                    break
                }
            }
        }
        for (payType in payWays) {
            val layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, dp2px(requireContext(), 56F).toInt()
            )
            with(RadioButton(requireContext())) {
                text = payType.key
                layoutDirection = View.LAYOUT_DIRECTION_RTL
                textDirection = View.TEXT_DIRECTION_LTR
                gravity = Gravity.CENTER_VERTICAL
                // The button id carries the channel value, which is what the pay button's when
                // matches on.
                id = payType.value.toIntSafely()
                textSize = 8f
                compoundDrawablePadding = dp2px(requireContext(), 10F).toInt()
                setCompoundDrawables(getPayIcon(payType.value), null, null, null)
                radioGroup.addView(this, layoutParams)
            }
        }

        // Closing asks for confirmation: the negative button dismisses the sheet, while the
        // positive button only closes the alert.
        iv_exit.setOnClickListener {
            androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setMessage("是否放弃本次付款")
                .setNegativeButton("放弃", { _, _ ->
                    dismiss()
                })
                .setPositiveButton("继续支付", null)
                .show()
        }
        btn_pay.setOnClickListener {
            // When no button is checked, the id is -1 and falls through to the "choose a method"
            // toast.
            when (radioGroup.checkedRadioButtonId) {
                1 -> {
                    aliPayPresenter.aliPayOrder(
                        PayRequest(
                            orderId = orderId, amount = amount, orderType = orderType
                        )
                    )
                }

                2 -> {
                    wXPayPresenter.wXPayOrder(
                        PayRequest(
                            orderId = orderId, amount = amount, orderType = orderType
                        )
                    )
                }

                // These channels are handed off through UnionPayEvent with the channel id as a
                // string; no result for them is handled in this method.
                10, 11, 12 -> {
                    EventBus.getDefault().post(
                        UnionPayEvent(
                            orderId,
                            amount,
                            radioGroup.checkedRadioButtonId.toString(),
                            requireContext(),
                            orderType
                        )
                    )
                }

                51 -> {
                    baoJiPayOrderPresenter.payOrder(
                        NfcBJPayRequest(
                            orderId = orderId, amount = amount, channel = "51"
                        )
                    )
                }

                8 ->{
                    walletPay(orderType)
                }

                else -> {
                    ToastUtil.showLongToast(context, "请选择支付方式")
                }
            }
        }
    }

    /**
     * On code 0, the WeChat SDK call is started and its outcome comes back later as a WxPayResult
     * event; any other code only shows a toast.
     */
    override fun wXPaySuccess(data: ResultBean<WXPayResponse>) {
        if (data.code == 0) {
            WXPay.pay(requireContext(), data.data)
            return
        }
        ToastUtil.showLongToast(context, data.message)
    }

    override fun aliPaySuccess(data: ResultBean<String>) {
        if (data.code == 0) {
            alipay(data.data)
            return
        }
        ToastUtil.showLongToast(context, data.message)
    }

    /**
     * Maps the Alipay callback codes to PayResult codes: 9000 becomes 0, 6001 becomes -2, and
     * anything else becomes -1.
     */
    private fun alipay(orderInfo: String) {
        AliPay.pay(requireActivity(), orderInfo, object : AliPayListener {
            override fun payResult(code: Int) {
                when (code) {
                    9000 -> {
                        ToastUtil.showLongToast(context, "已支付")
                        postPayResult("0")
                    }

                    6001 -> {
                        ToastUtil.showLongToast(context, "支付取消")
                        postPayResult("-2")
                    }

                    else -> {
                        ToastUtil.showLongToast(context, "支付失败")
                        postPayResult("-1")
                    }
                }
            }
        })
    }

    private fun walletPay(orderType: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The button is disabled for the duration of the request, so repeated taps cannot
            // submit a second wallet payment.
            btn_pay.isEnabled = false
            var result = safeRequest {
                walletPayRequest(this@PayFragment, orderType = orderType)
            }
            btn_pay.isEnabled = true
            // Any nonzero code is reported as failure (-1), whatever the server's message says.
            if (result.code == 0) {
                ToastUtil.showLongToast(context, "已支付")
                postPayResult("0")
            } else {
                ToastUtil.showLongToast(context, "支付失败")
                postPayResult("-1")
            }
        }
    }

    /**
     * The code string is parsed with toInt, so callers must pass a numeric string such as "0",
     * "-2" or "-1". A non-numeric value throws NumberFormatException.
     */
    private fun postPayResult(code: String) {
        EventBus.getDefault().post(PayResult(code.toString().toInt()))
        dismissAllowingStateLoss()
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    /**
     * A presenter failure only shows a toast; the sheet stays open, so the user can pick again.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        ToastUtil.showLongToast(context, "支付失败")
    }

    override fun onRequestFinish(presenter: Any?) {

    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing Intent or a missing pay_result extra yields null.
        var result = data?.getStringExtra("pay_result")
        when (result) {
            "success" -> {
                ToastUtil.showLongToast(context, "已支付")
                postPayResult("0")
            }

            "cancel" -> {
                postPayResult("-2")
                ToastUtil.showLongToast(context, "支付取消")
            }

            else -> {
                // A null result posts nothing, so an activity return with no pay_result extra
                // leaves the sheet open.
                if (result != null) {
                    postPayResult("-1")
                    ToastUtil.showLongToast(context, "支付失败")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered together with the presenter bindings, after which this fragment stops
        // receiving PayResult and WxPayResult events.
        EventBus.getDefault().unregister(this)
        wXPayPresenter.unBindView()
        aliPayPresenter.unBindView()
        baoJiPayOrderPresenter.unBindView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: PayResult) {
        // Re-posts the code under the event type that matches the type argument, then closes the
        // sheet.
        if (type == "1") {
            EventBus.getDefault().post(ClosePayResult(event.code))
        } else {
            EventBus.getDefault().post(WebPayResult(event.code))
        }
        dismissAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPayResult(event: WxPayResult) {
        // The WeChat code is converted to a string and parsed back to an int in postPayResult.
        postPayResult(event.code.toString())
    }

    /**
     * Removes any fragment already tagged payFragmentDialog in the same transaction before adding
     * the given one, so only one fragment holds that tag. commitAllowingStateLoss lets this commit
     * run even after the activity has saved its state. openTime is recorded on the receiver, not
     * on payFragment.
     */
    fun openPayDialog(activity: EasyMainActivity, payFragment: PayFragment) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        val fragment = activity.supportFragmentManager.findFragmentByTag("payFragmentDialog")
        fragment?.let {
            transaction.remove(it)
        }
        transaction.add(payFragment, "payFragmentDialog").commitAllowingStateLoss()
        openTime = System.currentTimeMillis();
    }

    /**
     * Channels 11 and 51 reuse the Alipay icon and channel 12 reuses the WeChat icon. An unlisted
     * channel returns null, so its button shows no icon.
     */
    private fun getPayIcon(payChannel: String): Drawable? {
        when (payChannel) {
            "2" -> {
                return BitmapReplaceColorUtils.getDrawableFromResId(requireContext(), R.mipmap.pay_icon_wechat)
            }

            "1" -> {
                return BitmapReplaceColorUtils.getDrawableFromResId(requireContext(), R.mipmap.pay_icon_ali)
            }

            "10" -> {
                return BitmapReplaceColorUtils.getDrawableFromResId(requireContext(), R.mipmap.pay_icon_unpy)
            }

            "11" -> {
                return BitmapReplaceColorUtils.getDrawableFromResId(requireContext(), R.mipmap.pay_icon_ali)
            }

            "8" -> {
                return BitmapReplaceColorUtils.getDrawableFromResId(requireContext(), R.mipmap.pay_ic_1)
            }

            "12" -> {
                return BitmapReplaceColorUtils.getDrawableFromResId(requireContext(), R.mipmap.pay_icon_wechat)
            }

            "51" -> {
                return BitmapReplaceColorUtils.getDrawableFromResId(requireContext(), R.mipmap.pay_icon_ali)
            }

            else -> {
                return null
            }
        }

    }


}
