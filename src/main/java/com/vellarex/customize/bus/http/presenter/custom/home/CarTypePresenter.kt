/*
 * Asks the charter API for car types, filtered by the charteredType value, and hands the list to
 * the bound callback.
 */
package com.vellarex.customize.bus.http.presenter.custom.home

import com.vellarex.customize.bus.http.bean.RentalCarType
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getCharterApiService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The car types of chartered buses. */
class CarTypePresenter : BasePresenter<CarTypePresenter.CarTypeCallback>() {
    interface CarTypeCallback : BaseCallback {
        fun carTypeSuccess(data: ResultBean<List<RentalCarType>>)
    }

    /**
     * charteredType defaults to 1 and is sent as an Int map value; callers pass another value to
     * ask for another type.
     */
    fun getCarType(charteredType: Int = 1) = netRequest(getCharterApiService().charterCarTypes(mapOf("charteredType" to charteredType))) { instance?.carTypeSuccess(it) }
}
