package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.OpenFaceRequest
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** Turns face boarding on with an uploaded face image. */
class OpenFacePresenter : ObservablePresenter<String>() {
    fun get(faceImage: String) = request(getBusCardService().openFace(OpenFaceRequest(faceImage)))
}
