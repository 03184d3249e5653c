/*
 * Declares the Retrofit endpoints under api/realbus, every one a POST answered with a ResultBean.
 * keyWordLibrary, recentBus, getBusPosition, stationRemarks and reportMenuClick are suspend
 * functions, and the rest return Observables that send on subscription. arrivals and recentBus
 * wrap their typed request items in the generic ListRequest. The proxy is built lazily from
 * getRetrofit() and returned by getRealTimeBusService().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.BusPositionBean
import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.customize.bus.http.bean.LineBasicInfo
import com.vellarex.customize.bus.http.bean.LineBasicInfoReq
import com.vellarex.customize.bus.http.bean.LineDetailsInfoBean
import com.vellarex.customize.bus.http.bean.LineInfoBasic
import com.vellarex.customize.bus.http.bean.LineStation
import com.vellarex.customize.bus.http.bean.LineStationBusPositionBean
import com.vellarex.customize.bus.http.bean.LineStationBusPositionReq
import com.vellarex.customize.bus.http.bean.LineStationRemark
import com.vellarex.customize.bus.http.bean.LineTraffic
import com.vellarex.customize.bus.http.bean.ListRequest
import com.vellarex.customize.bus.http.bean.LocationReq
import com.vellarex.customize.bus.http.bean.PlaceSearchRequest
import com.vellarex.customize.bus.http.bean.RecentBusByLineRequest
import com.vellarex.customize.bus.http.bean.ReportMenuClickRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.SearchAllResult
import com.vellarex.customize.bus.http.bean.SearchAllSeq
import com.vellarex.customize.bus.http.bean.SearchLineReq
import com.vellarex.customize.bus.http.bean.SearchLineTypeRequest
import com.vellarex.customize.bus.http.bean.SearchLineTypeResponse
import com.vellarex.customize.bus.http.bean.StationLine
import com.vellarex.customize.bus.http.bean.StationLineInfo
import com.vellarex.customize.bus.http.bean.StationMap
import com.vellarex.ibd.base.domain.request.LineStationRemarksReq
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.smart.model.custom.bus.dao.SearchKeyWordLibrary
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** Real-time bus: search, stations, lines, bus positions and arrivals, places. */
interface RealTimeBusService {
    /**
     * Sends an empty body, and the reply items use the SearchKeyWordLibrary type from the dao
     * package.
     */
    @POST("api/realbus/keyWordLibrary")
    suspend fun keyWordLibrary(): ResultBean<List<SearchKeyWordLibrary>>

    @POST("api/realbus/searchAll")
    fun searchAll(@Body bean: SearchAllSeq): Observable<ResultBean<List<SearchAllResult>>>

    @POST("api/realbus/searchLine")
    fun searchLine(@Body bean: SearchLineReq): Observable<ResultBean<LineStation>>

    @POST("api/realbus/searchPlace")
    fun searchPlace(@Body bean: PlaceSearchRequest): Observable<ResultBean<List<PoiInfo>>>

    @POST("api/realbus/nearbyStations")
    fun nearbyStations(@Body bean: LocationReq): Observable<ResultBean<List<StationMap>>>

    /**
     * Takes the same LocationReq as nearbyStations, but the data is a MutableList of StationLine
     * rather than a List of StationMap.
     */
    @POST("api/realbus/nearbyPage")
    fun nearbyPage(@Body bean: LocationReq): Observable<ResultBean<MutableList<StationLine>>>

    @POST("api/realbus/stationLines")
    fun stationLines(@Body bean: StationMap): Observable<ResultBean<List<StationLineInfo>>>

    /**
     * Same StationMap body and StationLineInfo reply as stationLines; only the path differs.
     */
    @POST("api/realbus/stationNameLines")
    fun stationNameLines(@Body bean: StationMap): Observable<ResultBean<List<StationLineInfo>>>

    @POST("api/realbus/arrivals")
    fun arrivals(@Body bean: ListRequest<LineStationBusPositionReq>): Observable<ResultBean<List<LineStationBusPositionBean>>>

    /**
     * Unlike arrivals, which takes LineStationBusPositionReq items and returns an Observable, this
     * suspend call takes RecentBusByLineRequest items yet returns the same
     * LineStationBusPositionBean list.
     */
    @POST("api/realbus/recentBus")
    suspend fun recentBus(@Body bean: ListRequest<RecentBusByLineRequest>): ResultBean<List<LineStationBusPositionBean>>

    @POST("api/realbus/lineInfoBasic")
    fun lineInfoBasic(@Body bean: LineInfoBasic): Observable<ResultBean<LineBasicInfo>>

    @POST("api/realbus/lineType")
    fun lineType(@Body bean: SearchLineTypeRequest): Observable<ResultBean<SearchLineTypeResponse>>

    /**
     * Takes the same LineBasicInfoReq as lineDetails, lineTraffic and getBusPosition, but its data
     * is only a String.
     */
    @POST("api/realbus/lineDetailsMd5")
    fun lineDetailsMd5(@Body bean: LineBasicInfoReq): Observable<ResultBean<String>>

    @POST("api/realbus/lineDetails")
    fun lineDetails(@Body bean: LineBasicInfoReq): Observable<ResultBean<LineDetailsInfoBean>>

    @POST("api/realbus/lineTraffic")
    fun lineTraffic(@Body bean: LineBasicInfoReq): Observable<ResultBean<List<LineTraffic>>>

    /**
     * The only suspend call among those taking LineBasicInfoReq, so it must run inside a coroutine
     * while its siblings are subscribed to.
     */
    @POST("api/realbus/busPosition")
    suspend fun getBusPosition(@Body bean: LineBasicInfoReq): ResultBean<List<BusPositionBean>>

    @POST("api/realbus/stationRemarks")
    suspend fun stationRemarks(@Body bean: LineStationRemarksReq): ResultBean<List<LineStationRemark>>

    /**
     * Takes the same InformationMenuRequest as ContentApiService.description, but at its own path
     * and with InformationMenuResponse items.
     */
    @POST("api/realbus/informationMenu")
    fun informationMenu(@Body bean: InformationMenuRequest): Observable<ResultBean<ArrayList<InformationMenuResponse>>>

    /**
     * The data is typed Any, so no typed payload comes back from reporting a click.
     */
    @POST("api/realbus/reportMenuClick")
    suspend fun reportMenuClick(@Body bean: ReportMenuClickRequest): ResultBean<Any>
}

/**
 * The lazy delegate, synchronized by default, creates the proxy once even if it is first used from
 * several threads.
 */
private val realTimeBusApi: RealTimeBusService by lazy { getRetrofit().create() }

fun getRealTimeBusService(): RealTimeBusService = realTimeBusApi
