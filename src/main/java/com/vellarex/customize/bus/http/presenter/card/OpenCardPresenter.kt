package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import io.reactivex.Observable

/** Opens the signed-in user's e-card; [T] is the answer's data type (OpenCard). */
class OpenCardPresenter<T> : ObservablePresenter<T>() {
    @Suppress("UNCHECKED_CAST")
    fun get() = request(getBusCardService().openCard() as Observable<ResultBean<T>>)
}
