/*
 * Sends a third-party account binding to the user service and hands the reply to the bound view.
 * netRequest reports begin, finish and failure to that view.
 */
package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ThreeAuthRequest
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Binds an Alipay ("1") or WeChat ("2") account to the signed-in user. */
class BindAuthPresenter : BasePresenter<BindAuthPresenter.ThreeAuthCallback>() {

    interface ThreeAuthCallback : BaseCallback {
        fun bindAuthSuccess(data: ResultBean<String>)
    }

    /**
     * The caller fills ThreeAuthRequest, including its type code, and it is sent unchanged. The
     * reply is delivered only while a view is bound.
     */
    fun bindAuth(request: ThreeAuthRequest) = netRequest(getUserApiService().bindAuth(request)) { instance?.bindAuthSuccess(it) }
}
