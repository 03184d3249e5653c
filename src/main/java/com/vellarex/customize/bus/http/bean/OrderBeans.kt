/*
 * Data shapes for listing orders, applying coupons, reading, refreshing and refunding tickets, and
 * showing the details of charter, rental, parcel, NFC, SMS subscription and merchandise orders,
 * plus a bus position query. Requests carry only ids and text fields, and responses default their
 * fields to empty strings or empty lists, so a missing value reads as blank rather than null
 * unless the field is typed nullable. getUserInfo is the only function; it returns whatever
 * UserLoginCache currently holds, so it depends on the login state stored there.
 */
package com.vellarex.customize.bus.http.bean

import com.vellarex.ibd.base.model.cache.UserLoginCache

/** Beans of orders and tickets (api/order): prices in fen, times yyyy-MM-dd HH:mm:ss. */

fun getUserInfo() = UserLoginCache.getUserInfo()

/** model "0" unfinished, "1" finished orders; pageIndex counts from 1. */
data class OrderListRequest(val model: String, val pageIndex: String, val pageSize: String, val typeList: List<String>)

/** An order of any kind; otherInfo is a kind's extra data as JSON text (a parcel's AdditionalInfo). */
data class OrderInfoResponse(
    val orderUuid: String? = null, val orderNumber: String? = null, val orderType: String? = null,
    val orderTypeDisplay: String? = null, val orderTypeIcon: String? = null, val orderStatus: String? = null,
    val orderStatusDisplay: String? = null, val totalPrice: String? = null, val realPrice: String? = null,
    val createTime: String? = null, val timeLimit: String? = null, val payTime: String? = null, val otherInfo: String? = null
)

/** A coupon of the user for an order: realPrice is the order's price with it. */
data class OrderCouponResponse(
    val couponUserId: String = "", val couponName: String = "", val couponValue: String = "", val realPrice: String = ""
)

/**
 * Applies one coupon, by the couponUserId from an OrderCouponResponse, to one order by its
 * orderUuid.
 */
data class UseCouponRequest(val couponUserId: String, val orderUuid: String)

/** reviewStatus "1" may be reviewed, "2" reviewed, "0" not yet. */
data class ReviewStatusResponse(val reviewStatus: String = "0")

/** A ticket; ticketType "1" one ride on useDate, "2" a period ticket; ticketStatus "1" unused, "4" used, "5" expired, "6" refunded. */
data class UserTicketsResponse(
    val ticketId: String = "", val ticketType: String = "", val ticketStatus: String = "", val ticketStatusDisplay: String = "",
    val isRefund: String = "0", val useDate: String = "", val useTime: String = "", val effectiveStartTime: String = "",
    val effectiveEndTime: String = "", val createTime: String = "", val price: String = "", val lineTicketInfo: LineTicketInfo? = null
) {
    // The line and stations a ticket belongs to; the outer field is null when the ticket carries
    // none.
    data class LineTicketInfo(
        val lineName: String = "", val upStationName: String = "", val upStationUuid: String = "", val downStationName: String = "",
        val lineUuid: String = "", val directionType: String = "", val lineClass: String = "", val lineType: String = ""
    )
}

/**
 * Names one ticket by the ticketId that a UserTicketsResponse carries.
 */
data class TicketInfoRequest(val ticketId: String)

/**
 * Has the same single-ticketId shape as TicketInfoRequest but is kept as its own type.
 */
data class QRCodeRequest(val ticketId: String)

/**
 * Like QRCodeRequest, but sends a password along with the ticketId.
 */
data class RefreshRidingQRCOdeRequest(val ticketId: String, val password: String)

/**
 * One request can list several tickets; an empty list names none.
 */
data class TicketRefundRequest(val ticketIds: List<String>)

/** Amounts in yuan. */
data class TicketRefundInfo(val ticketPrice: String = "", val freePrice: String = "", val returnPrice: String = "", val returnSection: String = "")

/**
 * The uuid of one ticket, empty by default.
 */
data class TicketCheckEventResponse(val ticketUuid: String = "")

/**
 * stationList holds plain strings rather than StationArray entries, and remark may be null.
 */
