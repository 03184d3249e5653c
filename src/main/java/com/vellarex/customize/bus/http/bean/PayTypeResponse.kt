package com.vellarex.customize.bus.http.bean

/** How an order may be paid: its type and the pay channel codes allowed. */
data class PayTypeResponse(val orderType: String = "", val payTypeList: List<String>? = null)
