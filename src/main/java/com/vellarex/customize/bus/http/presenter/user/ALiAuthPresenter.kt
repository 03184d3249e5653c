package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Fetches the auth info string that the Alipay app is asked to confirm. */
class ALiAuthPresenter : BasePresenter<ALiAuthPresenter.ALiAuthRequestCallback>() {

    interface ALiAuthRequestCallback : BaseCallback {
        fun aLiAuthSuccess(data: ResultBean<String>)
    }

    fun getALiInfo() = netRequest(getUserApiService().aliAuthInfo()) { instance?.aLiAuthSuccess(it) }
}
