/*
 * Posts a lost-and-found notice through the service API and passes the reply to the bound view.
 * netRequest reports begin, finish and failure to it.
 */
package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.SubLostRequest
import com.vellarex.customize.bus.http.http.getServiceApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Publishes a lost-and-found notice. */
class SubLostPresenter : BasePresenter<SubLostPresenter.SubLostCallback>() {

    interface SubLostCallback : BaseCallback {
        fun subLost(data: ResultBean<String>)
    }

    /**
     * The method and its callback share the name subLost, and the request is sent as the caller
     * built it.
     */
    fun subLost(request: SubLostRequest) = netRequest(getServiceApiService().subLost(request)) { instance?.subLost(it) }
}
