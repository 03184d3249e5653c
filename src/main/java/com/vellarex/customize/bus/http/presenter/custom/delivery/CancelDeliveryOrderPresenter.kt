/*
 * Cancels a parcel order by its uuid, wrapped in an OrderCouponReq, through the order API; the
 * answer reaches LiveData observers.
 */
package com.vellarex.customize.bus.http.presenter.custom.delivery

import com.vellarex.customize.bus.http.http.getOrderApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.ibd.base.domain.request.OrderCouponReq

/** Cancels a parcel order. */
class CancelDeliveryOrderPresenter : ObservablePresenter<String>() {
    fun cancelDeliveryOrder(orderUuid: String) = request(getOrderApiService().cancelDelivery(OrderCouponReq(orderUuid)))
}
