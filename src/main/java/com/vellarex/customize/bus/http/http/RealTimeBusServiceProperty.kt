/*
 * Property-style access to getRealTimeBusService(), called on every read of the getter.
 */
package com.vellarex.customize.bus.http.http

val realTimeBusService: RealTimeBusService get() = getRealTimeBusService()
