/*
 * Runs the nearby-bike request through NetExecute and relays each stage to the attached
 * BikeCallback. getNearbyBike starts the request. Start, success, error and finish events are
 * forwarded to instance, and each passes this presenter so the view can tell which presenter
 * reported.
 */
package com.vellarex.xian.intelligence.travel.presenter

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.xian.intelligence.travel.http.BikeNearByRequest
import com.vellarex.xian.intelligence.travel.http.BikeStation
import com.vellarex.xian.intelligence.travel.http.getXiAnService

class BikeNearbyPresenter : BasePresenter<BikeNearbyPresenter.BikeCallback>() {

    interface BikeCallback : BaseCallback {
        fun onBikeSuccess(data: ResultBean<List<BikeStation>>)
    }

    private val netExecute = NetExecute()
    fun getNearbyBike(bean: BikeNearByRequest) {

        // Every forward goes through instance?., so events that arrive while no view is attached
        // are dropped.
        netExecute.execute(getXiAnService().getBikeNearby(bean), object : NetExecute.Callback<ResultBean<List<BikeStation>>> {
            override fun onStart() {
                instance?.onRequestBegin(this@BikeNearbyPresenter)
            }

            override fun onSuccess(data: ResultBean<List<BikeStation>>) {
                instance?.onBikeSuccess(data)

            }

            override fun onFinish() {
                instance?.onRequestFinish(this@BikeNearbyPresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@BikeNearbyPresenter,e)
            }


        })
    }
}
