package com.vellarex.customize.bus.http.bean

/** The unpaid recharge order: realCost in yuan. */
data class ChargePreOrderResponse(val orderId: String = "", val realCost: String = "")
