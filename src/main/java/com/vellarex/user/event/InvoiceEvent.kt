package com.vellarex.user.event

import com.vellarex.customize.bus.http.bean.InvoiceCompanyInfo

enum class InvoiceStatus { ADD, MODIFY, DELETE, CLICK }

/** An invoice company was added or changed (no bean), or its row asks to be deleted or was tapped. */
data class InvoiceEvent(val status: InvoiceStatus, val bean: InvoiceCompanyInfo? = null)
