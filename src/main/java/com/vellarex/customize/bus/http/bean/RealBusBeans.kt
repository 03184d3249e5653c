package com.vellarex.customize.bus.http.bean

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.util.toDoubleSafely

/** Beans of the real-time bus service (api/realbus). Line codes are the backend's line ids. */
data class SearchAllSeq(val keyword: String)

/** searchType: "0" a header (title), "1" a line, "2" a station, "3" a place. */
data class SearchAllResult(
    val searchType: String,
    val line: LineStation? = null,
    val station: SearchStation? = null,
    val poi: PoiInfo? = null,
    val title: String = ""
)

data class SearchLineReq(val businessType: String, val key: String, val lineType: String)

data class SearchStation(val stationName: String = "", val latitude: String = "", val longitude: String = "", val key: String = "")

data class LineStation(
    val lineCode: String = "",
    val lineName: String = "",
    var lineType: String = "",
    val businessType: String = "",
    val startStation: String = "",
    val endStation: String = ""
)

data class LocationReq(val lat: String, val lon: String)

/** A stop; distance in metres from the point it was searched around. */
data class StationMap(
    val stationId: String = "",
    val stationName: String = "",
    val latitude: String = "",
    val longitude: String = "",
    val distance: Int = 0
)

fun StationMap.getLatLng() = LatLng(latitude.toDoubleSafely(), longitude.toDoubleSafely())

fun LatLonPoint.getLatLng() = LatLng(latitude, longitude)

fun LatLng.getLatLngPoint() = LatLonPoint(latitude, longitude)

/** One line (in one direction) that stops at a station. */
data class StationLineInfo(
    val lineCode: String = "",
    val lineName: String = "",
    val lineType: String = "",
    val businessType: String = "",
    val direction: String = "",
    val stationId: String = "",
    val stationName: String = "",
    val startStation: String = "",
    val endStation: String = "",
    val firstTime: String = "",
    val lastTime: String = "",
    var busInfo: LineStationBusPositionBean? = null
)

/** A nearby station (distance in metres) with the lines stopping there. */
data class StationLine(val stationName: String = "", val stationDistance: String = "", val stationLineList: List<StationLineInfo> = emptyList())

data class ListRequest<T>(val list: List<T>)

data class LineStationBusPositionReq(
    val businessType: String,
    val direction: String,
    val lineCode: String,
    val stationId: String,
    val lineType: String
)

/**
 * The nearest bus coming to a station. status "1" on its way (distance in metres, runTime in seconds,
 * seq = the station's seq, recentStationSeq = the seq the bus last passed), "2" at the station,
 * "0" none running yet (firstToThisTime = seconds until the first bus reaches it), "3" service over.
 */
data class LineStationBusPositionBean(
    val lineCode: String = "",
    val lineName: String = "",
    val direction: String = "",
    val stationId: String = "",
    val stationName: String = "",
    val status: String = "",
    val distance: String = "",
    val runTime: String = "",
    val busNum: String = "",
    val seq: String = "",
    val recentStationSeq: String = "",
    val firstToThisTime: String? = null
)

fun LineStationBusPositionBean.describe(): String = when (status) {
    "1" -> "${(seq.toDoubleSafely() - recentStationSeq.toDoubleSafely()).toInt()}站 · 约${runTime.toDoubleSafely().toInt() / 60 + 1}分钟"
    "2" -> "即将到站"
    "0" -> "未发车，约${(firstToThisTime.toDoubleSafely() / 60).toInt()}分钟后到站"
    else -> "暂无车辆实时信息"
}

data class LineBasicInfo(
    val lineCode: String = "",
    val lineName: String = "",
    val lineType: String = "",
    val businessType: String = "",
    val dirctionType: String? = null,
    var stationName: String? = null,
    var seq: String? = null,
    var lineStationId: String? = null
)

data class BusStation(
    val stationName: String = "",
    val seq: String = "",
    val lineStationId: String = "",
    val latitude: String = "",
    val longitude: String = ""
)

data class Trace(val latitude: String, val longitude: String)

data class LineDetailsInfoBean(
    var lineMapList: List<Trace>? = null,
    val lineStationList: List<BusStation> = emptyList(),
    val lineName: String = "",
    val startStation: String = "",
    val endStation: String = "",
    val firstTime: String = "",
    val lastTime: String = "",
    val price: String = ""
)

/** A bus on the line, its fields encoded by the backend (see DeCoder). */
data class BusPositionBean(var busNum: String = "", var seq: String = "", var latitude: String = "", var longitude: String = "")

/** Traffic between station seq and seq + 1: status "1" clear, "2" slow, "3" jammed. */
data class LineTraffic(val seq: String = "", val status: String = "1")

data class LineStationRemark(val seq: String = "", val remark: String = "")

data class LineInfoBasic(
    val END_LATITUDE: String,
    val END_LONGITUDE: String,
    val LINE_ID: String,
    val START_LATITUDE: String,
    val START_LONGITUDE: String
)

data class RecentBusByLineRequest(
    val businessType: String,
    val endLatitude: String,
    val endLongitude: String,
    val key: String,
    val lineType: String,
    val startLatitude: String,
    val startLongitude: String
)

data class SearchLineTypeRequest(
    val lineCode: String,
    val startLatitude: String,
    val startLongitude: String,
    val endLatitude: String,
    val endLongitude: String
)

data class SearchLineTypeResponse(val lineType: String? = null)

data class InformationMenuResponse(val id: String = "", val name: String = "", val url: String = "")

data class ReportMenuClickRequest(val id: String)

data class PlaceSearchRequest(val keyword: String, val size: Int, val lat: Double, val lng: Double)
