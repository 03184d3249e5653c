/*
 * Sends a recharge pre-order to the bus card service; the answer reaches LiveData observers, and
 * progress and errors go to the bound callback.
 */
package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.ChargePreOrderRequest
import com.vellarex.customize.bus.http.bean.ChargePreOrderResponse
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** Places an unpaid recharge order for the card. */
class ChargePreOrderPresenter : ObservablePresenter<ChargePreOrderResponse>() {
    fun get(order: ChargePreOrderRequest) = request(getBusCardService().chargePreOrder(order))
}
