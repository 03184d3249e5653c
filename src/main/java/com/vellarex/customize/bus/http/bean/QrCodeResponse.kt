package com.vellarex.customize.bus.http.bean

/** One ride code, valid from startTime to endTime (epoch millis). */
data class QrCodeResponse(val qrcodeData: String = "", val startTime: Long = 0, val endTime: Long = 0)
