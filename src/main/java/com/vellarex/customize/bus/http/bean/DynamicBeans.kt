package com.vellarex.customize.bus.http.bean

/** Beans of the dynamic (on-demand) lines (api/dynamic): prices in fen unless named yuan, times HH:mm. */

/** The answer of a dynamic-line request (the backend's {code, message, data}). */
typealias HttpResponse<T> = ResultBean<T>

/** One rider of an order without names: passengerType "1" adult, "2" child. */
data class PassengerInfo(val passengerType: String = "1")

data class LineUuidRequest(val lineUuid: String)

data class OrderInfoRequest(val orderUuid: String)

/** dateRange is the last date (yyyy-MM-dd) of the shifts asked for. */
data class ShiftsListRequest(val ridingMode: String, val lineUuid: String, val queryDate: String, val dateRange: String)

data class ShiftsListResponse(val shiftDate: String = "", var shiftTimeList: List<ShiftsTime> = emptyList())

/** An operating area: dispatchAreaType "1" boarding, "2" alighting, "3" both; lngLat "lng,lat;lng,lat;...". */
data class DispatchArea(
    val dispatchAreaUuid: String = "", val dispatchAreaName: String = "", val dispatchAreaType: String = "", val lngLat: String = ""
)

data class DispatchAreaCheck(val inArea: Boolean, val dispatchAreaUuid: String = "")

/** A line near the user with its operating data. */
data class NearDynamicLineResponse(val lineBasicInfoDto: DynamicCarLinesResponse = DynamicCarLinesResponse())

/** What the station list picker gets: upOrDown 1 boarding / 2 alighting, the line's stations. */
data class DynamicSelectSite(
    val upOrDown: Int = 1, val stations: List<Station> = emptyList(), val upLineOrDown: String = "1", val lineUuid: String = ""
)

data class ConnectionAreaOrderCanBuyRequest(val lineUuid: String, val shiftUuid: String, val upStation: String, val downStation: String)

/** Seats left on the shift; status "0" can buy, "1" boarding / "2" alighting station not served (nearStation instead). */
data class ConnectionAreaOrderCanBuy(val ticketCount: String = "0", val status: String = "0", val nearStation: Station = Station())

/** The task (shift) a bus is running now; shiftTaskUuid is empty when it runs none. Distances in metres. */
data class TaskSetting(
    val shiftTaskUuid: String? = null, val lineUuid: String? = null, val lineMaxPassengers: String = "0",
    val taskPassengers: String = "0", val shiftUuid: String? = null, val shiftTime: String? = null,
    val lineDistance: String = "0", val ticketExtRadius: String = "0", val lineMaxDistance: String = "0",
    val busUuid: String? = null, val afterStationList: List<AfterStation> = emptyList()
) {
    data class AfterStation(val preStationUuid: String = "")
}

data class DriverPosition(
    val driverStatus: String = "", val runTime: String = "", val shiftTime: String = "", val distance: String = "",
    val lat: String = "", val lng: String = "", val busNumber: String = "", val ticketStatus: String = "", val reason: String = ""
)

/** A dynamic order's two stations; pictures are comma-separated addresses. */
data class DynamicOrderDetails(
    val upStationPic: String = "", val upStationUuid: String = "", val upStationLat: String = "", val upStationLng: String = "",
    val upStationName: String = "", val downStationPic: String = "", val downStationUuid: String = "",
    val downStationLat: String = "", val downStationLng: String = "", val downStationName: String = ""
)

/** The rider's cancel rule (ruleMessage) or the admin's note on an order. */
data class DynamicRefundRule(val ruleMessage: String = "", val isCreateByAdmin: String = "false", val message: String = "")

/**
 * A price request. Callers name its fields two ways: (busType, shiftTime, rideTime, stationUuid, upLineOrDown,
 * lineUuid, passengerLlist, upStationUuid) or (isUseDis, offPickTime, offPreDepartureTime, offStationUuid,
 * orderSource, lineUuid, lineOrderBeans, onStationUuid); the backend reads either.
 */
data class FlexibilityCalculatePriceRequest(
    val busType: String = "", val shiftTime: String = "", val rideTime: String = "", val stationUuid: String = "",
    val upLineOrDown: String = "", val lineUuid: String = "", val passengerLlist: List<PassengerInfo> = emptyList(),
    val upStationUuid: String = "", val isUseDis: String = "", val offPickTime: String = "",
    val offPreDepartureTime: String = "", val offStationUuid: String = "", val orderSource: String = "",
    val lineOrderBeans: List<PassengerInfo> = emptyList(), val onStationUuid: String = ""
)

/**
 * An order of a dynamic line: the boarding station is upStation.. / setOut.., the alighting one station.. / arrival..;
 * amount is the yuan price shown, rideTime "yyyy-MM-dd HH:mm"; a ride bought on board adds the running task's
 * shiftUuid, the driver's code and shiftTaskUuid, the plate and the bus.
 */
data class OrderBuyRequest(
    val shiftTime: String, val estimatedArrivalTime: String, val stationName: String, val stationUuid: String,
    val downStationName: String, val downStationUuid: String, val amount: String, val lineUuid: String,
    val passengerInfoList: ArrayList<PassengerInfo>, val payType: String, val ticketId: String, val upStationName: String,
    val upStationUuid: String, val rideTime: String, val upLineOrDown: String, val setOut: String, val arrival: String,
    val setOutLat: String, val setOutLng: String, val arrivalLat: String, val arrivalLng: String,
    val shiftUuid: String = "", val code: String = "", val shiftTaskUuid: String = "", val source: String = "",
    val busPlateNumber: String = "", val deviceNo: String = "", val type: String = "1", val busType: String = type
) {
    /** The V3 page's names. */
    constructor(
        riderBoardStation: String?, riderBoardStationId: String, riderBoardLat: String, riderBoardLng: String,
        getOffStation: String, getOffStationId: String, getOffLat: String, getOffLng: String, ticketPrice: String,
        ticketId: String, orderTicketKind: String, ticketAgreement: String, departureTime: String, requires: String,
        ticketNo: String, source: String, extensionType: String, riderBoardStationTag: String, getOffStationTag: String,
        realMileage: String, riderInfo: ArrayList<PassengerInfo>, shiftDate: String, lineUuid: String
    ) : this(
        departureTime, "", getOffStation, getOffStationId, "", "", ticketPrice, lineUuid, riderInfo, orderTicketKind, ticketId,
        riderBoardStation.orEmpty(), riderBoardStationId, shiftDate, "1", riderBoardStationTag, getOffStationTag,
        riderBoardLat, riderBoardLng, getOffLat, getOffLng, code = ticketNo, source = source, type = extensionType
    )
}

typealias OperationAreaRequest = LineUuidsRequest

/** A line's operating area: runningMode "1" runs along lineMapList, else inside dispatchAreaList (tbaLngLat "lng,lat;..."). */
data class OperationArea(
    val lineInfo: com.vellarex.ibd.base.domain.response.LinesByPublishTabNameResp.GroupLine.LineInfo,
    val lineMapList: List<PointLatLng> = emptyList(), val dispatchAreaList: List<Area>? = null
) {
    data class Area(val tbaLngLat: String = "")
}
