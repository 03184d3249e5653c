/*
 * Loads and shows one delivery order and lets the user cancel it. initChildView calls
 * requestOrderInfo, which switches the page between loading, content and error states around
 * safeRequest. On success, onChangeInfoUI fills the views from the order and from its otherInfo
 * JSON. The cancel presenter created in onCreate reports progress through the BaseCallback
 * methods, and its observed result closes the fragment when the code is 0.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.OrderInfoResponse
import com.vellarex.customize.bus.http.bean.SubmitDeliveryRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.delivery.CancelDeliveryOrderPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import kotlinx.android.synthetic.main.custom_fragment_delivery_order.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeliveryOrderFragment : BaseFragment(), BaseCallback {
    private lateinit var cancelDeliveryOrderPresenter: CancelDeliveryOrderPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cancelDeliveryOrderPresenter = CancelDeliveryOrderPresenter().also {
            it.bindView(this)
        }
        // The result message is toasted for both success and failure, and on code 0 the fragment
        // is finished first.
        cancelDeliveryOrderPresenter.observe(this) {
            if (it.code == 0) {
                finishThis()
            }
            showLongToast(it.message)
        }
    }

    companion object {
        fun newInstance(orderUuid: String): DeliveryOrderFragment {
            val fragment = DeliveryOrderFragment()
            val bundle = Bundle()
            bundle.putString("orderUuid", orderUuid)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_fragment_delivery_order, container, false)
    }

    override fun initChildView() {
        val orderUuid = requireArguments().getString("orderUuid", "")
        // The UI status listener reruns the same request with the same uuid.
        setUiStatusListener {
            requestOrderInfo(orderUuid!!)
        }
        requestOrderInfo(orderUuid!!)
    }

    private fun requestOrderInfo(orderUuid: String) {
        // Launched in lifecycleScope on the main dispatcher, so the view updates run on the UI
        // thread and the job is cancelled with the fragment's lifecycle.
        lifecycleScope.launch(Dispatchers.Main) {
            showPageLoadingStatus()
            val result = safeRequest {
                orderInfoRequest(orderUuid)
            }
            if (result.code == 0) {
                showPageContentStatus()
                // The cast throws if data is null or is not an OrderInfoResponse.
                onChangeInfoUI(result.data!! as OrderInfoResponse)
            } else {
                showPageErrorStatus()
                showShortToast(result.message)
            }
        }
    }

    private fun onChangeInfoUI(order: OrderInfoResponse) {
        // Stations, sender, consignee and remark come from the otherInfo JSON string parsed into
        // AdditionalInfo, not from the order's own fields.
        val additionalInfo = BaseModelApplication.getGson().fromJson(order.otherInfo, SubmitDeliveryRequest.AdditionalInfo::class.java)
        tv_first.text = additionalInfo.upStation
        tv_last_station.text = additionalInfo.downStation

        tvSender.text = additionalInfo.sendMan
        btnSenderPhone.text = additionalInfo.sendPhone

        tvConsignee.text = additionalInfo.receMan
        btnConsigneePhone.text = additionalInfo.recePhone

        // A null or empty remark is shown as "无".
        when (additionalInfo.remark.isNullOrEmpty()) {
            true -> {
                tvInfo.text = "无"
            }

            false -> {
                tvInfo.text = additionalInfo.remark
            }
        }

        tvNumber.text = "运单号：${order.orderNumber}"
        // Without a pay time, both the time and the amount show "--". Otherwise tvMoney is left
        // untouched here.
        when (order.payTime.isNullOrEmpty()) {
            true -> {
                tvPayTime.text = "支付时间：--"
                tvMoney.text = "--"
            }

            false -> {
                tvPayTime.text = "支付时间：${order.payTime}"
            }
        }
        tvOrderStatus.text = order.orderStatusDisplay
        // Cancel uses the orderUuid from the response, not the argument, and each successful load
        // replaces this listener.
        btnCancel.setOnClickListener {
            cancelDeliveryOrderPresenter.cancelDeliveryOrder(order.orderUuid!!)
        }

        tvStatus.setOnClickListener {

        }
    }

    /**
     * The presenter bound in onCreate calls these hooks, so a dialog is shown while the cancel
     * request runs and is closed when it ends.
     */
    override fun onRequestBegin(param: Any?) {
        buildDialog()
    }

    override fun onRequestFinish(param: Any?) {
        closedDialog()
    }

    /**
     * A failure message is shown as a long toast.
     */
    override fun onFail(param: Any?, message: String?) {
        showLongToast(message)
    }
}
