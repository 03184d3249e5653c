/*
 * Thin suspend wrappers around the order API service, which must run inside a coroutine. Most
 * build an OrderCouponReq from the order uuid and return the raw service result for the caller to
 * check. A few wrap the call in safeRequest and react themselves: they post a PayResult event,
 * show a toast, or show a dialog on the fragment that was passed in.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import com.vellarex.customize.bus.http.bean.NfcOrderUuidRequest
import com.vellarex.customize.bus.http.bean.SubscribeRefundRequest
import com.vellarex.customize.bus.http.bean.SubscribeUpdatePhoneRequest
import com.vellarex.customize.bus.http.bean.UseCouponRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getOrderApiService
import com.vellarex.ibd.base.domain.request.OrderCouponReq
import com.vellarex.ibd.base.model.event.PayResult
import org.greenrobot.eventbus.EventBus

/** The backend calls of the order-detail pages (api/order). */
private val api get() = getOrderApiService()

/**
 * A null uuid becomes an empty string, so the request is still sent, for example when
 * requestRefund receives null.
 */
private fun req(orderUuid: String?) = OrderCouponReq(orderUuid ?: "")

suspend fun fetchOrderInfo(orderUuid: String) = api.orderInfo(req(orderUuid))

suspend fun fetchOrderCoupon(orderUuid: String) = api.orderCoupons(req(orderUuid))

suspend fun fetchUseCoupon(couponUserId: String, orderUuid: String) = api.useCoupon(UseCouponRequest(couponUserId, orderUuid))

suspend fun orderCouponResponse(orderUuid: String) = api.couponRecord(req(orderUuid))

suspend fun reviewStatusResponse(request: OrderCouponReq) = api.reviewStatus(request)

/**
 * Builds the coroutine object and calls it at once through its invoke operator.
 */
suspend fun loadCouponRecord(orderUuid: String, fragment: OrderDetailManagerFragment) = OrderCouponRecordCoroutine(orderUuid, fragment)()

suspend fun loadReviewStatus(orderUuid: String, fragment: OrderDetailManagerFragment) = ReviewStatusCoroutine(orderUuid, fragment)()

/** A zero-price order needs no payment: the backend settles it and the page reloads as after paying. */
suspend fun payWithZeroAmount(fragment: OrderDetailManagerFragment, orderId: String) {
    // Only a result code of 0 counts as success here.
    val result = safeRequest { api.zeroPay(req(orderId)) }
    // On success this only posts PayResult(0) on the default EventBus and leaves the fragment
    // alone, so subscribers of that event decide what happens next. On failure the fragment shows
    // the backend message.
    if (result.code == 0) EventBus.getDefault().post(PayResult(0)) else fragment.showLongToast(result.message)
}

suspend fun orderInfo(orderUuid: String) = api.charterInfo(req(orderUuid))

/**
 * Unlike the other calls, this sends a plain map keyed "orderNumber" instead of an OrderCouponReq.
 */
suspend fun carInfo(orderNumber: String) = api.charterBuses(mapOf("orderNumber" to orderNumber))

/** Cancels (revokes) the order. */
suspend fun response(orderUuid: String) = api.cancel(req(orderUuid))

suspend fun requestRentalOrderInfo(orderUuid: String) = api.rentalInfo(req(orderUuid))

suspend fun orderInfoRequest(orderUuid: String) = api.orderInfo(req(orderUuid))

suspend fun requestOrderInfoResponse(orderUuid: String) = api.nfcReviewInfo(req(orderUuid))

/**
 * Receiver for the builder block of orderDetailRequest. The block fills param, and each call gets
 * a fresh NfcOrderUuidRequest.
 */
class NfcOrderDetailScope {
    val param = NfcOrderUuidRequest()
}

/**
 * Creates a new scope, runs the caller's block on it and sends the filled param, so every call
 * starts from an empty request.
 */
suspend fun orderDetailRequest(block: NfcOrderDetailScope.() -> Unit) = api.nfcInfo(NfcOrderDetailScope().apply(block).param)

/** Refunds the order and tells the outcome in the page's dialog, which closes the page on 确定. */
suspend fun requestRefund(orderUuid: String?, fragment: BaoJiNfcReviewOrderFragment) =
    fragment.showAlertDialog(safeRequest { api.refund(req(orderUuid)) }.message, "2")

/**
 * Does the same as requestRefund but for NfcOrderInfoFragment. A null message becomes an empty
 * string before the dialog is shown, and both functions pass the same second argument "2".
 */
suspend fun sendRefundRequest(orderUuid: String, fragment: NfcOrderInfoFragment) =
    fragment.showAlertDialog(safeRequest { api.refund(req(orderUuid)) }.message ?: "", "2")

suspend fun infoResponse(orderUuid: String) = api.smsInfo(req(orderUuid))

suspend fun refundResponse(request: SubscribeRefundRequest) = api.smsRefund(request)

suspend fun updatePhoneResponse(request: SubscribeUpdatePhoneRequest) = api.smsPhone(request)

/**
 * Groups the goods and logistics calls. Callers reach it through the shared ticketRequestService
 * instance.
 */
class TicketRequestService {
    suspend fun requestOrderInfoResponse(orderUuid: String) = api.goodsInfo(req(orderUuid))

    suspend fun requestLogisticsResponse(orderUuid: String) = api.logistics(req(orderUuid))
}

/**
 * The class holds no state, so one instance serves every caller.
 */
val ticketRequestService = TicketRequestService()
