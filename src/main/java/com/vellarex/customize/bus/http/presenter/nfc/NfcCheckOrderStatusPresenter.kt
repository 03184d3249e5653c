package com.vellarex.customize.bus.http.presenter.nfc

import com.vellarex.customize.bus.http.bean.NfcOrderUuidRequest
import com.vellarex.customize.bus.http.http.getOrderApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** The NFC order's status as its issuer reports it. */
class NfcCheckOrderStatusPresenter : ObservablePresenter<String>() {
    fun getNfcCheckOrderStatus(request: NfcOrderUuidRequest) = request(getOrderApiService().nfcCheckStatus(request))
}
