/*
 * Requests a page's link menu from the real-time-bus service through a NetExecute owned by this
 * presenter, and relays the request's stages to the attached callback. Start, finish and error use
 * the shared BaseCallback hooks with this presenter as the source. A success calls informationMenu
 * with the result, plus its code pulled out as a second argument. Every relay goes through
 * instance?, so nothing happens while no callback is attached.
 */
package com.vellarex.customize.bus.http.presenter.user.zqInformation

import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The link menu of a page (by menu code); the answer comes with its result code. */
class InformationMenuPresenter : BasePresenter<InformationMenuPresenter.InformationMenuCallback>() {

    interface InformationMenuCallback : BaseCallback {
        fun informationMenu(data: ResultBean<ArrayList<InformationMenuResponse>>, code: Int)
    }

    private val netExecute = NetExecute()

    fun getInformationMenu(request: InformationMenuRequest) {
        netExecute.execute(getRealTimeBusService().informationMenu(request), object : NetExecute.Callback<ResultBean<ArrayList<InformationMenuResponse>>> {
            override fun onStart() {
                instance?.onRequestBegin(this@InformationMenuPresenter)
            }

            override fun onSuccess(data: ResultBean<ArrayList<InformationMenuResponse>>) {
                // The code travels twice, inside data and as code, and since both are read from
                // the same bean they always agree.
                instance?.informationMenu(data, data.code)
            }

            override fun onFinish() {
                instance?.onRequestFinish(this@InformationMenuPresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@InformationMenuPresenter, e)
            }
        })
    }
}
