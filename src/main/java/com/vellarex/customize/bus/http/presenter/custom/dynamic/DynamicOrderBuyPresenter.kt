/*
 * Sends a dynamic-line order to the dynamic bus service and hands the answer, with its order data,
 * to the bound callback through netRequest.
 */
package com.vellarex.customize.bus.http.presenter.custom.dynamic

import com.vellarex.customize.bus.http.bean.OrderBuyRequest
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Places a dynamic-line order (stored unpaid). */
class DynamicOrderBuyPresenter : BasePresenter<DynamicOrderBuyPresenter.DynamicOrderBuyCallback>() {
    interface DynamicOrderBuyCallback : BaseCallback {
        fun dynamicOrderBuySuccess(data: ResultBean<OrderByResponse>)
    }

    /**
     * When no callback is bound, the answer is dropped.
     */
    fun dynamicOrderBuy(request: OrderBuyRequest) =
        netRequest(getDynamicBusService().order(request)) { instance?.dynamicOrderBuySuccess(it) }
}
