package com.vellarex.customize.bus.http.bean

/** A passenger's information report: document type "1" ID card, "2" driving licence, "3" passport; gender "1" male, "2" female. */
data class CollectionUserInfoResponse(
    val documentNumber: String, val documentType: String, val gender: String, val userName: String, val userPhone: String
)

typealias UserInfoCollection = CollectionUserInfoResponse

/** One ride reported with the passenger's information; time is set by the backend. */
data class PassengerInfoRequest(
    val carNumber: String, val documentNumber: String, val documentType: String, val downStationName: String,
    val gender: String, val healthStatus: String, val lineName: String, val remark: String, val seatNumber: String,
    val sourceType: String, val status: String, val temperature: String, val upStationName: String,
    val userName: String, val userPhone: String, var time: String
)

/** The codes printed on a bus: the QR code number and its region. */
data class QRCodeLineInfoRequest(val qrCodeNumber: String, val regionCode: String)

data class QRCodeLineInfoResponse(val lineName: String, val carNumber: String)
