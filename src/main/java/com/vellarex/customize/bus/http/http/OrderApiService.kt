/*
 * Declares the order endpoints, mostly under api/order plus one dictionary lookup, each a POST
 * answered with a ResultBean, with suspend and Observable methods mixed. Many calls share
 * OrderCouponReq as their body, while ticket calls use TicketInfoRequest or TicketRefundRequest.
 * Two pairs of methods post to a single path with different result styles or bodies. The proxy is
 * created lazily from getRetrofit() and returned by getOrderApiService().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.ibd.base.domain.request.FixedLineBusTimePredictRequest
import com.vellarex.ibd.base.domain.request.OrderCouponReq
import com.vellarex.ibd.base.domain.response.FixedLineBusTimePredict
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** The signed-in user's orders of every kind, their coupons and tickets, and the trip of a ticket. */
interface OrderApiService {
    /**
     * Same path and request as CustomBusApiService.getDictionary2; the data here is typed as a
     * MutableList instead of an ArrayList.
     */
    @POST("api/content/dictionary")
    suspend fun dictionary(@Body request: DataDictionaryRequest): ResultBean<MutableList<DictionaryInfo>>

    @POST("api/order/info")
    suspend fun orderInfo(@Body request: OrderCouponReq): ResultBean<OrderInfoResponse>

    @POST("api/order/coupons")
    suspend fun orderCoupons(@Body request: OrderCouponReq): ResultBean<List<OrderCouponResponse>>

    @POST("api/order/useCoupon")
    suspend fun useCoupon(@Body request: UseCouponRequest): ResultBean<OrderCouponResponse>

    @POST("api/order/couponRecord")
    suspend fun couponRecord(@Body request: OrderCouponReq): ResultBean<OrderCouponResponse>

    @POST("api/order/reviewStatus")
    suspend fun reviewStatus(@Body request: OrderCouponReq): ResultBean<ReviewStatusResponse>

    /**
     * As with cancel, refund, smsRefund and smsPhone, the data is typed Any, so no typed payload
     * comes back.
     */
    @POST("api/order/zeroPay")
    suspend fun zeroPay(@Body request: OrderCouponReq): ResultBean<Any>

    @POST("api/order/charterInfo")
    suspend fun charterInfo(@Body request: OrderCouponReq): ResultBean<CharterCarOrderDetails>

    /**
     * The body is a string map, so its keys must match the field names the endpoint reads.
     */
    @POST("api/order/charterBuses")
    suspend fun charterBuses(@Body request: Map<String, String>): ResultBean<List<CharterBusInfo>>

    @POST("api/order/cancel")
    suspend fun cancel(@Body request: OrderCouponReq): ResultBean<Any>

    @POST("api/order/rentalInfo")
    suspend fun rentalInfo(@Body request: OrderCouponReq): ResultBean<RentalOrderDetails>

    /**
     * Posts to the same path as cancel with the same body, but returns an Observable whose data is
     * a String instead of a suspend ResultBean of Any.
     */
    @POST("api/order/cancel")
    fun cancelDelivery(@Body request: OrderCouponReq): Observable<ResultBean<String>>

    @POST("api/order/nfcReviewInfo")
    suspend fun nfcReviewInfo(@Body request: OrderCouponReq): ResultBean<NfcReviewOrderDetailResponse>

    @POST("api/order/nfcInfo")
    suspend fun nfcInfo(@Body request: NfcOrderUuidRequest): ResultBean<NfcOrderDetail>

    @POST("api/order/refund")
    suspend fun refund(@Body request: OrderCouponReq): ResultBean<Any>

    @POST("api/order/nfcCheckStatus")
    fun nfcCheckStatus(@Body request: NfcOrderUuidRequest): Observable<ResultBean<String>>

    @POST("api/order/smsInfo")
    suspend fun smsInfo(@Body request: OrderCouponReq): ResultBean<SMSSubscriptionOrder>

    /**
     * Posts to the same path as refund, but with a SubscribeRefundRequest body instead of an
     * OrderCouponReq.
     */
    @POST("api/order/refund")
    suspend fun smsRefund(@Body request: SubscribeRefundRequest): ResultBean<Any>

    @POST("api/order/smsPhone")
    suspend fun smsPhone(@Body request: SubscribeUpdatePhoneRequest): ResultBean<Any>

    @POST("api/order/goodsInfo")
    suspend fun goodsInfo(@Body request: OrderCouponReq): ResultBean<MerchandiseOrderDetails>

    @POST("api/order/logistics")
    suspend fun logistics(@Body request: OrderCouponReq): ResultBean<LogisticsInfo>

    @POST("api/order/tickets")
    suspend fun tickets(@Body request: OrderCouponReq): ResultBean<List<UserTicketsResponse>>

    /**
     * ticketInfo, ticketStatus and shiftTask all take a TicketInfoRequest, so one request object
     * can serve each of them.
     */
    @POST("api/order/ticketInfo")
    fun ticketInfo(@Body request: TicketInfoRequest): Observable<ResultBean<UserTicketsResponse>>

    @POST("api/order/qrCode")
    fun qrCode(@Body request: QRCodeRequest): Observable<ResultBean<String>>

    /**
     * Takes a RefreshRidingQRCOdeRequest rather than the QRCodeRequest of qrCode, and both return
     * their data as a String.
     */
    @POST("api/order/refreshQrCode")
    fun refreshQrCode(@Body request: RefreshRidingQRCOdeRequest): Observable<ResultBean<String>>

    @POST("api/order/ticketStatus")
    fun ticketStatus(@Body request: TicketInfoRequest): Observable<ResultBean<TicketCheckEventResponse>>

    @POST("api/order/refundInfo")
    fun refundInfo(@Body request: TicketRefundRequest): Observable<ResultBean<TicketRefundInfo>>

    /**
     * Shares TicketRefundRequest with refundInfo, so the same request object can serve both calls.
     */
    @POST("api/order/refundTickets")
    fun refundTickets(@Body request: TicketRefundRequest): Observable<ResultBean<String>>

    /**
     * Same LineDirectionRequest body as CustomBusApiService.lineStations and
     * DynamicBusService.directionStations, sent to this service's own path.
     */
    @POST("api/order/lineStations")
    suspend fun lineStations(@Body request: LineDirectionRequest): ResultBean<List<Station>>

    @POST("api/order/busPosition")
    suspend fun busPosition(@Body request: BusPositionReq): ResultBean<BusPositionInfo>

    @POST("api/order/busTimePredict")
    suspend fun busTimePredict(@Body request: FixedLineBusTimePredictRequest): ResultBean<FixedLineBusTimePredict>

    @POST("api/order/shiftTask")
    suspend fun shiftTask(@Body request: TicketInfoRequest): ResultBean<TicketShiftTaskInfo>
}

/**
 * Built once on first access, and create() infers the interface from the property type.
 */
private val orderApi: OrderApiService by lazy { getRetrofit().create() }

fun getOrderApiService(): OrderApiService = orderApi
