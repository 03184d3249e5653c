/*
 * Sends a coupon-exchange request through the shared netRequest helper, passing it the service
 * call and a success lambda. The lambda hands the raw ResultBean<String> to
 * getIntegralCouponSuccess, or does nothing while no callback is attached. Only the success path
 * is written here.
 */
package com.vellarex.customize.bus.http.presenter.user.integral

import com.vellarex.customize.bus.http.bean.IntegralForCouponRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getServiceApiService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Buys a coupon with the signed-in user's points. */
class IntegralV1ForCouponPresenter : BasePresenter<IntegralV1ForCouponPresenter.IntegralForCouponCallback>() {

    interface IntegralForCouponCallback : BaseCallback {
        fun getIntegralCouponSuccess(data: ResultBean<String>)
    }

    /**
     * Nothing guards repeated calls, so each call starts another exchange request.
     */
    fun getIntegral(request: IntegralForCouponRequest) =
        netRequest(getServiceApiService().exchangeCoupon(request)) { instance?.getIntegralCouponSuccess(it) }
}
