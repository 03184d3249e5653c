package com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill

import com.vellarex.customize.bus.http.bean.InvoiceRequest
import com.vellarex.customize.bus.http.bean.InvoiceTicket
import com.vellarex.customize.bus.http.http.getCharterApiService

/** A ticket (or card order) the invoice is for. */
typealias Ticket = InvoiceTicket

typealias InvoiceTicketChooice = InvoiceTicket

suspend fun submitInvoiceResponse(request: InvoiceRequest) = getCharterApiService().submitInvoice(request)
