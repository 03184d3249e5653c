package com.vellarex.ibd.base.model.event

/** A PayResult code for a payment started from a web page. */
data class WebPayResult(val code: Int)
