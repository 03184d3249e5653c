package com.vellarex.customize.bus.http.bean

import com.amap.api.maps.model.LatLng
import com.vellarex.ibd.base.model.util.toDoubleSafely

/** Beans of the customized bus (api/custom): prices in fen, dates yyyy-MM-dd, times HH:mm. */

/** A stop of a line; upOrDown "1" boarding only, "2" alighting only, else both; seq counts from 1; stationIndex its initial (A-Z). */
data class Station(
    val stationUuid: String = "", val lat: String = "", val lng: String = "", val photos: List<String>? = null,
    val seq: String = "", val upOrDown: String = "", val stationName: String = "", val stationType: String = "",
    val dispatchAreaUuid: String = "", val tag: String? = null, val arriveTime: String? = null,
    val distance: String? = null, val remark: String = "", val stationCode: String = "",
    val stationIndex: String = "", val englishName: String = ""
)

fun Station.getLatLng() = LatLng(lat.toDoubleSafely(), lng.toDoubleSafely())

fun Station.getBusStation() = BusStation(stationName, seq, stationUuid, lat, lng)

data class PointLatLng(val lat: String = "", val lng: String = "")

fun PointLatLng.getTrace() = Trace(lat, lng)

data class LineDirectionRequest(val lineUuid: String, val direction: String)

/** A card of the customized-bus page; cardType "3" recruit, "5" goods, "9" pre-sale, else lines. */
data class PageCardInfo(val cardId: String = "", val cardName: String = "", val cardType: String = "", val needLogin: String = "0")

/** A group of lines on a card. */
data class PageTagInfo(
    val tagId: String = "", val tagName: String = "", var isChecked: Boolean = false, var runningMode: String = "",
    val lineArray: List<DynamicCarLinesResponse>? = null
)

data class PageLineRequest(val cardId: String)

data class LineSearchRequest(val name: String)

data class LineUuidsRequest(val lineUuids: String)

/** One shift of one date; discountPrice/price in fen; ticketSurplus = seats left; use times for period tickets. */
data class ShiftTicketInfo(
    var date: String = "", var shiftTime: String? = null, val discountPrice: Int = 0, val price: Int = 0,
    val shiftId: String = "", val ticketId: String = "", val directionType: String = "", val startUseTime: String = "",
    val endUseTime: String = "", val ticketSurplus: String? = null, val ticketName: String = ""
)

data class ShiftsTime(val shiftTime: String = "", val shiftId: String = "")

data class ShiftTicketFromDayRequest(
    val downStation: String, val drivingDirection: String, val lineUuid: String, val searchDate: String, val upStation: String
)

data class FlowScheduleLineTicketRequest(
    val lineUuid: String, val ridingMode: String, val startStopUuid: String, val endStopUuid: String,
    val queryDate: String, val dateRange: String
) {
    /** The dynamic V3 pages' names. */
    constructor(lineUuid: String, searchType: String, riderStation: String, getOffStation: String, departureDate: String, endDate: String, vararg none: Unit) :
            this(lineUuid, searchType, riderStation, getOffStation, departureDate, endDate)

    /** The dynamic buy-on-board page's names. */
    constructor(lineUuid: String, lineType: String, originStationUuid: String, stationUuid: String, startTime: String, endTime: String, vararg none: String) :
            this(lineUuid, lineType, originStationUuid, stationUuid, startTime, endTime)
}

data class ShiftsRequest(val endDate: String, val direction: String, val lineUuid: String, val beginDate: String)

data class ShiftSectionTicketRequest(
    val downStation: String, val endDate: String, val lineUuid: String, val shiftTime: String?, val beginDate: String,
    val upStation: String, val direction: String
)

data class Ticket(val shiftId: String, val ticketId: String, val directionType: String)

/** A passenger of the user; real-name passengers carry the id card, school lines grade, class and photo. */
data class PassengerInfoResponse(
    val passengerUuid: String = "", val passengerName: String = "", val passengerIdCard: String = "",
    var phoneNumber: String = "", var address: String = "", var gradeName: String = "", var className: String = "",
    var passengerPhotoNo: String = "", var passengerPhoto: String = ""
)

data class OrderPassenger(val passengerUuid: String, val passengerName: String, val passengerPhone: String)

/** A fixed-line order: the tickets of one line section for real-name passengers or a plain count. */
data class ChangelessOrderByRequest(
    val date: String, val busPlateNumber: String, val downStationName: String, val downStationUuid: String,
    val couponUuid: String, val officialLetter: String, val totalPrice: String, val lineUuid: String,
    val passengers: List<OrderPassenger>, val remark: String, val tickets: List<Ticket>, val ticketType: String,
    val upStationName: String, val upStationUuid: String, val contactPhone: String, val direction: String,
    val event: String
)

