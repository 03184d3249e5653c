package com.vellarex.ibd.base.domain.request

/** The first date a fixed line sells tickets for, in one direction. */
data class ShiftLineSellFirstDateReq(val lineUuid: String, val direction: String)
