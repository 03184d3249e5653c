package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** Creates the face-boarding account of the user's card (the face itself is added later). */
class FaceAccountRegisterPresenter : ObservablePresenter<String>() {
    fun register() = request(getBusCardService().faceAccountRegister())
}
