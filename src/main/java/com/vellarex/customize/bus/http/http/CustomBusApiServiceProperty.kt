/*
 * Property-style access to getCustomBusApiService(), called on every read of the getter.
 */
package com.vellarex.customize.bus.http.http

val customBusApiService: CustomBusApiService get() = getCustomBusApiService()
