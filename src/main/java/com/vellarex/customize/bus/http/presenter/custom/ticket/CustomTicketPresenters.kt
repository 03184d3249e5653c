package com.vellarex.customize.bus.http.presenter.custom.ticket

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The dates a product sells, with price and what is left. */
class ProductTicketDatePresenter : ObservablePresenter<List<ProductTicketDate>>() {
    fun get(bean: ProductTicketDateRequest) = request(customBusApiService.productDates(bean))
}

/** An order of a virtual product, stored unpaid. */
class CommodityOrderPresenter : ObservablePresenter<OrderByResponse>() {
    fun get(passengers: ArrayList<CommodityOrderRequest.Passenger>, products: ArrayList<CommodityOrderRequest.Product>) =
        request(customBusApiService.commodityOrder(CommodityOrderRequest(passengers, products)))
}

/** The goods of a channel, a page at a time. */
class CommodityTicketPresenter : ObservablePresenter<List<ProduceInfoResponse>>() {
    fun get(channelCode: String, pageNum: String) = request(customBusApiService.commodityList(CommodityListRequest(channelCode, pageNum)))
}

/** Period tickets of a line section. */
class LineTicketPresenter : BasePresenter<LineTicketPresenter.LineTicketCallback>() {
    interface LineTicketCallback : BaseCallback {
        fun onLineTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>)
    }

    fun getLineTicket(request: FlowScheduleLineTicketRequest) =
        netRequest(customBusApiService.periodTickets(request)) { instance?.onLineTicketSuccess(it) }
}

/** The tickets of one shift on each date it sells. */
class ShiftTicketPresenter : BasePresenter<ShiftTicketPresenter.ShiftTicketCallback>() {
    interface ShiftTicketCallback : BaseCallback {
        fun shiftTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>)
    }

    fun shiftTicket(request: ShiftSectionTicketRequest) =
        netRequest(customBusApiService.shiftTickets(request)) { instance?.shiftTicketSuccess(it) }
}
