/*
 * Asks the service API for the service points of one type and hands the reply to the bound view.
 * The type string is wrapped in a HotPointRequest and sent through netRequest. netRequest also
 * reports begin, finish and failure to the same view.
 */
package com.vellarex.customize.bus.http.presenter.custom.hotpoint

import com.vellarex.customize.bus.http.bean.HotPointRequest
import com.vellarex.customize.bus.http.bean.HotPointResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getServiceApiService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The service points of one type (e.g. "SXX", the hot points of the free-ride map). */
class HotPointPresenter : BasePresenter<HotPointPresenter.HotPointCallback>() {

    interface HotPointCallback : BaseCallback {
        fun onHotPointSuccess(data: ResultBean<ArrayList<HotPointResponse>>)
    }

    /**
     * The reply reaches onHotPointSuccess only while a view is bound; if instance is null, the
     * result is dropped.
     */
    fun queryHotPointList(type: String) = netRequest(getServiceApiService().hotPointList(HotPointRequest(type))) { instance?.onHotPointSuccess(it) }
}
