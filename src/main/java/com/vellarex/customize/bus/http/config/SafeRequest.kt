package com.vellarex.customize.bus.http.config

import com.vellarex.customize.bus.http.bean.ResultBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs a backend call on the IO dispatcher; a failure comes back as code -1 with its message. */
suspend fun <T> safeRequest(block: suspend () -> ResultBean<T>): ResultBean<T> = withContext(Dispatchers.IO) {
    try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        ResultBean<T>(-1, getExceptionMsg(e), null)
    }
}
