/*
 * Declares the Retrofit endpoints for charters, rentals, deliveries and invoices, and every method
 * is a POST whose reply is wrapped in ResultBean. The suspend methods must be called from a
 * coroutine and return the ResultBean itself. The others return Observables that send nothing
 * until subscribed. One proxy is built on first use from the shared getRetrofit() instance and
 * handed out by getCharterApiService(), so all callers share it and its base URL.
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.CharterOrderRequest
import com.vellarex.customize.bus.http.bean.CharterQuoteRequest
import com.vellarex.customize.bus.http.bean.CharteredBudgetPlace
import com.vellarex.customize.bus.http.bean.CharteredOrder
import com.vellarex.customize.bus.http.bean.DeliveryLine
import com.vellarex.customize.bus.http.bean.InvoiceRequest
import com.vellarex.customize.bus.http.bean.InvoiceTicketInfo
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.PlaceAnOrderPrice
import com.vellarex.customize.bus.http.bean.PriceBudgetRequest
import com.vellarex.customize.bus.http.bean.RentalCarInfoRequest
import com.vellarex.customize.bus.http.bean.RentalCarOrder
import com.vellarex.customize.bus.http.bean.RentalCarType
import com.vellarex.customize.bus.http.bean.RentalPrice
import com.vellarex.customize.bus.http.bean.RentalPriceRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.SubmitDelivery
import com.vellarex.ibd.base.model.util.getFullPath
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** Chartered bus, car rental, parcel delivery and custom-bus invoices (backend CharterApi). */
interface CharterApiService {
    /**
     * The body is a map from field name to integer value, so its keys must match the field names
     * the endpoint reads.
     */
    @POST("api/charter/carTypes")
    fun charterCarTypes(@Body request: Map<String, Int>): Observable<ResultBean<List<RentalCarType>>>

    @POST("api/charter/carOrder")
    fun charterCarOrder(@Body request: PriceBudgetRequest): Observable<ResultBean<OrderByResponse>>

    /**
     * With no parameter, Retrofit sends this POST with an empty body.
     */
    @POST("api/charter/budgetPlace")
    fun budgetPlace(): Observable<ResultBean<List<CharteredBudgetPlace>>>

    @POST("api/charter/quote")
    suspend fun quote(@Body request: CharterQuoteRequest): ResultBean<PlaceAnOrderPrice>

    @POST("api/charter/order")
    fun charterOrder(@Body request: CharterOrderRequest): Observable<ResultBean<CharteredOrder>>

    /**
     * Takes the same CharterOrderRequest as charterOrder; only the path and the String reply
     * differ.
     */
    @POST("api/charter/orderUpdate")
    fun charterOrderUpdate(@Body request: CharterOrderRequest): Observable<ResultBean<String>>

    @POST("api/rental/carTypes")
    fun rentalCarTypes(@Body request: RentalCarInfoRequest): Observable<ResultBean<List<RentalCarType>>>

    @POST("api/rental/price")
    fun rentalPrice(@Body request: RentalPriceRequest): Observable<ResultBean<RentalPrice>>

    @POST("api/rental/order")
    fun rentalOrder(@Body request: RentalCarOrder): Observable<ResultBean<OrderByResponse>>

    @POST("api/delivery/lines")
    suspend fun deliveryLines(): ResultBean<List<DeliveryLine>>

    @POST("api/delivery/times")
    fun deliveryTimes(@Body request: Map<String, String>): Observable<ResultBean<List<String>>>

    @POST("api/delivery/submit")
    fun submitDelivery(@Body request: SubmitDelivery): Observable<ResultBean<OrderByResponse>>

    @POST("api/invoice/tickets")
    suspend fun invoiceTickets(): ResultBean<List<InvoiceTicketInfo>>

    @POST("api/invoice/submit")
    suspend fun submitInvoice(@Body request: InvoiceRequest): ResultBean<String>
}

/**
 * create() infers the interface from the declared type, and the synchronized default of lazy keeps
 * concurrent first calls to one proxy.
 */
private val charterApi: CharterApiService by lazy { getRetrofit().create() }

fun getCharterApiService(): CharterApiService = charterApi

/** The address images of the backend are served from. */
val busCardBaseUrl: String get() = getFullPath("/")
