package com.vellarex.customize.bus.http.presenter.custom.ticket

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getOrderApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import io.reactivex.Observable

/** A presenter that hands each answer to one callback method of the bound view. */
open class TicketCallPresenter<V : BaseCallback> : BasePresenter<V>() {
    private val netExecute = NetExecute()

    protected fun <T> call(observable: Observable<ResultBean<T>>, answer: V.(ResultBean<T>) -> Unit) =
        netExecute.execute(observable, object : NetExecute.Callback<ResultBean<T>> {
            override fun onStart() { instance?.onRequestBegin(this@TicketCallPresenter) }
            override fun onSuccess(data: ResultBean<T>) { instance?.answer(data) }
            override fun onFinish() { instance?.onRequestFinish(this@TicketCallPresenter) }
            override fun onError(e: String) { instance?.onFail(this@TicketCallPresenter, e) }
        })
}

/** Issues a new ride code for a ticket. */
class ORCodePresenter : TicketCallPresenter<ORCodePresenter.ORCodeCallback>() {
    interface ORCodeCallback : BaseCallback {
        fun oRCode(data: ResultBean<String>)
    }

    fun getORCode(request: QRCodeRequest) = call(getOrderApiService().qrCode(request)) { oRCode(it) }
}

/** Issues a new ride code after the user's password. */
class RefreshRidingQRCodePresenter : TicketCallPresenter<RefreshRidingQRCodePresenter.RefreshRidingQRCallback>() {
    interface RefreshRidingQRCallback : BaseCallback {
        fun oRCode(data: ResultBean<String>)
    }

    fun refreshQRCode(request: RefreshRidingQRCOdeRequest) = call(getOrderApiService().refreshQrCode(request)) { oRCode(it) }
}

/** What refunding the tickets would return. */
class TicketRefundInfoPresenter : TicketCallPresenter<TicketRefundInfoPresenter.TicketRefundInfoCallback>() {
    interface TicketRefundInfoCallback : BaseCallback {
        fun onTicketRefundInfoSuccess(data: ResultBean<TicketRefundInfo>)
    }

    fun getTicketRefundInfo(request: TicketRefundRequest) =
        call(getOrderApiService().refundInfo(request)) { onTicketRefundInfoSuccess(it) }
}

/** Refunds the tickets. */
class TicketRefundOrderPresenter : TicketCallPresenter<TicketRefundOrderPresenter.TicketRefundOrderCallback>() {
    interface TicketRefundOrderCallback : BaseCallback {
        fun onTicketRefundOrderSuccess(response: ResultBean<String>)
    }

    fun getTicketRefundOrder(request: TicketRefundRequest) =
        call(getOrderApiService().refundTickets(request)) { onTicketRefundOrderSuccess(it) }
}

/** Whether the ticket changed (checked, expired) since its last code: data is then the ticket's id, else null. */
class TicketStatusPresenter : TicketCallPresenter<TicketStatusPresenter.TicketStatusCallback>() {
    interface TicketStatusCallback : BaseCallback {
        fun ticketStatus(data: ResultBean<TicketCheckEventResponse>)
    }

    fun getTicketStatus(request: TicketInfoRequest) = call(getOrderApiService().ticketStatus(request)) { ticketStatus(it) }
}

/** One ticket of the user. */
class UserTicketInfoPresenter : ObservablePresenter<UserTicketsResponse>() {
    fun get(request: TicketInfoRequest) = request(getOrderApiService().ticketInfo(request))
}