data class CharterCarOrderDetails(
    val operateStartDate: String = "", val operateEndDate: String = "", val passengerNum: String = "", val userName: String = "",
    val userPhone: String = "", val remark: String? = null, val charteredType: String = "", val busTypeName: String = "",
    val stationList: List<String> = emptyList()
)

/**
 * The bus and driver assigned to a charter; driverPhone is the only field that may be null.
 */
data class CharterBusInfo(val busPlateNumber: String = "", val driverName: String = "", val driverPhone: String? = null)

/**
 * stationArray may be null, so readers must check it before iterating.
 */
data class RentalOrderDetails(
    val carType: String = "", val userName: String = "", val userPhone: String = "", val stationArray: List<RentalStation>? = null,
    val startTime: String = "", val endTime: String = ""
) {
    /**
     * Only the name is kept for each rental station.
     */
    data class RentalStation(val stationName: String = "")
}

/**
 * Has no fields of its own and serves only to hold the nested AdditionalInfo shape.
 */
class SubmitDeliveryRequest {
    /**
     * Mirrors the people and stations of SubmitDelivery, without its line, station uuids and
     * times; remark may be null.
     */
    data class AdditionalInfo(
        val upStation: String = "", val downStation: String = "", val sendMan: String = "", val sendPhone: String = "",
        val receMan: String = "", val recePhone: String = "", val remark: String? = null
    )
}

/**
 * Every value arrives as text, including the fee and the count.
 */
data class NfcReviewOrderDetailResponse(
    val cardType: String = "", val cardNumber: String = "", val checkFee: String = "", val annualEndDate: String = "",
    val rechargeCount: String = ""
)

/**
 * orderUuid is a var defaulting to empty, so the request can be built first and filled in later.
 */
data class NfcOrderUuidRequest(var orderUuid: String = "")

/**
 * All three fields may be null and must be checked before display.
 */
data class NfcOrderDetail(val cardNumber: String? = null, val rechargeMonth: String? = null, val thirdOrderNo: String? = null)

/**
 * Every field defaults to an empty string.
 */
data class SMSSubscriptionOrder(
    val subTitle: String = "", val lineName: String = "", val startStation: String = "", val endStation: String = "",
    val phone: String = "", val realPrice: String = ""
)

/**
 * Names the order and the service to refund.
 */
data class SubscribeRefundRequest(val orderUuid: String, val serviceName: String)

/**
 * Sets a new phoneNumber on one subscription order.
 */
data class SubscribeUpdatePhoneRequest(val orderUuid: String, val phoneNumber: String)

/**
 * productInfoList defaults to empty and holds one entry per product of the order.
 */
data class MerchandiseOrderDetails(
    val consigneeName: String = "", val phoneNumber: String = "", val address: String = "",
    val productInfoList: List<ProductInfo> = emptyList()
) {
    /**
     * userTicketInfoDtoList reuses UserTicketsResponse, so a product's tickets carry the same
     * status codes as other tickets.
     */
    data class ProductInfo(
        val productName: String = "", val standardName: String = "", val imageList: List<String> = emptyList(),
        val generateQrcodeFlag: String = "", val userTicketInfoDtoList: List<UserTicketsResponse> = emptyList()
    )
}

/** lastSendStatus "1" to confirm, "4" on the way, "5" delivered. */
data class LogisticsInfo(val lastSendStatus: String = "", val sendNumber: String = "")

/**
 * adCode and stationId may be null, and positionType is the only Int field.
 */
data class BusPositionReq(
    val adCode: String?, val directionType: String, val nextStationId: String, val plate: String, val positionType: Int,
    val stationId: String?
)

/** status "1" the bus is on its way. */
data class BusPositionInfo(val status: String = "", val plate: String = "", val lat: String = "", val lng: String = "")

/** shiftStatus "1" unscheduled, "2" waiting, "3" running, "4" done, "5" cancelled. */
data class TicketShiftTaskInfo(
    val busPlateNumber: String = "", val driverName: String = "", val shiftDate: String = "", val dispatchTime: String = "",
    val shiftStatus: String = ""
)
