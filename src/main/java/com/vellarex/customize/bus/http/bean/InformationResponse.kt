package com.vellarex.customize.bus.http.bean

/** One news item; url is its web page, readCount how often it was opened. */
data class InformationResponse(
    val id: String = "",
    val title: String = "",
    val summary: String = "",
    val source: String = "",
    val publishTime: String = "",
    val rectangleImage: String = "",
    val readCount: Int = 0,
    val url: String = ""
)
