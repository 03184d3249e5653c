package com.vellarex.customize.bus.http.presenter.nfc

import com.vellarex.customize.bus.http.bean.NfcBJPayRequest
import com.vellarex.customize.bus.http.bean.PayUrlResponse
import com.vellarex.customize.bus.http.http.getPayApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** Pays an order through the channel in the request; the answer's payUrl is the Alipay order string. */
class BaoJiPayOrderPresenter : ObservablePresenter<PayUrlResponse>() {
    fun payOrder(order: NfcBJPayRequest) = request(getPayApiService().channelPay(order))
}
