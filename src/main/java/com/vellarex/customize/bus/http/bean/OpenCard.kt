package com.vellarex.customize.bus.http.bean

/** The e-card just opened. */
data class OpenCard(val cardNum: String = "", val cardUuid: String = "")
