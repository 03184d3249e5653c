package com.vellarex.model.pay.wxapi

/** Alipay's resultStatus for a payment: 9000 paid, 6001 cancelled, anything else failed. */
interface AliPayListener {
    fun payResult(code: Int)
}
