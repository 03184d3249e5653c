/*
 * Asks the service API for the coupons points can buy for the requested ticket kinds, and hands
 * the answer to the bound callback's busIcCoupon through the shared netRequest helper.
 */
package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.BusIcCardSaleCoupon
import com.vellarex.customize.bus.http.bean.BusIcCardSaleCouponRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getServiceApiService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The coupons that points buy, for the given ticket kinds. */
class BusIcSaleCouponPresenter : BasePresenter<BusIcSaleCouponPresenter.BusIcCouponCallback>() {

    interface BusIcCouponCallback : BaseCallback {
        fun busIcCoupon(data: ResultBean<List<BusIcCardSaleCoupon>>)
    }

    /**
     * When no callback is bound, instance is null and the answer is dropped.
     */
    fun getBusIcCardSaleCoupon(request: BusIcCardSaleCouponRequest) =
        netRequest(getServiceApiService().saleCoupons(request)) { instance?.busIcCoupon(it) }
}
