package com.vellarex.customize.bus.http.bean

/** News of one category (categoryCode, or informationType in some callers), page from 1. */
data class InformationRequest(
    val categoryCode: String = "",
    val page: String = "1",
    val isSystem: String = "",
    val informationType: String = "",
    val pageSize: String = "10"
)
