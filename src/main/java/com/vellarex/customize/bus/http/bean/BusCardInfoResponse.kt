package com.vellarex.customize.bus.http.bean

/** The user's e-card: status "1" in use, "2" frozen, "6" not opened; balance in fen. */
data class BusCardInfoResponse(
    val cardName: String? = null,
    val balance: String = "0",
    val status: String = "6",
    val cardNum: String = "",
    val cardUuid: String = "",
    val ticketPic: String = ""
)
