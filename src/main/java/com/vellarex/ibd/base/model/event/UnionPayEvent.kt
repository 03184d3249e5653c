package com.vellarex.ibd.base.model.event

import android.content.Context

/** Asks for a payment through a UnionPay channel (10, 11 or 12). */
data class UnionPayEvent(val orderId: String, val amount: String, val channel: String, val context: Context, val orderType: String)
