package com.vellarex.ibd.base.model.base

/** The state of a load: running, failed with a message, or done with its data. */
sealed class RequestState<T> {
    class Loading<T> : RequestState<T>()
    data class Error<T>(val message: String) : RequestState<T>()
    data class Success<T>(val data: T) : RequestState<T>()
}
