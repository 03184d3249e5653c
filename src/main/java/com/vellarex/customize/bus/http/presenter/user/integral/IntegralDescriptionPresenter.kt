/*
 * Fetches description entries from the content service and relays each stage of the request to the
 * attached callback. Every call hands a fresh anonymous NetExecute.Callback to the one executor
 * this presenter keeps. Start, finish and error go to the shared BaseCallback hooks with this
 * presenter as the source, and a success goes to integralDescription. Each relay goes through
 * instance?, so an event that arrives while no callback is held is dropped.
 */
package com.vellarex.customize.bus.http.presenter.user.integral

import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.IntegralDescriptionResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getContentApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Loads the description pages of a code; without one, the points description ("10"). */
open class IntegralDescriptionPresenter : BasePresenter<IntegralDescriptionPresenter.IntegralDescriptionCallback>() {

    interface IntegralDescriptionCallback : BaseCallback {
        fun integralDescription(data: ResultBean<ArrayList<IntegralDescriptionResponse>>)
    }

    private val netExecute = NetExecute()

    fun getIntegralDescription(request: InformationMenuRequest = InformationMenuRequest("10")) {
        netExecute.execute(getContentApiService().description(request),
            object : NetExecute.Callback<ResultBean<ArrayList<IntegralDescriptionResponse>>> {
                override fun onStart() {
                    instance?.onRequestBegin(this@IntegralDescriptionPresenter)
                }

                override fun onSuccess(data: ResultBean<ArrayList<IntegralDescriptionResponse>>) {
                    // The whole ResultBean is passed on as it came; nothing here inspects its code
                    // or its list.
                    instance?.integralDescription(data)
                }

                override fun onFinish() {
                    instance?.onRequestFinish(this@IntegralDescriptionPresenter)
                }

                override fun onError(e: String) {
                    instance?.onFail(this@IntegralDescriptionPresenter, e)
                }
            })
    }
}
