package com.vellarex.customize.bus.http.presenter.custom.chartered

import com.vellarex.customize.bus.http.bean.CharterOrderRequest
import com.vellarex.customize.bus.http.bean.CharteredBudgetPlace
import com.vellarex.customize.bus.http.bean.CharteredOrder
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.PriceBudget
import com.vellarex.customize.bus.http.bean.PriceBudgetRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getCharterApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.customize.bus.http.presenter.user.integral.IntegralDescriptionPresenter as DescriptionPresenter

/** The budget of a chartered trip (its page binds it; the price comes with the order). */
class TripCharteredCarPresenter : BasePresenter<TripCharteredCarPresenter.TripCharteredCarCallback>() {
    interface TripCharteredCarCallback : BaseCallback {
        fun onTripCharteredCarSeccuss(data: ResultBean<PriceBudget>)
    }
}

/** Books a chartered trip of step one and two (an unpaid order). */
class CharteredCarOrderPresenter : BasePresenter<CharteredCarOrderPresenter.CharteredCarOrderCallback>() {
    interface CharteredCarOrderCallback : BaseCallback {
        fun charteredCarOrder(data: ResultBean<OrderByResponse>)
    }

    fun charteredCarOrder(request: PriceBudgetRequest) =
        netRequest(getCharterApiService().charterCarOrder(request)) { instance?.charteredCarOrder(it) }
}

/** The agreements of a service (codes 11 charter, 12 rental). */
class IntegralDescriptionPresenter : DescriptionPresenter() {
    interface IntegralDescriptionCallback : DescriptionPresenter.IntegralDescriptionCallback
}

/** The regional bus's service area. */
class CharteredBudgetPlacePresenter : ObservablePresenter<List<CharteredBudgetPlace>>() {
    fun get() = request(getCharterApiService().budgetPlace())
}

/** Books the quote [key]: type "1" asks for a call back before paying. */
class CharteredOrderPresenter : ObservablePresenter<CharteredOrder>() {
    fun order(name: String, phone: String, remark: String, type: String, key: String) =
        request(getCharterApiService().charterOrder(CharterOrderRequest(name, phone, remark, type, key = key)))
}

/** Changes the contact of a booked, unpaid charter. */
class CharteredOrderUpdatePresenter : ObservablePresenter<String>() {
    fun update(name: String, phone: String, remark: String, type: String, orderId: String) =
        request(getCharterApiService().charterOrderUpdate(CharterOrderRequest(name, phone, remark, type, orderId = orderId)))
}
