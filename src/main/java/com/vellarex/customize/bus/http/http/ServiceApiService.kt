/*
 * Declares the user-service endpoints, each a POST answered with a ResultBean, with suspend and
 * Observable methods mixed. The three company calls all send a whole InvoiceCompanyInfo as the
 * body. integralTotal, integralRecords, invoiceOrders and companyList send no body at all. The
 * proxy is built lazily from getRetrofit() and returned by getServiceApiService().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.BusIcCardSaleCoupon
import com.vellarex.customize.bus.http.bean.BusIcCardSaleCouponRequest
import com.vellarex.customize.bus.http.bean.HotPointRequest
import com.vellarex.customize.bus.http.bean.HotPointResponse
import com.vellarex.customize.bus.http.bean.IntegralForCouponRequest
import com.vellarex.customize.bus.http.bean.IntegralRecord
import com.vellarex.customize.bus.http.bean.IntegralResponse
import com.vellarex.customize.bus.http.bean.InvoiceCompanyInfo
import com.vellarex.customize.bus.http.bean.InvoiceList
import com.vellarex.customize.bus.http.bean.LostListRequest
import com.vellarex.customize.bus.http.bean.LostThing
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.SubLostRequest
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** The user services: points and coupons, lost and found, invoice companies and invoiceable orders, service points. */
interface ServiceApiService {
    /**
     * Posts under api/user rather than api/service, to the same path as UserApiService.integral,
     * which is the Observable form.
     */
    @POST("api/user/integral")
    suspend fun integralTotal(): ResultBean<IntegralResponse>

    @POST("api/service/integralRecords")
    suspend fun integralRecords(): ResultBean<List<IntegralRecord>>

    /**
     * saleCoupons lists coupons for a BusIcCardSaleCouponRequest, while exchangeCoupon takes an
     * IntegralForCouponRequest and answers only with a String.
     */
    @POST("api/service/saleCoupons")
    fun saleCoupons(@Body request: BusIcCardSaleCouponRequest): Observable<ResultBean<List<BusIcCardSaleCoupon>>>

    @POST("api/service/exchangeCoupon")
    fun exchangeCoupon(@Body request: IntegralForCouponRequest): Observable<ResultBean<String>>

    @POST("api/service/subLost")
    fun subLost(@Body request: SubLostRequest): Observable<ResultBean<String>>

    /**
     * A suspend function, unlike subLost, so listing lost items and submitting one use different
     * calling styles.
     */
    @POST("api/service/lostList")
    suspend fun lostList(@Body request: LostListRequest): ResultBean<List<LostThing>>

    /**
     * Sends no body, so there is no filter or page to pass in the request.
     */
    @POST("api/service/invoiceOrders")
    fun invoiceOrders(): Observable<ResultBean<List<InvoiceList>>>

    @POST("api/service/companyList")
    fun companyList(): Observable<ResultBean<List<InvoiceCompanyInfo>>>

    @POST("api/service/addCompany")
    fun addCompany(@Body info: InvoiceCompanyInfo): Observable<ResultBean<String>>

    @POST("api/service/modifyCompany")
    fun modifyCompany(@Body info: InvoiceCompanyInfo): Observable<ResultBean<String>>

    @POST("api/service/deleteCompany")
    fun deleteCompany(@Body info: InvoiceCompanyInfo): Observable<ResultBean<String>>

    @POST("api/service/hotPointList")
    fun hotPointList(@Body request: HotPointRequest): Observable<ResultBean<ArrayList<HotPointResponse>>>
}

/**
 * create() infers ServiceApiService from the declared type of the property.
 */
private val serviceApi: ServiceApiService by lazy { getRetrofit().create() }

fun getServiceApiService(): ServiceApiService = serviceApi
