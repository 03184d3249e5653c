/*
 * Requests a WeChat pay order for a PayRequest through NetExecute and reports the call's start,
 * finish, result and error to instance, each tagged with this presenter. When instance is null at
 * any stage, that stage is skipped.
 */
package com.vellarex.model.pay.http

import com.vellarex.customize.bus.http.bean.PayRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.WXPayResponse
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getPayApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Asks the backend for a WeChat pay order of an order. */
class WXPayPresenter : BasePresenter<WXPayPresenter.WXPayCallback>() {

    interface WXPayCallback : BaseCallback {
        fun wXPaySuccess(data: ResultBean<WXPayResponse>)
    }

    private val netExecute = NetExecute()

    fun wXPayOrder(request: PayRequest) {
        netExecute.execute(getPayApiService().wxPay(request), object : NetExecute.Callback<ResultBean<WXPayResponse>> {
            override fun onStart() {
                instance?.onRequestBegin(this@WXPayPresenter)
            }

            // The ResultBean is passed on whole, so the callback has to check its code and read
            // the WXPayResponse itself.
            override fun onSuccess(data: ResultBean<WXPayResponse>) {
                instance?.wXPaySuccess(data)
            }

            override fun onFinish() {
                instance?.onRequestFinish(this@WXPayPresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@WXPayPresenter, e)
            }
        })
    }
}
