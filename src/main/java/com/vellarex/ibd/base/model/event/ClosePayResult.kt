package com.vellarex.ibd.base.model.event

/** The pay sheet closed with this PayResult code; the page that opened it may close. */
data class ClosePayResult(val code: Int)
