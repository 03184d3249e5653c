/*
 * A pay request for one order, with amount and channel as strings.
 */
package com.vellarex.customize.bus.http.bean

data class NfcBJPayRequest(val orderId: String, val amount: String, val channel: String)
