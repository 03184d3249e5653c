/*
 * Wraps the three charter-service calls of a car rental: the car types free for the chosen dates,
 * the price of a rental, and booking it as an unpaid order. Each presenter binds its own callback
 * view. netRequest reports begin, finish and failure to that view before passing the reply to the
 * success method. Nothing here links the calls, and each request is built by the caller.
 */
package com.vellarex.customize.bus.http.presenter.custom.rental

import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.RentalCarInfoRequest
import com.vellarex.customize.bus.http.bean.RentalCarOrder
import com.vellarex.customize.bus.http.bean.RentalCarType
import com.vellarex.customize.bus.http.bean.RentalPrice
import com.vellarex.customize.bus.http.bean.RentalPriceRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getCharterApiService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The rental car types free on the chosen dates. */
class RentalCarInfoPresenter : BasePresenter<RentalCarInfoPresenter.RentalCarInfoCallback>() {
    interface RentalCarInfoCallback : BaseCallback {
        fun onCarInfoSuccess(data: ResultBean<List<RentalCarType>>)
    }

    /**
     * The RentalCarInfoRequest is sent unchanged, and the types arrive as a plain list.
     */
    fun getCarInfo(request: RentalCarInfoRequest) =
        netRequest(getCharterApiService().rentalCarTypes(request)) { instance?.onCarInfoSuccess(it) }
}

/** A rental's price for its days. */
class RentalPricePresenter : BasePresenter<RentalPricePresenter.RentalCarInfoCallback>() {
    /**
     * This interface has the same simple name as the other two in this file, but each is a
     * separate type nested in its presenter. References must qualify it, as in
     * RentalPricePresenter.RentalCarInfoCallback.
     */
    interface RentalCarInfoCallback : BaseCallback {
        fun onPriceInfoSuccess(data: ResultBean<RentalPrice>)
    }

    /**
     * The price comes back as one RentalPrice for the whole request.
     */
    fun getRentalPrice(request: RentalPriceRequest) =
        netRequest(getCharterApiService().rentalPrice(request)) { instance?.onPriceInfoSuccess(it) }
}

/** Books a rental (an unpaid order). */
class RentalOrderPresenter : BasePresenter<RentalOrderPresenter.RentalCarInfoCallback>() {
    /**
     * This is again a distinct RentalCarInfoCallback. A view serving all three presenters must
     * implement three separate interfaces.
     */
    interface RentalCarInfoCallback : BaseCallback {
        fun onOrderSuccess(data: ResultBean<OrderByResponse>)
    }

    /**
     * The RentalCarOrder goes out as given, and the reply describes the unpaid order that was
     * created.
     */
    fun getRentalOrder(request: RentalCarOrder) =
        netRequest(getCharterApiService().rentalOrder(request)) { instance?.onOrderSuccess(it) }
}
