/*
 * Holds the pay URL the backend returns; empty by default.
 */
package com.vellarex.customize.bus.http.bean

data class PayUrlResponse(val payUrl: String = "")
