/*
 * Reloads the signed-in user's record with a request that takes no parameters and passes the reply
 * to the bound view. netRequest reports begin, finish and failure to the same view.
 */
package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.bean.UserInfo

/** Reloads the signed-in user as the backend has it now. */
class RefreshUserInfoPresenter : BasePresenter<RefreshUserInfoPresenter.RefreshUserInfoCallback>() {

    interface RefreshUserInfoCallback : BaseCallback {
        fun refreshUserInfo(data: ResultBean<UserInfo>)
    }

    /**
     * Nothing here stores the returned UserInfo; the reply only goes to the callback.
     */
    fun refreshUserInfo() = netRequest(getUserApiService().userInfo()) { instance?.refreshUserInfo(it) }
}
