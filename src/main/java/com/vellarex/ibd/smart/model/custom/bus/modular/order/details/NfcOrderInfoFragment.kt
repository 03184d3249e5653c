/*
 * Shows the details of an NFC bus-card order and sets up one action button based on the order
 * status and the app's package name. newInstance packs the order id, status and price into the
 * fragment arguments. Each onResume reads them back and calls requestOrderInfo, which fetches the
 * order on the main dispatcher. When the response code is 0, it fills in the card number and hands
 * the button to baoJi or yuLin, or hides it. Those methods forward to other screens through
 * RouterForwardUtils with new Bundles, and showAlertDialog can start a refund through
 * requestARefund.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.smart.model.custom.bus.R
import com.kanyun.kace.AndroidExtensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NfcOrderInfoFragment : BaseFragment(), AndroidExtensions {


    companion object {
        /**
         * Stores the values under "orderId", "orderStatus" and "realPrice". onResume, baoJi, yuLin
         * and showAlertDialog read them back by these exact keys, so renaming a key on one side
         * silently gives the "" default instead.
         */
        fun newInstance(
            orderId: String,
            orderStatus: String,
            realPrice: String
        ): NfcOrderInfoFragment {
            val args = Bundle()
            args.putString("orderId", orderId)
            args.putString("orderStatus", orderStatus)
            args.putString("realPrice", realPrice)

            val fragment = NfcOrderInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater is asserted non-null, so a null from BaseFragment throws here; attachToRoot
        // is false because the fragment system attaches the returned view itself.
        val root = inflater!!.inflate(R.layout.custom_fragment_order_nfc, container, false)


        return root
    }

    /**
     * The request runs on every resume, so coming back from a forwarded pay or write-card screen
     * fetches the order again and rebuilds the button.
     */
    override fun onResume() {
        super.onResume()
        // Bundle.getString with a default returns "" when the key is missing or maps to null, so
        // the assertions below cannot fail on a missing argument.
        val orderId = requireArguments().getString("orderId", "")
        val orderStatus = requireArguments().getString("orderStatus", "")

        requestOrderInfo(orderId!!, orderStatus!!)

    }

    private fun requestOrderInfo(orderUuid: String, orderStatus: String) {


        // Launching on the main dispatcher lets the result handler update views directly, and
        // lifecycleScope cancels the request when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            val response = safeRequest {
                orderDetailRequest {
                    param.orderUuid = orderUuid

                }
            }

            // Any non-zero code leaves the screen as the layout defines it, with no card number
            // and no button handling.
            if (response.code == 0) {
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<TextView>(R.id.tv_card_num).text = response.data?.cardNumber

                // 按所在城市的应用包名决定按钮的处理方式
                when (this@NfcOrderInfoFragment.requireContext().packageName) {


                    "com.vellarex.huainan.intelligence.travel" -> {


                        // isNullOrEmpty covers both a null data object and a null or empty month,
                        // so only a non-empty rechargeMonth shows ll1 and fills tv_12.
                        if (!response.data?.rechargeMonth.isNullOrEmpty()) {
                            this@NfcOrderInfoFragment.requireView()
                                .findViewById<LinearLayout>(R.id.ll1).visibility =
                                View.VISIBLE
                            this@NfcOrderInfoFragment.requireView()
                                .findViewById<TextView>(R.id.tv_12).text =
                                response.data?.rechargeMonth
                        }

                        this@NfcOrderInfoFragment.baoJi(orderStatus, response.data!!.cardNumber, orderUuid)

                    }

                    "com.vellarex.baoji.intelligence.travel" -> {
                        // The Baoji package goes straight to the button logic and never shows the
                        // recharge-month row.
                        this@NfcOrderInfoFragment.baoJi(orderStatus, response.data!!.cardNumber, orderUuid)

                    }

                    "com.vellarex.yulin.intelligence.travel" -> {
                        // This branch alone passes thirdOrderNo, which the Yulin screens receive
                        // under the "orderId" key.
                        this@NfcOrderInfoFragment.yuLin(
                            orderStatus,
                            response.data!!.thirdOrderNo,
                            orderUuid,
                            response.data!!.cardNumber
                        )

                    }

                    "com.vellarex.ibd.smartbus" -> {
                        if (!response.data?.rechargeMonth.isNullOrEmpty()) {
                            this@NfcOrderInfoFragment.requireView()
                                .findViewById<LinearLayout>(R.id.ll1).visibility =
                                View.VISIBLE
                            this@NfcOrderInfoFragment.requireView()
                                .findViewById<TextView>(R.id.tv_12).text =
                                response.data?.rechargeMonth
                        }

                        this@NfcOrderInfoFragment.baoJi(orderStatus, response.data!!.cardNumber, orderUuid)

                    }

                    else -> {
                        // Every other package gets no pay or recharge action at all.
                        this@NfcOrderInfoFragment.requireView().findViewById<Button>(R.id.btn)
                            .visibility = View.GONE
                    }
                }


            }
        }


    }

    /**
     * Chooses the button from the status string in the arguments, not from the fetched data. For
     * example, "1" shows 去支付 and leads to topUp, "2" or "22" shows 去充值, and anything else,
     * including "", hides the button.
     */
    private fun baoJi(orderStatus: String, cardNumber: String?, orderUuid: String) {
        when (orderStatus) {

            "1" -> {
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<Button>(R.id.btn).text = "去支付"
                // The price is read when the button is set up, and the listener captures it.
                val realPrice = requireArguments().getString("realPrice", "")

                this@NfcOrderInfoFragment.requireView().findViewById<Button>(R.id.btn)
                    .setOnClickListener {

                        // topUp routes to the same NFCRechargeAction as the recharge branch, but
                        // without the OrderStatusDisplay and orderInfo extras.
                        topUp(orderUuid, cardNumber, realPrice!!, orderStatus)

                    }
            }

            "2", "22" -> {
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<Button>(R.id.btn).text = "去充值"

                this@NfcOrderInfoFragment.requireView().findViewById<Button>(R.id.btn)
                    .setOnClickListener {

                        val realPrice = requireArguments().getString("realPrice", "")


                        // These capitalised keys are what NFCRechargeAction receives, unlike the
                        // lower-case keys used by the Yulin screens.
                        val bundle = Bundle().apply {
                            putString("CardNumber", cardNumber)
                            putString("OrderId", orderUuid)
                            putString("RealPrice", realPrice)
                            putString("OrderStatus", orderStatus)
                            putString("OrderStatusDisplay", "充值")
                            putString("orderInfo", "1")
                        }
                        RouterForwardUtils.startFragmentRouter(
                            this.requireContext(),
                            "NFCRechargeAction",
                            "公交卡充值",
                            bundle
                        )
                        // Closes this detail page after starting the recharge screen, so the user
                        // does not come back here from it.
                        finishThis()
                    }
            }

            else -> {
                this@NfcOrderInfoFragment.requireView().findViewById<Button>(R.id.btn)
                    .visibility = View.GONE
            }

        }
    }

    /**
     * Unlike baoJi, only "1" and "2" show the button; "22" falls to the else branch and hides it.
     */
    private fun yuLin(
        orderStatus: String,
        thirdOrderNo: String?,
        orderUuid: String,
        cardNumber: String?
    ) {
        // Read once before the when, so both click listeners use the same price.
        val realPrice = requireArguments().getString("realPrice", "")

        when (orderStatus) {

            "1" -> {
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<Button>(R.id.btn).text = "去支付"
                this@NfcOrderInfoFragment.requireView().findViewById<Button>(R.id.btn)
                    .setOnClickListener {
                        this.yuLinPay(thirdOrderNo, orderUuid, realPrice!!, cardNumber)
                    }
            }

            "2" -> {
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                this@NfcOrderInfoFragment.requireView()
                    .findViewById<Button>(R.id.btn).text = "去充值"

                this@NfcOrderInfoFragment.requireView().findViewById<Button>(R.id.btn)
                    .setOnClickListener {
                        // No finishThis here, so this page stays in place and onResume refreshes
                        // it when the user returns.
                        this.yuLinWriteCard(cardNumber, thirdOrderNo, realPrice!!)
                    }
            }

            else -> {
                this@NfcOrderInfoFragment.requireView().findViewById<Button>(R.id.btn)
                    .visibility = View.GONE
            }

        }
    }

    /**
     * Runs the refund on the main dispatcher and passes this fragment to sendRefundRequest. It is
     * only reached from the dialog's confirm button.
     */
    private fun requestARefund(orderId: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            sendRefundRequest(orderId, this@NfcOrderInfoFragment)
    }
    }

    /**
     * Sends thirdOrderId, not the order UUID, as "orderId" to the write-card screen.
     */
    private fun yuLinWriteCard(cardNo: String?, thirdOrderId: String?, realPrice: String) {
        val bundle = Bundle().apply {
            putString("cardNo", cardNo)
            putString("orderId", thirdOrderId)
            putString("realPrice", realPrice)
        }
        RouterForwardUtils.startFragmentRouter(
            this.requireContext(),
            "RechargeCardAction",
            "公交卡写卡",
            bundle
        )
    }

    /**
     * The pay screen gets both ids: the UUID under "orderUuid" and the third-party number under
     * "orderId".
     */
    private fun yuLinPay(thirdOrderId: String?, orderUuid: String, realPrice: String, cardNo: String?) {

        val bundle = Bundle().apply {
            putString("orderUuid", orderUuid)
            putString("realPrice", realPrice)
            putString("cardNo", cardNo)
            putString("orderId", thirdOrderId)
        }
        RouterForwardUtils.startFragmentRouter(
            this.requireContext(),
            "NfcOrderPayAction",
            "支付",
            bundle
        )
    }

    /**
     * Shares NFCRechargeAction with the recharge branch in baoJi and also closes this page once
     * the route has started.
     */
    private fun topUp(orderUuid: String, cardNo: String?, realPrice: String, orderStatus: String) {
        val bundle = Bundle().apply {
            putString("CardNumber", cardNo)
            putString("OrderId", orderUuid)
            putString("RealPrice", realPrice)
            putString("OrderStatus", orderStatus)
        }
        RouterForwardUtils.startFragmentRouter(
            this.requireContext(),
            "NFCRechargeAction",
            "公交卡充值",
            bundle
        )
        finishThis()

    }

    /**
     * 显示提示框
     *
     * requestParam 为 "1" 时询问是否退款，点击确定后发起退款；
     * 否则显示 message，点击确定后关闭页面
     */
    fun showAlertDialog(message: String = "", requestParam: String) {

        // When requestParam is "1" the caller's message is ignored and the refund question is
        // shown in its place.
        var msg = message
        if (requestParam == "1") {
            msg = "您是否要对当前订单进行退款？"
        }

        // Because the dialog cannot be cancelled, back presses and outside taps do not close it;
        // the user must press 确定 or 取消, and 取消 only dismisses it.
        AlertDialog.Builder(this.requireContext())
            .setTitle("提示")
            .setMessage(msg)

            .setPositiveButton("确定") { d, w ->
                if (requestParam == "1") {
                    // The "" default means a missing orderId still reaches the refund call as an
                    // empty string instead of throwing.
                    requestARefund(requireArguments().getString("orderId", "")!!)
                } else {
                    finishThis()
                }
            }
            .setNegativeButton("取消") { d, w ->
            }
            .setCancelable(false)
            .show()
    }

}
