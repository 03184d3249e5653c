/*
 * Requests the point total from the user service and forwards each stage to the attached
 * IntegralCallback. Start, finish and error reach the shared BaseCallback hooks tagged with this
 * presenter, so a view holding several presenters can tell them apart. The result reaches
 * getIntegralSuccess unchanged. When instance is null, every one of these events is dropped.
 */
package com.vellarex.customize.bus.http.presenter.user.integral

import com.vellarex.customize.bus.http.bean.IntegralResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Loads the signed-in user's point total. */
class IntegralPresenter : BasePresenter<IntegralPresenter.IntegralCallback>() {

    interface IntegralCallback : BaseCallback {
        fun getIntegralSuccess(data: ResultBean<IntegralResponse>)
    }

    /**
     * One executor per presenter, reused by every getIntegral call.
     */
    private val netExecute = NetExecute()

    fun getIntegral() {
        netExecute.execute(getUserApiService().integral(), object : NetExecute.Callback<ResultBean<IntegralResponse>> {
            override fun onStart() {
                instance?.onRequestBegin(this@IntegralPresenter)
            }

            override fun onSuccess(data: ResultBean<IntegralResponse>) {
                instance?.getIntegralSuccess(data)
            }

            override fun onFinish() {
                instance?.onRequestFinish(this@IntegralPresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@IntegralPresenter, e)
            }
        })
    }
}
