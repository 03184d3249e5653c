package com.vellarex.customize.bus.http.config

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.ibd.base.model.event.LoginInvalidEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/** The backend's code for a token it no longer accepts. */
const val CODE_LOGIN_INVALID = 401

/** Runs a backend call on the IO dispatcher; a failure comes back as code -1 with its message. */
suspend fun <T> safeRequest(block: suspend () -> ResultBean<T>): ResultBean<T> = withContext(Dispatchers.IO) {
    try {
        block().also { if (it.code == CODE_LOGIN_INVALID) EventBus.getDefault().post(LoginInvalidEvent()) }
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        ResultBean<T>(-1, getExceptionMsg(e), null)
    }
}
