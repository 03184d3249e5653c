/*
 * Gives callers the dynamic-lines service by deferring each call to getDynamicBusService().
 */
package com.vellarex.customize.bus.http.config

import com.vellarex.customize.bus.http.http.DynamicBusService
import com.vellarex.customize.bus.http.http.getDynamicBusService

/** The dynamic lines' server. */
object BusApiUtils {
    fun getServer(): DynamicBusService = getDynamicBusService()
}
