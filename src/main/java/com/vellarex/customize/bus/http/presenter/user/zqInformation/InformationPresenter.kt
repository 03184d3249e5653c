/*
 * Loads one page of a news list from the content service and tags the answer with the channel code
 * taken from the request. That code is computed before the call and captured by the anonymous
 * callback. Overlapping requests on the same presenter each report their own channel, even if
 * their answers arrive in another order. Start, finish and error go to the shared BaseCallback
 * hooks, and all relays are skipped while no callback is attached.
 */
package com.vellarex.customize.bus.http.presenter.user.zqInformation

import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getContentApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Loads one page of news of a category and hands it back with that category's code. */
class InformationPresenter : BasePresenter<InformationPresenter.ZQInformationCallback>() {

    interface ZQInformationCallback : BaseCallback {
        fun zQInformation(data: ResultBean<ArrayList<InformationResponse>>, channelCode: String)
    }

    private val netExecute = NetExecute()

    fun getZQInformation(request: InformationRequest) {
        // The categoryCode is used when it is non-empty, otherwise informationType. For example,
        // categoryCode "" with informationType "11" yields "11", while categoryCode "21" yields
        // "21" whatever the type is.
        val channelCode = request.categoryCode.ifEmpty { request.informationType }
        netExecute.execute(getContentApiService().informationList(request),
            object : NetExecute.Callback<ResultBean<ArrayList<InformationResponse>>> {
                override fun onStart() {
                    instance?.onRequestBegin(this@InformationPresenter)
                }

                override fun onSuccess(data: ResultBean<ArrayList<InformationResponse>>) {
                    instance?.zQInformation(data, channelCode)
                }

                override fun onFinish() {
                    instance?.onRequestFinish(this@InformationPresenter)
                }

                override fun onError(e: String) {
                    instance?.onFail(this@InformationPresenter, e)
                }
            })
    }
}
