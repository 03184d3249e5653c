/*
 * Holds two ObservablePresenters for parcel delivery over the charter API: one lists a line's
 * pick-up time slots, and the other submits a parcel and answers with its order data.
 */
package com.vellarex.customize.bus.http.presenter.custom.delivery

import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.SubmitDelivery
import com.vellarex.customize.bus.http.http.getCharterApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** The pick-up time slots of a delivery line. */
class DeliverLinePresenter : ObservablePresenter<List<String>>() {
    fun get(lineUuid: String) = request(getCharterApiService().deliveryTimes(mapOf("lineUuid" to lineUuid)))
}

/** Sends a parcel (an unpaid order). */
class SubmitDeliveryPresenter : ObservablePresenter<OrderByResponse>() {
    /**
     * The twelve values reach SubmitDelivery by position in this order, so adding or reordering a
     * parameter must be mirrored there.
     */
    fun submitDelivery(
        sendMan: String, sendPhone: String, receMan: String, recePhone: String, lineUuid: String, upStationUuid: String,
        downStationUuid: String, startTime: String, endTime: String, remark: String, upStation: String, downStation: String
    ) = request(getCharterApiService().submitDelivery(SubmitDelivery(sendMan, sendPhone, receMan, recePhone, lineUuid,
        upStationUuid, downStationUuid, startTime, endTime, remark, upStation, downStation)))
}
