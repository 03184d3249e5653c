package com.vellarex.customize.bus.http.bean

/** What the WeChat app needs to pay an order (its PayReq fields). */
data class WXPayResponse(
    val appId: String = "",
    val partnerId: String = "",
    val prepayId: String = "",
    val packageValue: String = "",
    val nonceStr: String = "",
    val timeStamp: String = "",
    val sign: String = ""
)
