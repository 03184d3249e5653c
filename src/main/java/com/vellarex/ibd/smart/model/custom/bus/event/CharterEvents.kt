package com.vellarex.ibd.smart.model.custom.bus.event

import com.vellarex.customize.bus.http.bean.Station

/** A chartered order was booked: the pages of its flow close. */
class CloseCharteredCarEvent

/** A ticket of the invoice list was ticked or unticked. */
class ChoseInvoiceTicketEvent

/** The delivery line and its send and receive stations picked for a parcel. */
data class DeliveryStation(val lineUuid: String, val upStation: Station, val downStation: Station)
