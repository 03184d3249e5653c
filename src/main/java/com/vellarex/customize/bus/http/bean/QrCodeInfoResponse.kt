package com.vellarex.customize.bus.http.bean

/** The card and the ride codes issued for it, in time order. */
data class QrCodeInfoResponse(val cardInfo: BusCardInfoResponse = BusCardInfoResponse(), val qrCodeList: List<QrCodeResponse> = emptyList())
