/*
 * Sends the user's nickname and gender to the user service and passes the reply to the bound view.
 * netRequest reports begin, finish and failure to the same view.
 */
package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UserBasicInfoBean
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Saves the signed-in user's nickname and gender. */
class BasicInfoPresenter : BasePresenter<BasicInfoPresenter.BasicInfoCallBack>() {

    interface BasicInfoCallBack : BaseCallback {
        /**
         * The parameter is declared nullable, so implementations must allow for null.
         */
        fun basicInfoSuccess(data: ResultBean<String>?)
    }

    /**
     * The bean is sent unchanged, and no field is encrypted here.
     */
    fun basicInfo(bean: UserBasicInfoBean) =
        netRequest(getUserApiService().basicInfo(bean)) { instance?.basicInfoSuccess(it) }
}
