/*
 * Retrofit interface for the e-card endpoints, every one a POST. It covers card info, ride codes,
 * opening and logout, recharge pre-orders, the data dictionary, account details, the universal
 * code and the face-payment account. Methods that return ResultBean directly are suspend
 * functions, to be run from a coroutine such as safeRequest. The others return RxJava Observables,
 * which suit NetExecute. The service is built once, lazily, from getRetrofit().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.AccDetailQueryRequest
import com.vellarex.customize.bus.http.bean.AccDetailQueryResponse
import com.vellarex.customize.bus.http.bean.BusCardInfoResponse
import com.vellarex.customize.bus.http.bean.CardLogoutRequest
import com.vellarex.customize.bus.http.bean.ChargePreOrderRequest
import com.vellarex.customize.bus.http.bean.ChargePreOrderResponse
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.FaceBusData
import com.vellarex.customize.bus.http.bean.FaceBusDataRequest
import com.vellarex.customize.bus.http.bean.FaceDisputeRequest
import com.vellarex.customize.bus.http.bean.FaceFrozenRequest
import com.vellarex.customize.bus.http.bean.OpenCard
import com.vellarex.customize.bus.http.bean.OpenFaceRequest
import com.vellarex.customize.bus.http.bean.QrCodeInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UniversalCodeInfo
import com.vellarex.customize.bus.http.bean.UniversalCodeRequest
import com.vellarex.customize.bus.http.bean.UploadFaceRequest
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** The signed-in user's Xi'an e-card: card, ride codes, recharge orders and the face account. */
interface BusCardService {
    /**
     * This is a suspend call with no body, so call it from a coroutine rather than through an
     * Observable.
     */
    @POST("api/card/info")
    suspend fun xiAnbusIcCardInfo(): ResultBean<BusCardInfoResponse>

    /**
     * Answers the card together with its ride codes, each code with its own validity window.
     */
    @POST("api/card/qrCode")
    fun qrCode(): Observable<ResultBean<QrCodeInfoResponse>>

    @POST("api/card/open")
    fun openCard(): Observable<ResultBean<OpenCard>>

    @POST("api/card/chargePreOrder")
    fun chargePreOrder(@Body request: ChargePreOrderRequest): Observable<ResultBean<ChargePreOrderResponse>>

    /**
     * Served under the content path, yet built on this card service's Retrofit instance; the data
     * is a mutable ArrayList.
     */
    @POST("api/content/dictionary")
    fun dictionary(@Body request: DataDictionaryRequest): Observable<ResultBean<ArrayList<DictionaryInfo>>>

    @POST("api/card/faceRegister")
    fun faceAccountRegister(): Observable<ResultBean<String>>

    @POST("api/card/faceFrozen")
    fun faceAccountFrozen(@Body request: FaceFrozenRequest): Observable<ResultBean<String>>

    /**
     * The data is a list, so an empty list still comes with code 0 and must be told apart from a
     * refusal by its code.
     */
    @POST("api/card/faceBusData")
    fun faceBusData(@Body request: FaceBusDataRequest): Observable<ResultBean<List<FaceBusData>>>

    @POST("api/card/faceDispute")
    fun faceMarkDispute(@Body request: FaceDisputeRequest): Observable<ResultBean<String>>

    @POST("api/card/uploadFace")
    fun uploadFace(@Body request: UploadFaceRequest): Observable<ResultBean<String>>

    @POST("api/card/openFace")
    fun openFace(@Body request: OpenFaceRequest): Observable<ResultBean<String>>

    /**
     * The data is a bare string, so callers go by the code rather than by the data.
     */
    @POST("api/card/logout")
    suspend fun cardLogout(@Body request: CardLogoutRequest): ResultBean<String>

    @POST("api/card/accDetail")
    suspend fun accDetailQuery(@Body request: AccDetailQueryRequest): ResultBean<AccDetailQueryResponse>

    @POST("api/card/universalCode")
    fun universalCodeInfo(@Body request: UniversalCodeRequest): Observable<ResultBean<UniversalCodeInfo>>
}

/**
 * by lazy builds the proxy on first use, thread-safely, and reuses it afterwards; getRetrofit() is
 * not called before then.
 */
private val busCardApi: BusCardService by lazy { getRetrofit().create() }

fun getBusCardService(): BusCardService = busCardApi
