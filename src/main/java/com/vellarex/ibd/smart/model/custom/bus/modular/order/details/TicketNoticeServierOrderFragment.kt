/*
 * Shows one subscription order's details and actions, loading the order from the server by the id
 * passed in the arguments. initChildView reads the arguments and starts requestInfo. A successful
 * fetch fills the text views, attaches the pay, refund and change-phone click handlers, and picks
 * the bottom bar from the status argument. Every request runs in lifecycleScope on the main
 * dispatcher through safeRequest, and each result is branched on a response code of 0. The
 * fragment must be created through newInstance, because requireArguments throws when no arguments
 * were set.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope

import com.vellarex.customize.bus.http.bean.SMSSubscriptionOrder
import com.vellarex.customize.bus.http.bean.SubscribeRefundRequest
import com.vellarex.customize.bus.http.bean.SubscribeUpdatePhoneRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.order.ticket.style1.UserTicketNoticeServerDialog
import com.vellarex.model.pay.home.PayFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TicketNoticeServierOrderFragment : BaseFragment() {

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The non-null assertion throws if the host passes a null inflater.
        return inflater?.inflate(R.layout.cus_fragtment_ticket_noticeserver, container, false)!!
    }

    override fun initChildView() {
        super.initChildView()
        // A missing key yields the empty-string default, so the assertions below do not throw for
        // absent arguments, and an empty id is still sent in the request.
        val order_id = requireArguments().getString(ORDER_UUID, "")
        val status = requireArguments().getString(ORDER_STATUS, "")
        // The registered callback repeats the same fetch with the same id and status.
        setUiStatusListener {
            requestInfo(order_id!!, status!!)
        }
        requestInfo(order_id!!, status!!)
    }

    /**
     * Runs after each successful fetch, so a repeated fetch replaces the earlier click listeners.
     */
    private fun setListener(order_id: String, bean: SMSSubscriptionOrder) {
        requireView().findViewById<Button>(R.id.go_pay).setOnClickListener {
            val payFragment = PayFragment()
            // Keeps the pay sheet from being dismissed by back or by touching outside it.
            payFragment.isCancelable = false
            val bundle = Bundle()
            // The amount comes from the price argument given at creation, not from the fetched
            // order.
            bundle.putString("amount", requireArguments().getString(REALPRICE, "").fenToYuan())
            bundle.putString("orderId", order_id)
            payFragment.arguments = bundle
            payFragment.show(requireActivity().supportFragmentManager, "pay_fragment")
        }
        requireView().findViewById<TextView>(R.id.tv_refund).setOnClickListener {
            // The refund request, with a fixed reason text, is sent only from the confirm button.
            AlertDialog.Builder(requireContext()).setTitle("提示").setMessage("您要申请该订单退款吗？")
                .setPositiveButton("确定") { _, _ ->
                    requestRefund(SubscribeRefundRequest(order_id, "短信订阅服务"))
                }
                .setCancelable(false).show()

        }
        requireView().findViewById<TextView>(R.id.tv_update_phone).setOnClickListener {
            val dialog = UserTicketNoticeServerDialog()
            dialog.registerChangePhoneListener(object :
                UserTicketNoticeServerDialog.SubscribeChangePhoneListener {
                override fun changePhone(phone: String) {
                    // The update is launched, and the dialog is dismissed right away without
                    // waiting for the server reply.
                    requestUpdatePhone(SubscribeUpdatePhoneRequest(order_id, phone))
                    dialog.dismiss()
                }
            })
            dialog.show(childFragmentManager, "dialog")
        }
    }

    /**
     * On code 0 the shown number is set from the request itself, not re-fetched, and the server
     * message is toasted in both cases.
     */
    fun requestUpdatePhone(request: SubscribeUpdatePhoneRequest) {
        lifecycleScope.launch(Dispatchers.Main) {
            val response = safeRequest { updatePhoneResponse(request) }
            if (response.code == 0) {
                requireView().findViewById<TextView>(R.id.ticket_notice_phone).text =
                    "接收手机号码：${request.phoneNumber}"
            }
            showLongToast(response.message)
        }
    }

    private fun requestRefund(bean: SubscribeRefundRequest) {
        lifecycleScope.launch(Dispatchers.Main) {
            val response = safeRequest { refundResponse(bean) }
            // The message is toasted before finishThis, so the toast still appears once the screen
            // closes.
            showLongToast(response.message)
            if (response.code == 0) {
                finishThis()
            }
        }
    }

    /**
     * The loading state shows first. On code 0, data is asserted non-null and the views are filled
     * before the status toggles the bottom bar. Otherwise the error state and the server message
     * are shown.
     */
    private fun requestInfo(order_id: String, status: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            showPageLoadingStatus()
            val response = safeRequest { infoResponse(order_id) }
            if (response.code == 0) {
                showPageContentStatus()
                setData(response.data!!)
                setListener(order_id, response.data!!)
                // The status comes from the arguments, so the bar reflects the status at launch,
                // not the fetched order.
                setOrderStatus(status)
            } else {
                showPageErrorStatus()
                showLongToast(response.message)
            }
        }
    }

    private fun setData(orderInfo: SMSSubscriptionOrder?) {
        requireView().findViewById<TextView>(R.id.ticket_notice_time_validity).text =
            orderInfo?.subTitle
        requireView().findViewById<TextView>(R.id.ticket_notice_line_name).text = orderInfo?.lineName
        requireView().findViewById<TextView>(R.id.ticket_notice_upStationName).text =
            orderInfo?.startStation
        requireView().findViewById<TextView>(R.id.ticket_notice_downStationName).text =
            orderInfo?.endStation
        requireView().findViewById<TextView>(R.id.ticket_notice_phone).text =
            "接收手机号码：" + orderInfo?.phone
        // The fetched price in fen goes through fenToYuan and is shown after the yuan sign.
        requireView().findViewById<TextView>(R.id.pay_price).text =
            "￥${orderInfo?.realPrice?.fenToYuan()}"
    }

    private fun setOrderStatus(orderType: String) {
        when (orderType) {
            //订单状态：1=待付款，2=已付款
            "1" -> {
                requireView().findViewById<Group>(R.id.bottom_pay_group).visibility =
                    View.VISIBLE
                requireView().findViewById<Group>(R.id.bottom_detail_group).visibility =
                    View.GONE
            }

            "2" -> {
                // Only the detail group is shown here, and the pay group keeps its layout
                // visibility.
                requireView().findViewById<Group>(R.id.bottom_detail_group).visibility =
                    View.VISIBLE
            }

            else -> {
                // Any status other than 1 or 2 hides the whole bottom layout.
                requireView().findViewById<ConstraintLayout>(R.id.bottom_detail_layout).visibility =
                    View.GONE
            }
        }
    }

    companion object {
        private const val ORDER_UUID = "orderUuid"
        private const val REALPRICE = "realPrice"
        private const val ORDER_STATUS = "orderStatus"

        /**
         * Stores the three values under the same keys that initChildView and the pay button read.
         */
        fun newInstance(
            orderUuid: String,
            realPrice: String,
            orderStatus: String,
        ): TicketNoticeServierOrderFragment {
            return TicketNoticeServierOrderFragment().apply {
                val args = Bundle()
                args.putString(ORDER_UUID, orderUuid)
                args.putString(REALPRICE, realPrice)
                args.putString(ORDER_STATUS, orderStatus)
                arguments = args
            }
        }
    }
}
