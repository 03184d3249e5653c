package com.vellarex.ibd.smart.model.custom.bus.event

/** Boarding reminder of a plan (stationName = the plan's line names): code 1 set, 2 cancelled, 3 bus arriving. */
data class ArrivalsStationTips(val stationName: String, val code: Int)

/** Asks the plan page with this name to drop its reminder. */
data class CancelArrivalsStationTips(val stationName: String, val showTips: Boolean)
