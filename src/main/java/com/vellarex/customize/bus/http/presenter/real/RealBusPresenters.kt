package com.vellarex.customize.bus.http.presenter.real

import com.vellarex.customize.bus.http.bean.BusStation
import com.vellarex.customize.bus.http.bean.LineBasicInfo
import com.vellarex.customize.bus.http.bean.LineBasicInfoReq
import com.vellarex.customize.bus.http.bean.LineDetailsInfoBean
import com.vellarex.customize.bus.http.bean.LineInfoBasic
import com.vellarex.customize.bus.http.bean.LineStation
import com.vellarex.customize.bus.http.bean.LineStationBusPositionBean
import com.vellarex.customize.bus.http.bean.LineStationBusPositionReq
import com.vellarex.customize.bus.http.bean.LineTraffic
import com.vellarex.customize.bus.http.bean.ListRequest
import com.vellarex.customize.bus.http.bean.LocationReq
import com.vellarex.customize.bus.http.bean.SearchAllResult
import com.vellarex.customize.bus.http.bean.SearchAllSeq
import com.vellarex.customize.bus.http.bean.SearchLineReq
import com.vellarex.customize.bus.http.bean.StationLine
import com.vellarex.customize.bus.http.bean.StationLineInfo
import com.vellarex.customize.bus.http.bean.StationMap
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.amap.api.maps.model.LatLng

/** Lines and stations whose name holds the keyword. */
class SearchAllPresenter : ObservablePresenter<List<SearchAllResult>>() {
    fun get(bean: SearchAllSeq) = request(getRealTimeBusService().searchAll(bean))
}

/** One line by its code. */
class SearchLinePresenter : ObservablePresenter<LineStation>() {
    fun get(bean: SearchLineReq) = request(getRealTimeBusService().searchLine(bean))
}

/** Stations nearest to a point, nearest first. */
class NearbyMapPresenter : ObservablePresenter<List<StationMap>>() {
    fun get(bean: LocationReq) = request(getRealTimeBusService().nearbyStations(bean))
}

/** Stations nearest to a point with their lines and next buses. */
class NearbyPagePresenter : ObservablePresenter<MutableList<StationLine>>() {
    fun get(bean: LocationReq) = request(getRealTimeBusService().nearbyPage(bean))
}

/** Lines stopping at one station. */
class StationLinePresenter : ObservablePresenter<List<StationLineInfo>>() {
    fun get(station: StationMap) = request(getRealTimeBusService().stationLines(station))
}

/** Lines stopping at any station of the same name. */
class StationNameLinePresenter : ObservablePresenter<List<StationLineInfo>>() {
    fun get(station: StationMap) = request(getRealTimeBusService().stationNameLines(station))
}

/** The nearest bus coming to each (line, direction, station), in the order asked. */
class LineStationBusInfoPresenter : ObservablePresenter<List<LineStationBusPositionBean>>() {
    fun get(list: List<LineStationBusPositionReq>) = request(getRealTimeBusService().arrivals(ListRequest(list)))
}

/** The line and direction that runs from the start point towards the end point. */
class LineInfoBasicPresenter : ObservablePresenter<LineBasicInfo>() {
    fun get(bean: LineInfoBasic) = request(getRealTimeBusService().lineInfoBasic(bean))
}

/** Digest of a line direction's stations, the key of the local line cache. */
class LineDetailsMD5Presenter : ObservablePresenter<String>() {
    fun get(bean: LineBasicInfoReq) = request(getRealTimeBusService().lineDetailsMd5(bean))
}

class LineDetailsPresenter : ObservablePresenter<LineDetailsInfoBean>() {
    fun get(bean: LineBasicInfoReq) = request(getRealTimeBusService().lineDetails(bean))

    /** The station of the line nearest to the user (or the city centre). */
    fun getNearByStationToUser(info: LineDetailsInfoBean): BusStation? {
        val user = UserLocationCache.getLocationLatLng()
        return info.lineStationList.minByOrNull {
            user.getDistance(LatLng(it.latitude.toDoubleSafely(), it.longitude.toDoubleSafely()))
        }
    }
}

class LineTrafficPresenter : ObservablePresenter<List<LineTraffic>>() {
    fun get(bean: LineBasicInfoReq) = request(getRealTimeBusService().lineTraffic(bean))
}
