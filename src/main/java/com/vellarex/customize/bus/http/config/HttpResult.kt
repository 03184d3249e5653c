/*
 * Sorts a backend call into three outcomes that a when-expression can cover. Success carries the
 * data, Error carries the backend's code and message, and Failure covers a call that threw.
 * safeHttpRequest2 runs the call on the IO dispatcher and chooses among them.
 */
package com.vellarex.customize.bus.http.config

import com.vellarex.customize.bus.http.bean.ResultBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A backend answer: its data (code 0), the backend's refusal, or a failure to reach it. */
sealed class HttpResult<out T> {
    data class Success<T>(val data: T) : HttpResult<T>()
    data class Error(val code: Int, val message: String) : HttpResult<Nothing>()
    data class Failure(val message: String) : HttpResult<Nothing>()
}

suspend fun <T> safeHttpRequest2(block: suspend () -> ResultBean<T>): HttpResult<T> = withContext(Dispatchers.IO) {
    try {
        val result = block()
        val data = result.data
        // Code 0 with null data becomes Error(0, message), not Success.
        if (result.code == 0 && data != null) HttpResult.Success(data) else HttpResult.Error(result.code, result.message ?: "")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        HttpResult.Failure(getExceptionMsg(e))
    }
}
