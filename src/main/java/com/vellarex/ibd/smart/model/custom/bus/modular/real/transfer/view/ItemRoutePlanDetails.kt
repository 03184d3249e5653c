/*
 * Builds the rows of a plan's step-by-step details. The base row stacks text lines and can add a
 * walking line. Subclasses build the start, end, walk-only and ride rows. The ride row looks up
 * its line in the keyword library by short name and exposes key, businessType, lineType and both
 * stop points for the host's real-time request. Assigning forecastTime replaces the ride row's
 * forecast label.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.view

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusStep
import com.amap.api.services.route.RouteBusWalkItem
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.smart.model.custom.bus.dao.KeyWordLibraryDb
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.BusPathUtils

/** One row of a plan's steps: lines of text. */
open class ItemRoutePlanDetailsRow(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val p = dp2px(context, 16f).toInt()
        setPadding(p, p / 2, p, p / 2)
    }

    /**
     * The TextView is returned so a caller can keep it, as the ride row does for its forecast.
     */
    protected fun line(text: String, size: Float = 14f, color: Int = Color.parseColor("#FF333333")) =
        TextView(context).also {
            it.text = text
            it.textSize = size
            it.setTextColor(color)
            addView(it)
        }

    protected fun walkLine(walk: RouteBusWalkItem?) {
        // A null walk, or a distance of zero or less, adds no line.
        if (walk == null || walk.distance <= 0f) return
        // Minutes are duration / 60 + 1, so 250 gives 5.
        line("步行${walk.distance.toInt()}米，约${walk.duration / 60 + 1}分钟", 13f, Color.GRAY)
    }
}

/**
 * The start row shows the start name, then the first step's walk.
 */
class ItemRoutePlanDetailsHead(context: Context, step: BusStep, start: String) : ItemRoutePlanDetailsRow(context) {
    init {
        line("起点  $start", 15f)
        walkLine(step.walk)
    }
}

class ItemRoutePlanDetailsFoot(context: Context, step: BusStep, end: String) : ItemRoutePlanDetailsRow(context) {
    init {
        // The last step's walk is shown only when that step has no bus line.
        if (step.busLines.isNullOrEmpty()) walkLine(step.walk)
        line("终点  $end", 15f)
    }
}

class ItemRoutePlanDetailsWalk(context: Context, step: BusStep) : ItemRoutePlanDetailsRow(context) {
    init {
        walkLine(step.walk)
        // Each walk sub-step's instruction becomes a grey line, and a null instruction gives a
        // blank line.
        step.walk.steps.forEach { line(it.instruction ?: "", 12f, Color.GRAY) }
    }
}

/** A ride: boarding and alighting stops, and the next bus (forecastTime) of the line found in the keyword library. */
class ItemRoutePlanDetailsBus(context: Context, step: BusStep, val index: Int) : ItemRoutePlanDetailsRow(context) {
    var key: String = ""
    var businessType: String = ""
    var lineType: String = ""
    var startLatLonPoint: LatLonPoint? = null
    var endLatLonPoint: LatLonPoint? = null
    private val forecast: TextView
    var forecastTime: String = ""
        set(value) {
            field = value
            forecast.text = value
        }

    init {
        // The first alternative supplies the stops, the lookup and the stop count. The others
        // appear only in the joined name.
        val busLine = step.busLines[0]
        val name = BusPathUtils.getLocalBusLineName(busLine.busLineName)
        // Only records of type "0" with the same short name match. Without a match, key stays
        // empty and the row shows the no-real-time text.
        KeyWordLibraryDb.find("type = ? AND name = ?", arrayOf("0", name)).firstOrNull()?.let {
            key = it.key
            businessType = it.businessType
            lineType = it.lineType
        }
        startLatLonPoint = busLine.departureBusStation.latLonPoint
        endLatLonPoint = busLine.arrivalBusStation.latLonPoint
        line("${busLine.departureBusStation.busStationName} 上车", 15f)
        // The stop count includes the alighting stop, so a passStationNum of 6 shows 7.
        line("乘坐 ${step.busLines.joinToString("/") { BusPathUtils.getLocalBusLineName(it.busLineName) }}，经过${busLine.passStationNum + 1}站", 14f, Color.parseColor("#FF1E88E5"))
        // The label is kept in forecast so the forecastTime setter can overwrite it later.
        forecast = line(if (key.isEmpty()) "暂无车辆实时信息" else "正在获取实时信息", 12f, Color.parseColor("#FFFF8F00"))
        line("${busLine.arrivalBusStation.busStationName} 下车", 15f)
    }
}
