/*
 * Sends one Alipay order request for a PayRequest through NetExecute and relays each stage of the
 * call to instance. Start and finish go to onRequestBegin and onRequestFinish, success goes to
 * aliPaySuccess with the whole ResultBean, and an error goes to onFail with its message. Every
 * relay is a safe call, so when instance is null that stage is dropped.
 */
package com.vellarex.model.pay.http

import com.vellarex.customize.bus.http.bean.PayRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getPayApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Asks the backend for the Alipay order string of an order. */
class AliPayPresenter : BasePresenter<AliPayPresenter.AliPayCallback>() {

    interface AliPayCallback : BaseCallback {
        fun aliPaySuccess(data: ResultBean<String>)
    }

    private val netExecute = NetExecute()

    fun aliPayOrder(request: PayRequest) {
        netExecute.execute(getPayApiService().aliPay(request), object : NetExecute.Callback<ResultBean<String>> {
            override fun onStart() {
                instance?.onRequestBegin(this@AliPayPresenter)
            }

            override fun onSuccess(data: ResultBean<String>) {
                instance?.aliPaySuccess(data)
            }

            override fun onFinish() {
                instance?.onRequestFinish(this@AliPayPresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@AliPayPresenter, e)
            }
        })
    }
}
