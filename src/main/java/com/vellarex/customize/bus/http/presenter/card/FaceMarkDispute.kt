/*
 * Files a ride dispute and answers through ObservablePresenter.
 */
package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.FaceDisputeRequest
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** Files a dispute about one face-boarding ride. */
class FaceMarkDispute : ObservablePresenter<String>() {
    /**
     * The inner call takes an Observable, so it resolves to the inherited protected request and
     * not back to this two-String overload.
     */
    fun request(content: String, orderNumber: String) = request(getBusCardService().faceMarkDispute(FaceDisputeRequest(content, orderNumber)))
}
