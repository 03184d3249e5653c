/*
 * Gives property-style access to getBusCardService(), which the getter calls again on every read.
 */
package com.vellarex.customize.bus.http.http

val busCardService: BusCardService get() = getBusCardService()
