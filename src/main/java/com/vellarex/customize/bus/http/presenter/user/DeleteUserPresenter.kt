package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.util.AESUtils

/** Deletes the signed-in account after checking its password (sent encrypted). */
class DeleteUserPresenter : ObservablePresenter<String>() {
    fun deleteUser(password: String) = request(getUserApiService().deleteUser(mapOf("password" to AESUtils.encrypt(password))))
}
