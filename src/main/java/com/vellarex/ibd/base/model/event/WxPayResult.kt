package com.vellarex.ibd.base.model.event

/** WeChat's answer to a payment (its errCode: 0 paid, -1 failed, -2 cancelled). */
data class WxPayResult(val code: Int)
