package com.vellarex.ibd.smart.model.custom.bus.modular.chartered.stly2

import com.vellarex.customize.bus.http.bean.RentalCarType
import com.vellarex.ibd.base.model.bean.PoiInfo

/** The limits of the two kinds (numbers as text): charter (charater*) and regional bus (region*). */
class CharteredConfig {
    var charaterCarNumber = ""
    var charaterCarParssengerNumber = ""
    var charaterCarStationNumber = ""
    var regionCarNumber = ""
    var regionCarParssengerNumber = ""
    var regionCarStationNumber = ""
}

/** A trip being booked: type 1 charter / 2 regional bus, its time, riders, stops (start ... end), car type and cars. */
data class CharteredDataBean(
    val type: Int, val time: String, val rideNumber: String, val charterCarType: RentalCarType?,
    val stations: List<PoiInfo>, val maxCarNumber: Int, val selectCarNumber: Int
)
