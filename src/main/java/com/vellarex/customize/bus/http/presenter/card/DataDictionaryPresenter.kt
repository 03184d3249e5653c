/*
 * Requests a dictionary's entries from the bus card service and relays each stage of the call to
 * the bound DataDictionaryCallback: begin, the answer list, finish and failure text. It follows
 * the same pattern as ObservablePresenter but hands the answer to the callback instead of a
 * LiveData, so a screen must bind a callback to see it.
 */
package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Loads one dictionary (its entries: key label, value code, remark payload). */
class DataDictionaryPresenter : BasePresenter<DataDictionaryPresenter.DataDictionaryCallback>() {

    interface DataDictionaryCallback : BaseCallback {
        fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>)
    }

    /**
     * One executor per presenter, shared by every getDictionaryInfo call.
     */
    private val netExecute = NetExecute()

    fun getDictionaryInfo(request: DataDictionaryRequest) {
        netExecute.execute(getBusCardService().dictionary(request), object : NetExecute.Callback<ResultBean<ArrayList<DictionaryInfo>>> {
            override fun onStart() {
                instance?.onRequestBegin(this@DataDictionaryPresenter)
            }

            override fun onSuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
                instance?.onDataDictionarySuccess(data)
            }

            override fun onFinish() {
                instance?.onRequestFinish(this@DataDictionaryPresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@DataDictionaryPresenter, e)
            }
        })
    }
}
