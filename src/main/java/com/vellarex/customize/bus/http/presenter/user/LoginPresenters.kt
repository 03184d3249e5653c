package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.MessageMsm
import com.vellarex.customize.bus.http.bean.MessageMsmBean
import com.vellarex.customize.bus.http.bean.RegisterAccountBean
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.RetrievePasswordBean
import com.vellarex.customize.bus.http.bean.UserCodeLoginBean
import com.vellarex.customize.bus.http.bean.UserPhoneLoginBean
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.bean.UserInfo

/** Sign-in by password or by SMS code; the answer is the signed-in user with a new token. */
class LoginPresenter : BasePresenter<LoginPresenter.LoginCallback>() {
    interface LoginCallback : BaseCallback {
        fun onLoginSuccess(info: ResultBean<UserInfo>)
    }

    fun userPhoneLogin(bean: UserPhoneLoginBean) = netRequest(getUserApiService().login(bean)) { instance?.onLoginSuccess(it) }

    fun userCodeLogin(bean: UserCodeLoginBean) = netRequest(getUserApiService().codeLogin(bean)) { instance?.onLoginSuccess(it) }
}

/** Asks for an SMS code: type "0" register, "1" login or new password, "2" bind a phone. */
class MessageNumberPresenter : BasePresenter<MessageNumberPresenter.MessageNumCallback>() {
    interface MessageNumCallback : BaseCallback {
        fun messageNumSuccess(data: ResultBean<MessageMsm>)
    }

    fun messageNum(bean: MessageMsmBean) = netRequest(getUserApiService().smsCode(bean)) { instance?.messageNumSuccess(it) }
}

/** Registers a phone (with a password, or binding a third-party account); the new user comes back signed in. */
class RegisterPresenter : BasePresenter<RegisterPresenter.RegisterCallBack>() {
    interface RegisterCallBack : BaseCallback {
        fun registerSuccess(data: ResultBean<UserInfo>?)
    }

    fun register(bean: RegisterAccountBean) = netRequest(getUserApiService().register(bean)) { instance?.registerSuccess(it) }
}

/** Sets a new password with an SMS code; the user comes back signed in. */
class RetrievePasswordPresenter : BasePresenter<RetrievePasswordPresenter.RetrievePasswordCallback>() {
    interface RetrievePasswordCallback : BaseCallback {
        fun retrievePasswordSuccess(data: ResultBean<UserInfo>)
    }

    fun retrievePassword(bean: RetrievePasswordBean) =
        netRequest(getUserApiService().retrievePassword(bean)) { instance?.retrievePasswordSuccess(it) }
}
