package com.vellarex.customize.bus.http.config

/** The request time stamp that every request carries and its digit header signs. */
object StampExecute {
    fun getStampHeader(): Map<String, Any> = mapOf("stamp" to System.currentTimeMillis())
}
