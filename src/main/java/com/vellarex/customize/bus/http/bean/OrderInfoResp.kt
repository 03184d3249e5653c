/*
 * Order summary from the server that pairs raw status and type codes with their display texts;
 * only customerServicePhone is mutable, and it defaults to null.
 */
package com.vellarex.customize.bus.http.bean

data class OrderInfoResp(
    val createTime: String,
    val orderNumber: String,
    val orderStatus: String,
    val orderStatusDisplay: String,
    val orderType: String,
    val orderTypeDisplay: String,
    val orderTypeIcon: String,
    val orderUuid: String,
    val realPrice: String,
    val timeLimit: String,
    val totalPrice: String,
    var customerServicePhone: String? = null
)
