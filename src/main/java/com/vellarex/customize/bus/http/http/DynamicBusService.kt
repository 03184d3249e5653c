/*
 * Declares the Retrofit endpoints under api/dynamic, each a POST. dispatchAreas, tickets and order
 * return Observables, and the rest are suspend functions. Every method except calculateType gets
 * the ResultBean as its result, while calculateType gets a Retrofit Response so the caller also
 * sees the HTTP status. CalculateType and its Option, defined here, give every parameter a
 * default, so Kotlin also generates a no-argument constructor for each. The proxy is made lazily
 * from getRetrofit() and returned by getDynamicBusService().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.ibd.base.domain.request.DynamicConnectionAreaStationRequest
import com.vellarex.ibd.base.domain.request.HotStationRequest
import com.vellarex.ibd.base.domain.request.LinesByPublishTabNameReq
import com.vellarex.ibd.base.domain.request.NearDynamicLineRequest
import com.vellarex.ibd.base.domain.response.FlexibilityCalculatePrice
import com.vellarex.ibd.base.domain.response.HotStation
import com.vellarex.ibd.base.domain.response.LinesByPublishTabNameResp
import com.vellarex.ibd.base.domain.response.ShiftOrderStatusResponse
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.MapBusPosition
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** The dynamic (on-demand) lines (api/dynamic/...): lines, areas, stations, shifts, seats, prices, orders, trips. */
interface DynamicBusService {
    /**
     * lineIds, lineByQrcode, areaGroups and task all send a string map as the body, so its keys
     * must match the field names each endpoint reads.
     */
    @POST("api/dynamic/lineIds")
    suspend fun lineIds(@Body body: Map<String, String>): ResultBean<List<String>>

    @POST("api/dynamic/lineInfo")
    suspend fun lineInfo(@Body body: NearDynamicLineRequest): ResultBean<NearDynamicLineResponse>

    @POST("api/dynamic/lineByQrcode")
    suspend fun lineByQrcode(@Body body: Map<String, String>): ResultBean<DynamicCarLinesResponse>

    @POST("api/dynamic/lines")
    suspend fun lines(@Body body: LineUuidRequest): ResultBean<List<DynamicCarLinesResponse>>

    @POST("api/dynamic/operationArea")
    suspend fun operationArea(@Body body: LinesByPublishTabNameReq): ResultBean<List<LinesByPublishTabNameResp>>

    @POST("api/dynamic/areaGroups")
    suspend fun areaGroups(@Body body: Map<String, String>): ResultBean<List<PageTagInfo>>

    @POST("api/dynamic/dispatchAreas")
    fun dispatchAreas(@Body body: LineUuidRequest): Observable<ResultBean<List<DispatchArea>>>

    /**
     * stations takes a connection-area request and directionStations a LineDirectionRequest, yet
     * both return Station lists.
     */
    @POST("api/dynamic/stations")
    suspend fun stations(@Body body: DynamicConnectionAreaStationRequest): ResultBean<List<Station>>

    @POST("api/dynamic/directionStations")
    suspend fun directionStations(@Body body: LineDirectionRequest): ResultBean<List<Station>>

    @POST("api/dynamic/hotStations")
    suspend fun hotStations(@Body body: HotStationRequest): ResultBean<List<HotStation>>

    /**
     * Takes the same HotStationRequest as hotStations but returns Station items instead of
     * HotStation; collectStations does the same on its own path.
     */
    @POST("api/dynamic/hotStationList")
    suspend fun hotStationList(@Body body: HotStationRequest): ResultBean<List<Station>>

    @POST("api/dynamic/collectStations")
    suspend fun collectStations(@Body body: HotStationRequest): ResultBean<List<Station>>

    /**
     * Posts to the same path as CustomBusApiService.shiftsList with the same request and reply
     * types, but as a suspend function rather than an Observable.
     */
    @POST("api/dynamic/shifts")
    suspend fun shifts(@Body body: ShiftsListRequest): ResultBean<List<ShiftsListResponse>>

    @POST("api/dynamic/tickets")
    fun tickets(@Body body: FlowScheduleLineTicketRequest): Observable<ResultBean<ArrayList<ShiftTicketInfo>>>

    @POST("api/dynamic/price")
    suspend fun price(@Body body: FlexibilityCalculatePriceRequest): ResultBean<FlexibilityCalculatePrice>

    @POST("api/dynamic/seats")
    suspend fun seats(@Body body: ConnectionAreaOrderCanBuyRequest): ResultBean<ConnectionAreaOrderCanBuy>

    @POST("api/dynamic/order")
    fun order(@Body body: OrderBuyRequest): Observable<ResultBean<OrderByResponse>>

    @POST("api/dynamic/journey")
    suspend fun journey(@Body body: LineUuidRequest): ResultBean<List<OrderInfoResp>>

    /**
     * The list is nullable inside ResultBean, so a successful reply may hold no list at all.
     */
    @POST("api/dynamic/busPosition")
    suspend fun busPosition(@Body body: LineUuidRequest): ResultBean<List<MapBusPosition>?>

    @POST("api/dynamic/task")
    suspend fun task(@Body body: Map<String, String>): ResultBean<TaskSetting>

    /**
     * orderDetails and the driverStatus call below reuse the paths and the OrderInfoRequest body
     * of their counterparts in CustomBusApiService.
     */
    @POST("api/dynamic/orderDetails")
    suspend fun orderDetails(@Body body: OrderInfoRequest): ResultBean<DynamicOrderDetails>

    @POST("api/dynamic/driverStatus")
    suspend fun driverStatus(@Body body: OrderInfoRequest): ResultBean<ShiftOrderStatusResponse>

    @POST("api/dynamic/track")
    suspend fun track(@Body body: OrderInfoRequest): ResultBean<String>

    @POST("api/dynamic/refundRule")
    suspend fun refundRule(@Body body: OrderInfoRequest): ResultBean<DynamicRefundRule>

    /**
     * The data is typed Any?, so no typed payload comes back and the caller can read only the
     * ResultBean itself.
     */
    @POST("api/dynamic/cancel")
    suspend fun cancel(@Body body: OrderInfoRequest): ResultBean<Any?>

    /**
     * Because the result is a Response, Retrofit does not throw on an HTTP error status here: the
     * caller must check isSuccessful, and body() can be null.
     */
    @POST("api/dynamic/calculateType")
    suspend fun calculateType(): Response<ResultBean<CalculateType>>
}

/** The ride kinds the area offers: type 1 instant pooling, 2 pooling on a shift. */
data class CalculateType(val options: List<Option> = emptyList()) {
    data class Option(val type: Int = 0)
}

private val dynamicBusApi: DynamicBusService by lazy { getRetrofit().create() }

fun getDynamicBusService(): DynamicBusService = dynamicBusApi
