/*
 * Bridges an RxJava request to a four-step callback. onStart runs on the caller's thread before
 * subscribing, and the request runs on the IO scheduler. onSuccess, onError and onFinish then
 * arrive on the Android main thread.
 */
package com.vellarex.customize.bus.http.config

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.ibd.base.model.event.LoginInvalidEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/** Runs a request off the main thread and reports start, result or error, and finish on it. */
class NetExecute {
    fun <T> execute(observable: Observable<T>, callback: Callback<T>) {
        callback.onStart()
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A 401 answer still reaches onSuccess, after a LoginInvalidEvent has been posted.
                if ((it as? ResultBean<*>)?.code == CODE_LOGIN_INVALID) EventBus.getDefault().post(LoginInvalidEvent())
                callback.onSuccess(it)
            }, {
                callback.onError(getExceptionMsg(it))
                // RxJava sends no completion after an error, so onFinish is called here as well.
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
