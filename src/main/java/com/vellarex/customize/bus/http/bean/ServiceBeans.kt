package com.vellarex.customize.bus.http.bean

/** A bus coupon that points buy; [ticketType] is the kind of ticket it is good for, [point] its price in points. */
data class BusIcCardSaleCoupon(
    val cardCouponUuid: String, val couponName: String, val couponDesc: String, val ticketType: String, val point: String
)

data class BusIcCardSaleCouponRequest(val ticketTypes: List<String>)

data class IntegralForCouponRequest(val cardCouponUuid: String)

/** One line of the points bill. */
data class IntegralRecord(val date: String, val points: Int, val reason: String)

/** userType "1": the user lost it, "2": the user found it. */
data class SubLostRequest(
    val userName: String, val userTel: String, val describe: String, val enclosure: String,
    val photos: List<String>, val lostAddr: String, val lostTime: String, val userType: String
)

data class LostListRequest(val userType: String)

/** A published lost-and-found notice (photos: paths on the backend). */
data class LostThing(
    val userName: String, val userTel: String, val describe: String, val lostAddr: String, val lostTime: String,
    val photos: List<String>, val createTime: String
)

data class InvoiceCompanyInfo(
    val companyAddress: String, val companyBank: String, val companyBankCardNum: String, val companyName: String,
    val companyTel: String, val companyUuid: String, val taxNum: String
)

/** A paid bus order that can still be invoiced; invoicePrice in fen. */
data class InvoiceList(val invoicePrice: String, val orderDetailUuid: String?, val orderTypeDisplay: String, val createTime: String)

data class InvoiceTicket(val ticketId: String, val costType: String)

data class HotPointRequest(val type: String)

data class HotPointResponse(val pointName: String, val pointAddress: String, val mobile: String?, val lat: String, val lng: String)

data class OrderByResponse(val orderId: String, val realCost: String)

/** A product of the mall; prices in fen. */
data class ProduceInfoResponse(
    val productUuid: String, val productName: String, val title: String, val imageList: List<String>,
    val mailFlag: String, val saleType: String, val productType: String, val userType: String,
    val isNeedRealName: String, val allowSingleMaxNum: String, val allowSearchMaxDays: String,
    val ticketAgreement: String?, val standardList: List<Standard>
) {
    data class Standard(val standardUuid: String, val standardName: String, val standardPrice: String)
}

/** A cart line, kept in preferences ("shopping_cart_data"); totalPrice in fen. */
data class ShoppingCartData(
    val product: ProduceInfoResponse, val quantityOfCommodity: String, val standard: Standard, val totalPrice: String
) {
    data class Standard(val standardName: String, val standardPrice: String, val standardUuid: String)
}

/** An order for mall products; the consignee fields are empty when nothing is mailed; totalPrice in fen. */
data class GoodsStockOrderRequest(
    val consignee: String, val consigneePhone: String, val consigneeAddress: String, val totalPrice: String,
    val productList: List<Product>
) {
    data class Product(val productUuid: String, val standardList: List<Standard>)

    data class Standard(val quantity: String, val standardUuid: String, val standardPrice: String)
}

/** The answer to an evaluation. */
data class EvaluationReply(val createTime: String, val feedbackContent: String)
