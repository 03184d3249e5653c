package com.vellarex.customize.bus.http.bean

import java.io.Serializable

/** A car type of charters and rentals; prices in yuan (display texts for the charter's start and mile price). */
data class RentalCarType(
    val carType: String = "", val carTypeName: String = "", val carImg: String = "", val minDayPrice: String? = null,
    val seats: Int = 0, val startPriceDisplay: String = "", val milePriceDisplay: String = "", val remark: String = ""
) : Serializable

/** A stop of a charter or a rental's station. */
data class StationArray(val lat: String, val lng: String, val sort: String, val name: String?, val address: String?)

/** A charter's budget: price (yuan), seconds and metres. */
data class PriceBudget(val sumPrice: String, val sumSeconds: String, val sumMiles: String)

/** A chartered order (step one and two); charteredType "0" by time, "1" by day; isReturn "0" with a return trip. */
data class PriceBudgetRequest(
    val carType: String, val charteredType: String, val startTime: String, val isReturn: String, var remark: String,
    val endTime: String, val stationArray: List<StationArray>, val intervalTime: String, var estimate: String,
    var duration: String, var distance: String, var userOrg: String, var userOrgId: String, var passengerNum: String,
    var userName: String, var userPhone: String, var emergencyPhone: String
)

/** A charter booked from a quote; isAdvance "0" = pay now. */
data class CharteredOrder(val isAdvance: String, val realCost: String, val orderId: String)

/** A charter's quote: price (yuan), metres and the key that books it. */
data class PlaceAnOrderPrice(val sumPrice: String, val sumMile: String, val key: String)

/** The service area of the regional bus: "lng,lat;lng,lat;...". */
data class CharteredBudgetPlace(val tbaLngLat: String?)

data class CharterQuoteRequest(
    val charteredType: Int, val time: String, val rideNumber: String, val carType: String, val carNumber: Int,
    val stations: List<com.vellarex.ibd.base.model.bean.PoiInfo>
)

data class CharterOrderRequest(val userName: String, val userPhone: String, val remark: String, val appointmentType: String, val key: String = "", val orderId: String = "")

data class RentalCarInfoRequest(val startDate: String, val endDate: String)

/** A rental's price for its days (yuan). */
data class RentalPrice(val estimate: String, val deposit: String, val dateNum: String, val oriPrice: String)

data class RentalPriceRequest(val startTime: String, val endTime: String, val carType: String)

data class RentalCarOrder(
    val carType: String, val startTime: String, val endTime: String, val stationArray: List<StationArray>, val estimate: String,
    val deposit: String, val oriPrice: String, val userName: String, val userPhone: String
)

data class DeliveryLine(val lineUuid: String, val lineName: String, val stations: List<Station>)

data class SubmitDelivery(
    val sendMan: String, val sendPhone: String, val receMan: String, val recePhone: String, val lineUuid: String,
    val upStationUuid: String, val downStationUuid: String, val startTime: String, val endTime: String, val remark: String,
    val upStation: String, val downStation: String
)

/** A ticket that can be invoiced (realPrice in yuan); isSelected is the list's choice. */
data class InvoiceTicketInfo(
    val ticketId: String? = null, val costType: String = "0", val realPrice: String? = null, val title: String = "",
    val useDate: String = "", var isSelected: Boolean = false
)

/** An invoice application: a person's (invoiceEntityName ... ticketInfos) or a company's (buyerName ... finaBillNos). */
data class InvoiceRequest(
    val invoiceEntityName: String? = null, val totalAmount: String? = null, val remarks: String? = null,
    val applicantEmail: String? = null, val applicantPhone: String? = null, val applicantName: String? = null,
    val receivingAddress: String? = null, val invoiceTitleType: String? = null, val busType: String? = null,
    val ticketInfos: List<Any>? = null, val address: String? = null, val bankDetail: String? = null,
    val phone: String? = null, val email: String? = null, val amount: String? = null, val buyerName: String? = null,
    val invoiceContent: String? = null, val remark: String? = null, val recipient: String? = null,
    val taxNum: String? = null, val ticketType: String? = null, val finaBillNos: List<Any>? = null
)
