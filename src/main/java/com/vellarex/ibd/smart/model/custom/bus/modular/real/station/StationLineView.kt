/*
 * Shows the chosen station. The view holds a bold name, a walking distance, buttons for other
 * stops of the same name, two save-as buttons and a row per line through the station.
 * setStationInfo should come before setSameStation, which disables the current stop's button by
 * comparing against station. setStationLine rebuilds the line rows, keys each row by line code and
 * direction, and prepares busPositionReq for the host to send. setBusPositionInfo then rewrites
 * the second text line of the matching rows.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.station

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vellarex.customize.bus.http.bean.LineStationBusPositionBean
import com.vellarex.customize.bus.http.bean.LineStationBusPositionReq
import com.vellarex.customize.bus.http.bean.StationLineInfo
import com.vellarex.customize.bus.http.bean.StationMap
import com.vellarex.customize.bus.http.bean.describe
import com.vellarex.ibd.base.model.util.dp2px

/** The checked station: its name, walking distance, stops of the same name, and its lines with the next bus. */
class StationLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var station: StationMap? = null
        private set
    /**
     * Holds one request per line, in the order given to setStationLine, and stays null until that
     * first call.
     */
    var busPositionReq: List<LineStationBusPositionReq>? = null
        private set
    private val name = text(18f).apply { setTypeface(typeface, Typeface.BOLD) }
    private val distance = text(13f, Color.GRAY)
    private val sameStations = LinearLayout(context).also { addView(it) }
    private val lines = LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * Keys take the form "lineCode:direction", so code "600" in direction "1" becomes "600:1".
     * Both directions of one line get separate entries, and a repeated key keeps the last row.
     */
    private val lineViews = HashMap<String, TextView>()
    private var switchListener: SwitchStationListener? = null
    private var saveListener: SaveAddressListener? = null

    init {
        orientation = VERTICAL
        val p = dp2px(context, 16f).toInt()
        setPadding(p, p / 2, p, p)
        val buttons = LinearLayout(context).also { addView(it) }
        // Each label is paired with the quick-address key handed to the save listener.
        listOf("设为家" to "quick_address_home", "设为公司" to "quick_address_company").forEach { (label, code) ->
            buttons.addView(Button(context).apply {
                text = label
                // Taps do nothing until a station is set and a listener is registered.
                setOnClickListener { station?.let { saveListener?.saveAddress(it, code) } }
            })
        }
        addView(lines)
    }

    private fun text(size: Float, color: Int = Color.parseColor("#FF333333")) = TextView(context).also {
        it.textSize = size
        it.setTextColor(color)
        addView(it)
    }

    fun setSwitchStationListener(listener: SwitchStationListener) {
        switchListener = listener
    }

    fun setSaveAddressListener(listener: SaveAddressListener) {
        saveListener = listener
    }

    fun setStationInfo(stationMap: StationMap) {
        station = stationMap
        name.text = stationMap.stationName
    }

    fun setDistance(meters: Int) {
        distance.text = "距您步行约${meters}米"
    }

    /** Other stops with the same name (e.g. across the road); a tap switches to one. */
    fun setSameStation(list: List<StationMap>) {
        sameStations.removeAllViews()
        // With fewer than two stops there is nothing to switch between, so the row stays empty.
        if (list.size < 2) return
        list.forEachIndexed { i, stop ->
            sameStations.addView(Button(context).apply {
                text = "站台${i + 1}"
                // The button for the stop currently shown is disabled, matched by stationId.
                isEnabled = stop.stationId != station?.stationId
                setOnClickListener { switchListener?.switchStation(stop) }
            })
        }
    }

    fun setStationLine(list: List<StationLineInfo>) {
        lines.removeAllViews()
        // The key map is cleared together with the views, so later bus updates cannot reach
        // removed rows.
        lineViews.clear()
        list.forEach { line ->
            val view = TextView(context).apply {
                textSize = 15f
                setPadding(0, dp2px(context, 8f).toInt(), 0, dp2px(context, 8f).toInt())
                text = "${line.lineName}  开往 ${line.endStation}\n${line.busInfo?.describe() ?: "首末班 ${line.firstTime}-${line.lastTime}"}"
            }
            lineViews["${line.lineCode}:${line.direction}"] = view
            lines.addView(view)
        }
        busPositionReq = list.map { LineStationBusPositionReq(it.businessType, it.direction, it.lineCode, it.stationId, it.lineType) }
    }

    fun setBusPositionInfo(list: List<LineStationBusPositionBean>) = list.forEach { bus ->
        lineViews["${bus.lineCode}:${bus.direction}"]?.let { it.text = "${it.text.lines().first()}\n${bus.describe()}" }
    }
}
