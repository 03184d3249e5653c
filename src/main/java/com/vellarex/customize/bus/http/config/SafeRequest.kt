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

/** Runs [request] (see safeRequest): code 0 with data goes to onSuccess, with no data (or an empty list) to onEmpty, else to onFail. */
private suspend fun <T> runRequest(
    request: suspend () -> ResultBean<T>, onStart: () -> Unit, onEmpty: (() -> Unit)?,
    onFail: (String) -> Unit, onSuccess: (T, ResultBean<T>) -> Unit
) {
    onStart()
    val result = safeRequest(request)
    val data = result.data
    when {
        result.code != 0 -> onFail(result.message ?: "")
        data != null && !(data is Collection<*> && data.isEmpty()) -> onSuccess(data, result)
        onEmpty != null -> onEmpty()
        else -> onFail(result.message ?: "")
    }
}

suspend fun <T> safeRequest(request: suspend () -> ResultBean<T>, onFail: (String) -> Unit, onSuccess: (T, Int) -> Unit) =
    runRequest(request, {}, null, onFail) { data, r -> onSuccess(data, r.code) }

suspend fun <T> safeRequest(
    request: suspend () -> ResultBean<T>, onStart: () -> Unit, onSuccess: (T, String) -> Unit,
    onEmpty: () -> Unit, onFail: (String) -> Unit
) = runRequest(request, onStart, onEmpty, onFail) { data, r -> onSuccess(data, r.message ?: "") }

suspend fun <T> safeRequest(
    service: suspend () -> ResultBean<T>, afterRequest: () -> Unit, noDataRealize: () -> Unit,
    errorRealize: (String) -> Unit, successRealize: (T, String) -> Unit
) = runRequest(service, afterRequest, noDataRealize, errorRealize) { data, r -> successRealize(data, r.message ?: "") }

/** As runRequest; closeLoading runs after every answer. */
suspend fun <T> safeRequest(
    request: suspend () -> ResultBean<T>, showLoading: () -> Unit, closeLoading: () -> Unit = {},
    doOnEmpty: (() -> Unit)? = null, doOnError: (String) -> Unit, doResponse: (T, String) -> Unit
) = try {
    runRequest(request, showLoading, doOnEmpty, doOnError) { data, r -> doResponse(data, r.message ?: "") }
} finally {
    closeLoading()
}

/** A refused request (non-zero code, or no data) goes to defaultErrBlock with its message, a failed one to errBlock; cancelBlock runs before either. */
suspend fun <T> safeRequest(
    request: suspend () -> ResultBean<T>, defaultLayoutBlock: () -> Unit, defaultErrBlock: (String) -> Unit,
    errBlock: (String) -> Unit, successBlock: suspend (T, String) -> Unit, cancelBlock: () -> Unit = {}
) {
    defaultLayoutBlock()
    val result = try {
        withContext(Dispatchers.IO) { request() }
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        cancelBlock()
        return errBlock(getExceptionMsg(e))
    }
    cancelBlock()
    if (result.code == CODE_LOGIN_INVALID) EventBus.getDefault().post(LoginInvalidEvent())
    val data = result.data
    if (result.code == 0 && data != null) successBlock(data, result.message ?: "") else defaultErrBlock(result.message ?: "")
}

/** Runs [block] (see safeRequest): code 0 with data (an empty list too) goes to onSuccess, else to onError. */
suspend fun <T> safeRequest(
    block: suspend () -> ResultBean<T>, onStart: () -> Unit = {}, onError: (String) -> Unit, onSuccess: suspend (T, String) -> Unit
) {
    onStart()
    val result = safeRequest(block)
    val data = result.data
    if (result.code == 0 && data != null) onSuccess(data, result.message ?: "") else onError(result.message ?: "")
}

/** Runs [requestBlock] (see safeRequest); only code 0 with data reaches success. */
suspend fun <T> safeRequest(requestBlock: suspend () -> ResultBean<T>, success: (T, String) -> Unit) {
    val result = safeRequest(requestBlock)
    val data = result.data
    if (result.code == 0 && data != null) success(data, result.message ?: "")
}
