package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.ibd.base.model.base.BasePresenter
import io.reactivex.Observable

/** Runs [observable] with NetExecute, reporting begin, finish and failure to the bound view and the answer to [success]. */
internal fun <T> BasePresenter<*>.netRequest(observable: Observable<T>, success: (T) -> Unit) =
    NetExecute().execute(observable, object : NetExecute.Callback<T> {
        override fun onStart() = instance?.onRequestBegin(this@netRequest) ?: Unit
        override fun onSuccess(data: T) = success(data)
        override fun onFinish() = instance?.onRequestFinish(this@netRequest) ?: Unit
        override fun onError(e: String) = instance?.onFail(this@netRequest, e) ?: Unit
    })
