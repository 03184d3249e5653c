/*
 * Changes a password by encrypting the old password, new password and phone with AESUtils, then
 * calling the user service. netRequest reports begin, finish and failure to the bound view and
 * hands the reply to modifyPasswordSuccess.
 */
package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.ModifyPasswordBean
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.util.AESUtils

/** Changes the signed-in user's password; phone and passwords are sent encrypted. */
class ModifyPasswordPresenter : BasePresenter<ModifyPasswordPresenter.ModifyPasswordCallBack>() {

    interface ModifyPasswordCallBack : BaseCallback {
        fun modifyPasswordSuccess(data: ResultBean<String>)
    }

    /**
     * A new bean is built, so the caller's bean keeps its plain values. The encrypted fields are
     * passed by position as old password, new password and phone, so they must match the
     * constructor's order.
     */
    fun modifyPassword(bean: ModifyPasswordBean) = netRequest(getUserApiService().modifyPassword(
        ModifyPasswordBean(AESUtils.encrypt(bean.oldPassword), AESUtils.encrypt(bean.newPassword), AESUtils.encrypt(bean.phone))
    )) { instance?.modifyPasswordSuccess(it) }
}
