/*
 * Declares Retrofit endpoints mostly under api/custom, plus one dictionary lookup, the order list
 * and four api/dynamic calls, and every one is a POST whose reply is wrapped in ResultBean. Fixed
 * paths resolve against the base URL of the shared Retrofit, except calculatePrice, which receives
 * its address on each call. Observable and suspend methods are mixed, so each caller has to use
 * the matching style. The proxy is created lazily from getRetrofit() and returned by
 * getCustomBusApiService().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.GoodsStockOrderRequest
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.*
import com.vellarex.ibd.base.domain.request.ShiftLineSellFirstDateReq
import io.reactivex.Observable
import retrofit2.http.Url
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** The customized-bus area (api/custom/...): mall orders, commuter lines, tickets, goods, bookings, recruits. */
interface CustomBusApiService {
    /**
     * The reply is the same OrderByResponse that noShiftOrder, changelessOrder and commodityOrder
     * return.
     */
    @POST("api/custom/goodsStockOrder")
    suspend fun oderGoodsStock(@Body request: GoodsStockOrderRequest): ResultBean<OrderByResponse>

    // card2: dictionaries
    @POST("api/content/dictionary")
    suspend fun getDictionary2(@Body request: DataDictionaryRequest): ResultBean<ArrayList<DictionaryInfo>>

    // custom: customized commuter bus (backend CustomBusApi)
    @POST("api/custom/pageList")
    fun pageList(): Observable<ResultBean<List<PageCardInfo>>>

    @POST("api/custom/pageLineList")
    fun pageLineList(@Body bean: PageLineRequest): Observable<ResultBean<List<PageTagInfo>>>

    /**
     * Both the list and its entries are nullable, so a successful reply can still carry no list or
     * null strings.
     */
    @POST("api/custom/lineSearch")
    fun lineSearch(@Body bean: LineSearchRequest): Observable<ResultBean<List<String?>?>>

    @POST("api/custom/lineInfoList")
    suspend fun lineInfoList(@Body bean: LineUuidsRequest): ResultBean<List<DynamicCarLinesResponse>>

    @POST("api/custom/lineStations")
    suspend fun lineStations(@Body bean: LineDirectionRequest): ResultBean<List<Station>>

    /**
     * Takes the same LineDirectionRequest as lineStations but returns PointLatLng items instead of
     * Station items.
     */
    @POST("api/custom/lineTrace")
    fun lineTrace(@Body bean: LineDirectionRequest): Observable<ResultBean<ArrayList<PointLatLng>>>

    /**
     * Shares the ScanRequestTicket body with scanTicket; this call yields line data and scanTicket
     * a ScanTikesResponse.
     */
    @POST("api/custom/lineByPlate")
    fun lineByPlate(@Body bean: ScanRequestTicket): Observable<ResultBean<DynamicCarLinesResponse>>

    @POST("api/custom/sellFirstDate")
    suspend fun sellFirstDate(@Body bean: ShiftLineSellFirstDateReq): ResultBean<String>

    @POST("api/custom/linePrice")
    fun linePrice(@Body bean: LinePriceInfoRequest): Observable<ResultBean<ArrayList<LinePriceInfoResponse>>>

    @POST("api/custom/noShiftOrder")
    fun noShiftOrder(@Body bean: NoShiftOrderRequest): Observable<ResultBean<OrderByResponse>>

    /**
     * dayTickets, periodTickets and shiftTickets all return ShiftTicketInfo lists and differ only
     * in path and request type.
     */
    @POST("api/custom/dayTickets")
    fun dayTickets(@Body bean: ShiftTicketFromDayRequest): Observable<ResultBean<ArrayList<ShiftTicketInfo>>>

    @POST("api/custom/periodTickets")
    fun periodTickets(@Body bean: FlowScheduleLineTicketRequest): Observable<ResultBean<ArrayList<ShiftTicketInfo>>>

    @POST("api/custom/shifts")
    fun shifts(@Body bean: ShiftsRequest): Observable<ResultBean<List<ShiftsTime>>>

    @POST("api/custom/shiftTickets")
    fun shiftTickets(@Body bean: ShiftSectionTicketRequest): Observable<ResultBean<ArrayList<ShiftTicketInfo>>>

    @POST
    suspend fun calculatePrice(@Url url: String, @Body bean: Any): ResultBean<CalculatePriceResponse>

