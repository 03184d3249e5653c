package com.vellarex.ibd.base.domain.response

/** The bus's arrival forecast for a ticket, as text. */
data class FixedLineBusTimePredict(val msg: String? = null)
