package com.vellarex.ibd.base.model.event

/** A payment ended: 0 paid, -1 failed, -2 cancelled. */
data class PayResult(val code: Int)
