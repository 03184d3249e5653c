package com.vellarex.customize.bus.http.bean

// Beans of the card's service pages: cancelling the card, its spending records, the universal ride code, coupons.
data class CardLogoutRequest(val cardNum: String, val password: String, val cardUuid: String)

/** Page pageNo of the card's records, endRow - startRow a page. */
data class AccDetailQueryRequest(
    val caryType: String, val cardSn: String, val onLineTime: String, val startRow: String,
    val endRow: String, val pageNo: String, val cardUid: String
)

data class AccDetailQueryResponse(val detailList: List<Detail> = emptyList())

/** One card transaction; transamt in fen. */
data class Detail(val transtype: String = "", val transtime: String = "", val transamt: String = "0")

data class UniversalCodeRequest(val qrCode: String)

/** The universal code: its holder, health code colour (bgColor hex without '#') and the card's ride codes. */
data class UniversalCodeInfo(
    val qrName: String = "", val userName: String = "", val idCard: String = "", val bgColor: String = "",
    val healthCode: String = "", val defaultQrcode: String = "", val consumerData: ConsumerData = ConsumerData()
)

/** code "0" ride codes in data, "-1" no card, "-2" balance too low, "-3" frozen. */
data class ConsumerData(val code: String = "", val data: QrCodeInfoResponse = QrCodeInfoResponse())

data class BusIcCouponResponse(val couponValue: String = "", val couponName: String = "", val cardNo: String = "", val coverImageUrl: String = "")