    @POST("api/custom/changelessOrder")
    fun changelessOrder(@Body bean: ChangelessOrderByRequest): Observable<ResultBean<OrderByResponse>>

    @POST("api/custom/scanTicket")
    fun scanTicket(@Body bean: ScanRequestTicket): Observable<ResultBean<ScanTikesResponse>>

    @POST("api/custom/commodityList")
    fun commodityList(@Body bean: CommodityListRequest): Observable<ResultBean<List<ProduceInfoResponse>>>

    @POST("api/custom/productDates")
    fun productDates(@Body bean: ProductTicketDateRequest): Observable<ResultBean<List<ProductTicketDate>>>

    @POST("api/custom/commodityOrder")
    fun commodityOrder(@Body bean: CommodityOrderRequest): Observable<ResultBean<OrderByResponse>>

    /**
     * bookingForm, bookingPlans, bookingList and bookingCancel send a string map as the body, so
     * its keys must match the endpoint's field names; only bookingSubmit uses a typed request.
     */
    @POST("api/custom/bookingForm")
    fun bookingForm(@Body bean: Map<String, String>): Observable<ResultBean<List<BookingInputNodeInfo>>>

    @POST("api/custom/bookingPlans")
    fun bookingPlans(@Body bean: Map<String, String>): Observable<ResultBean<List<AppointmentPlanDate>>>

    @POST("api/custom/bookingSubmit")
    fun bookingSubmit(@Body bean: BookingInputSubmitData): Observable<ResultBean<String>>

    @POST("api/custom/bookingList")
    fun bookingList(@Body bean: Map<String, String>): Observable<ResultBean<ArrayList<BookingListBean>>>

    @POST("api/custom/bookingCancel")
    fun bookingCancel(@Body bean: Map<String, String>): Observable<ResultBean<String>>

    @POST("api/custom/recruitDetect")
    fun recruitDetect(@Body bean: DetectionRecruitRequest): Observable<ResultBean<OriginateRecruits>>

    @POST("api/custom/recruitLaunch")
    fun recruitLaunch(@Body bean: LaunchRecruitRequest): Observable<ResultBean<String>>

    @POST("api/custom/recruitApply")
    fun recruitApply(@Body bean: ApplyLaunchQRequest): Observable<ResultBean<String>>

    /**
     * Sends an empty body and yields the same OriginateRecruits type as recruitDetect.
     */
    @POST("api/custom/myRecruits")
    fun myRecruits(): Observable<ResultBean<OriginateRecruits>>

    /**
     * Returns one nested OriginateRecruits.Recruit rather than a whole OriginateRecruits.
     */
    @POST("api/custom/recruitJoin")
    fun recruitJoin(@Body bean: RecruitInfoRequest): Observable<ResultBean<OriginateRecruits.Recruit>>

    // order (helper "order"): the signed-in user's orders, one page (backend OrderApi)
    @POST("api/order/list")
    suspend fun orderList(@Body bean: OrderListRequest): ResultBean<List<OrderInfoResp>>

    // dyn: dynamic lines (backend DynamicApi)
    @POST("api/dynamic/shifts")
    fun shiftsList(@Body bean: ShiftsListRequest): Observable<ResultBean<List<ShiftsListResponse>>>

    /**
     * This call and getUserDynamicOrderDetails post the same OrderInfoRequest to the paths that
     * DynamicBusService.driverStatus and orderDetails use. The response type is written fully
     * qualified because it is not imported here.
     */
    @POST("api/dynamic/driverStatus")
    suspend fun getShiftOrderStatus(@Body bean: OrderInfoRequest): ResultBean<com.vellarex.ibd.base.domain.response.ShiftOrderStatusResponse>

    @POST("api/dynamic/orderDetails")
    suspend fun getUserDynamicOrderDetails(@Body bean: OrderInfoRequest): ResultBean<DynamicOrderDetails>

    /**
     * Posts to areasOfLines, a different path from the one DynamicBusService.operationArea uses.
     */
    @POST("api/dynamic/areasOfLines")
    suspend fun getOperationArea(@Body bean: OperationAreaRequest): ResultBean<List<OperationArea>>
}

/**
 * create() takes the interface from the declared type, and the lazy delegate, synchronized by
 * default, builds it once.
 */
private val customBusApi: CustomBusApiService by lazy { getRetrofit().create() }

fun getCustomBusApiService(): CustomBusApiService = customBusApi
