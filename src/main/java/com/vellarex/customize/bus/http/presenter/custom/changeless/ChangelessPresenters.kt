package com.vellarex.customize.bus.http.presenter.custom.changeless

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** A fixed-line order, checked and stored unpaid by the backend. */
class ChangelessOrderByPresenter : BasePresenter<ChangelessOrderByPresenter.ChangelessOrderByCallback>() {
    interface ChangelessOrderByCallback : BaseCallback {
        fun changelessOrderBySuccess(data: ResultBean<OrderByResponse>)
    }

    fun changelessOrderBy(request: ChangelessOrderByRequest) =
        netRequest(customBusApiService.changelessOrder(request)) { instance?.changelessOrderBySuccess(it) }
}

/** The line, shift and stations of the bus whose plate was scanned. */
class ScanChangelessPresenter : BasePresenter<ScanChangelessPresenter.ScanChangelessCallback>() {
    interface ScanChangelessCallback : BaseCallback {
        fun scanChangelessSuccess(data: ResultBean<ScanTikesResponse>)
    }

    fun scanChangelessOrderBy(request: ScanRequestTicket) =
        netRequest(customBusApiService.scanTicket(request)) { instance?.scanChangelessSuccess(it) }
}

/** The departure times of a line in a date range. */
class ShiftInfoPresenter : BasePresenter<ShiftInfoPresenter.ShiftInfoCallback>() {
    interface ShiftInfoCallback : BaseCallback {
        fun onShiftInfoSuccess(data: ResultBean<List<ShiftsTime>>)
    }

    fun getShiftInfo(request: ShiftsRequest) = netRequest(customBusApiService.shifts(request)) { instance?.onShiftInfoSuccess(it) }
}

/** The shifts of one day with their tickets. */
class ChangelessLineShiftTicketPresenter : BasePresenter<ChangelessLineShiftTicketPresenter.ChangelessLineShiftTicketCallback>() {
    interface ChangelessLineShiftTicketCallback : BaseCallback {
        fun onShiftTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>)
    }

    fun getShiftTicket(request: ShiftTicketFromDayRequest) =
        netRequest(customBusApiService.dayTickets(request)) { instance?.onShiftTicketSuccess(it) }
}
