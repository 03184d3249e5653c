/*
 * Declares five POST endpoints answered with ResultBean. payType and walletPay are suspend
 * functions, while aliPay, wxPay and channelPay return Observables that send on subscription. The
 * proxy is built lazily from getRetrofit() and returned by getPayApiService().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.NfcBJPayRequest
import com.vellarex.customize.bus.http.bean.PayRequest
import com.vellarex.customize.bus.http.bean.PayTypeRequest
import com.vellarex.customize.bus.http.bean.PayTypeResponse
import com.vellarex.customize.bus.http.bean.PayUrlResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.WXPayResponse
import com.vellarex.customize.bus.http.bean.WalletPayRequest
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** Paying an order: the channels it allows, and the pay orders for Alipay, WeChat, wallet and BaoJi's channel. */
interface PayApiService {
    @POST("api/pay/payType")
    suspend fun payType(@Body request: PayTypeRequest): ResultBean<PayTypeResponse>

    @POST("api/pay/walletPay")
    suspend fun walletPay(@Body request: WalletPayRequest): ResultBean<String>

    /**
     * aliPay and wxPay take the same PayRequest; the Alipay data is a plain String while the
     * WeChat data is a WXPayResponse.
     */
    @POST("api/pay/aliPay")
    fun aliPay(@Body request: PayRequest): Observable<ResultBean<String>>

    @POST("api/pay/wxPay")
    fun wxPay(@Body request: PayRequest): Observable<ResultBean<WXPayResponse>>

    /**
     * channelPay alone takes an NfcBJPayRequest and answers with a PayUrlResponse.
     */
    @POST("api/pay/channelPay")
    fun channelPay(@Body request: NfcBJPayRequest): Observable<ResultBean<PayUrlResponse>>
}

private val payApi: PayApiService by lazy { getRetrofit().create() }

fun getPayApiService(): PayApiService = payApi
