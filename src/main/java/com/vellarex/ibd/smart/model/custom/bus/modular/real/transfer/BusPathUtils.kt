/*
 * Turns a route-search bus plan into display text. It produces short line names, the chain of
 * lines ridden, and a one-line summary of time, stops, walking distance and fare.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import com.amap.api.services.route.BusPath

object BusPathUtils {
    /** "600路(西安火车站--大雁塔)" -> "600路". */
    fun getLocalBusLineName(name: String): String = name.substringBefore("(").substringBefore("（").trim()

    /** The plan's lines: alternatives of one ride joined by "/", rides by "→". */
    fun getBusLineName(path: BusPath): String = path.steps.filter { !it.busLines.isNullOrEmpty() }
        .joinToString("→") { step -> step.busLines.joinToString("/") { getLocalBusLineName(it.busLineName) } }

    fun getBusDetails(path: BusPath): String {
        // Each ride adds passStationNum + 1 for its first line alternative. Rides passing 4 and 2
        // stops give 5 + 3 = 8. Steps without a bus line add 0.
        val stops = path.steps.sumOf { step -> step.busLines?.firstOrNull()?.let { it.passStationNum + 1 } ?: 0 }
        // Duration is integer-divided by 60, so 1750 becomes 29 minutes. Walking distance is
        // truncated to whole units.
        return "约${path.duration / 60}分钟 · ${stops}站 · 步行${path.walkDistance.toInt()}米 · ${path.cost}元"
    }
}
