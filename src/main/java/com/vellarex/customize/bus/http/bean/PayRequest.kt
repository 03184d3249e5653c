/*
 * The order to pay: its id, amount and order type.
 */
package com.vellarex.customize.bus.http.bean

data class PayRequest(val orderId: String, val amount: String, val orderType: String)
