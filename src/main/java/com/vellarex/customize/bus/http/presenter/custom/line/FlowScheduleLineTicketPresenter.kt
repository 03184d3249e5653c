/*
 * Fetches the tickets of a dynamic line from the dynamic-bus service and passes the reply to the
 * bound view. The caller builds the FlowScheduleLineTicketRequest, which is sent unchanged.
 * netRequest reports begin, finish and errors to the same view.
 */
package com.vellarex.customize.bus.http.presenter.custom.line

import com.vellarex.customize.bus.http.bean.FlowScheduleLineTicketRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The tickets (one per sale date) of a dynamic line between two stations. */
class FlowScheduleLineTicketPresenter : BasePresenter<FlowScheduleLineTicketPresenter.FlowScheduleLineTicketCallback>() {
    interface FlowScheduleLineTicketCallback : BaseCallback {
        /**
         * Receives the whole ResultBean as netRequest got it; netRequest does not inspect its
         * status or data, and the list may be empty.
         */
        fun onLineTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>)
    }

    /**
     * The reply is delivered only while a view is bound to this presenter.
     */
    fun getLineTicket(request: FlowScheduleLineTicketRequest) =
        netRequest(getDynamicBusService().tickets(request)) { instance?.onLineTicketSuccess(it) }
}
