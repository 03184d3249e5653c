/*
 * Runs a request through NetExecute and puts each successful answer into a LiveData that observers
 * watch under their lifecycle, while begin, finish and error go to the bound BaseCallback, if any.
 * Subclasses only build the Observable and pass it to request. A failure never reaches the
 * LiveData, so a screen that only observes sees nothing on error.
 */
package com.vellarex.customize.bus.http.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import io.reactivex.Observable

/**
 * A presenter whose answers go to observers (observe, while the owner is started); the bound BaseCallback,
 * if any, hears of the start, the end and failures.
 */
open class ObservablePresenter<T> : BasePresenter<BaseCallback>() {
    /**
     * Keeps the last answer; LiveData gives it to each observer that becomes active, so an
     * observer added after a success still receives it.
     */
    private val result = MutableLiveData<ResultBean<T>>()
    private val netExecute = NetExecute()

    fun observe(owner: LifecycleOwner, observer: Observer<ResultBean<T>>) = result.observe(owner, observer)

    protected fun request(observable: Observable<ResultBean<T>>) {
        netExecute.execute(observable, object : NetExecute.Callback<ResultBean<T>> {
            override fun onStart() {
                instance?.onRequestBegin(this@ObservablePresenter)
            }

            override fun onSuccess(data: ResultBean<T>) {
                // setValue has to run on the main thread, so NetExecute must call onSuccess there.
                result.value = data
            }

            override fun onFinish() {
                instance?.onRequestFinish(this@ObservablePresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@ObservablePresenter, e)
            }
        })
    }
}