/** The price of an order before it is placed, in yuan. */
data class CalculatePriceResponse(val totalPrice: String = "", val discountPrice: String = "", val realPrice: String = "")

data class ScanRequestTicket(val busPlateNumber: String)

data class ScanTikesResponse(
    val lineInfo: DynamicCarLinesResponse, val shiftTicket: ShiftTicketInfo, val direction: String,
    val firstStation: Station, val lastStation: Station
)

data class LinePriceInfoRequest(val downUuid: String, val direction: Int, val lineUuid: String, val upUuid: String)

data class LinePriceInfoResponse(val originalPrice: String? = null)

/** A ride paid on board; passengers count the seats, costAmount is the yuan price of one. */
data class NoShiftOrderRequest(
    val otherInfo: String, val busNumber: String, val downStationName: String, val downStationUuid: String,
    val couponUuid: String, val direction: String, val lineUuid: String, val passengers: List<Passenger>,
    val costAmount: String, val upStationName: String, val upStationUuid: String
) {
    data class Passenger(val passengerUuid: String, val passengerName: String, val passengerPhone: String)
}

data class LineAdditionalInfo(
    val lineName: String, val busNum: String, val upStation: String, val downStation: String, val numPerple: String,
    val perPrice: String, val totalPrice: String
)

data class CommodityListRequest(val channelCode: String, val pageNum: String)

data class ProductTicketDateRequest(val endDay: String, val productUuid: String, val standardUuid: String, val beginDate: String)

data class ProductTicketDate(
    val productSellUuid: String = "", val sellPrice: String = "", val sellDate: String = "", val productResidue: String? = null
)

class CommodityOrderRequest(val passengers: List<Passenger>, val products: List<Product>) {
    data class Passenger(val passengerUuid: String, val passengerName: String, val passengerPhone: String)
    data class Product(val productUuid: String, val productSellUuid: String, val productStandardUuid: String)
}

/** A booking form: each node is a field whose childNodes are its choices; relateTimeMark "1" picks the time plans. */
data class BookingInputNodeInfo(
    val appointmentUuid: String = "", val fieldType: String = "", val treeUuid: String = "", val nodeName: String = "",
    val fieldMessage: String = "", val relateTimeMark: String = "", val childNodes: List<BookingInputNodeInfo>? = null
)

data class DynamicFormData(val fieldType: String, val treeUuid: String, val choseTreeUuid: String)

data class BookingInputSubmitData(
    val appointmentUuid: String, val dynamicFormData: ArrayList<DynamicFormData>, val phone: String, val name: String,
    val planUuid: String
)

/** A bookable date (appointmentDate) with its time slots (times: interval, residue). */
data class AppointmentPlanDate(
    val planUuid: String = "", val appointmentDate: String = "", val interval: String = "", val residue: Int = 0,
    val times: List<AppointmentPlanDate>? = null
)

data class BookingListBean(
    val recordUuid: String = "", val appointmentName: String = "", val createTime: String = "", val interval: String = "",
    val mobile: String = "", val dynamicFormData: String? = null
)

data class DetectionRecruitRequest(
    val originLat: String, val originLng: String, val pageNum: String, val pageSize: String, val destLat: String,
    val destLng: String, val userId: String
)

data class LaunchRecruitRequest(
    val boardingLat: String, val boardingLng: String, val boardingName: String, val goTime: String, val exitLat: String,
    val exitLng: String, val exitName: String, val createId: String
)

data class ApplyLaunchQRequest(
    val arriveTime: String, val downStationId: String, val goTime: String, val lineUuid: String, val upStationId: String,
    val number: String
)

/** Recruit lines; status "1" recruiting, "2" opened, "3" closed; number of sign-ups against targetNum. */
data class OriginateRecruits(val list: List<Recruit> = emptyList()) {
    data class Recruit(
        val recruitUuid: String = "", val createDtm: String = "", val boardingLat: String = "", val boardingLng: String = "",
        val boardingName: String = "", val goTime: String = "", val status: String = "", val exitLat: String = "",
        val recruitNo: String = "", val exitLng: String = "", val signUpNum: String = "",
        val targetNum: String = "", val createId: String = "", val exitName: String = "", val distance: String = ""
    )
}

data class RecruitInfoRequest(val recruitNo: String, val goTime: String = "", val number: String = "")
