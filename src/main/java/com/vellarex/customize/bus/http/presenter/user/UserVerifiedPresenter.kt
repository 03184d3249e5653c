package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.customize.bus.http.bean.UserVerified
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.bean.UserInfo

/** Real-name verification: name and ID number; the answer is the updated user. */
class UserVerifiedPresenter : ObservablePresenter<UserInfo>() {
    fun get(bean: UserVerified) = request(getUserApiService().verified(bean))
}
