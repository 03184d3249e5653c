/*
 * Sends the account password to the bus card service to freeze the face-boarding account; the
 * answer text reaches LiveData observers.
 */
package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.FaceFrozenRequest
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** Closes the face-boarding account, after the account password. */
class FaceAccountFrozenPresenter : ObservablePresenter<String>() {
    fun faceAccountFrozen(password: String) = request(getBusCardService().faceAccountFrozen(FaceFrozenRequest(password)))
}
