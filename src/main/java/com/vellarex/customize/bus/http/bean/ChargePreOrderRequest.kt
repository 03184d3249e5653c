package com.vellarex.customize.bus.http.bean

/** A recharge of [money] fen onto card [cardNum]. */
data class ChargePreOrderRequest(val cardNum: String, val money: String)
