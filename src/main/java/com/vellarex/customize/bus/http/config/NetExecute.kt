package com.vellarex.customize.bus.http.config

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs a request off the main thread and reports start, result or error, and finish on it. */
class NetExecute {
    fun <T> execute(observable: Observable<T>, callback: Callback<T>) {
        callback.onStart()
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onSuccess(it) }, {
                callback.onError(getExceptionMsg(it))
                callback.onFinish()
            }, { callback.onFinish() })
    }

    interface Callback<T> {
        fun onStart()
        fun onSuccess(data: T)
        fun onFinish()
        fun onError(e: String)
    }
}
