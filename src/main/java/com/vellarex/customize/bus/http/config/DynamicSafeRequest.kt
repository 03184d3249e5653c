package com.vellarex.customize.bus.http.config

import com.vellarex.customize.bus.http.bean.ResultBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/** Runs [block] off the main thread: a refusal (non-zero code, no data) goes to [refused], a failure to reach the backend to [failed]. */
private suspend fun <T> runSplit(block: suspend () -> ResultBean<T>, refused: (String) -> Unit, failed: (String) -> Unit, success: (T, String) -> Unit) {
    val result = try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return failed(getExceptionMsg(e))
    }
    val data = result.data
    if (result.code == 0 && data != null) success(data, result.message ?: "") else refused(result.message ?: "")
}

suspend fun <T> safeRequest(block: suspend () -> ResultBean<T>, onFailed: (String) -> Unit, onError: (String) -> Unit, resultBuilder: (T, String) -> Unit) =
    runSplit(block, onFailed, onError, resultBuilder)

suspend fun <T> safeRequest(
    request: suspend () -> ResultBean<T>, onError: (String) -> Unit, onFailure: (String) -> Unit, onSuccess: (T, String) -> Unit, vararg none: Unit
) =
    runSplit(request, onError, onFailure, onSuccess)

/** As safeRequest: code 0 with data goes to the trailing block, anything else to [onFail]. */
@JvmName("safeRequestBlock")
suspend fun <T> safeRequest(block: suspend () -> ResultBean<T>, onFail: (String) -> Unit, onSuccess: (T, String?) -> Unit) =
    runSplit(block, onFail, onFail, onSuccess)

/** A call that answers the whole HTTP response: it goes to [success]; a failure to reach the backend to [failed] (code -1). */
@JvmName("safeResponse")
suspend fun <T> safeRequest(block: suspend () -> Response<T>, success: (Response<T>) -> Unit, failed: (Int, String?) -> Unit) {
    val response = try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return failed(-1, getExceptionMsg(e))
    }
    success(response)
}
