/*
 * A horizontally scrolling row of station columns for one line direction. Each setter stores its
 * data and calls redraw, which rebuilds every column from scratch. A column holds a bus count, a
 * traffic bar, the station name (highlighted when current) and a remark, each matched to the
 * station by seq. Data may arrive in any order, but nothing is drawn until setLineDetailsInfo is
 * called. Tapping a column makes that station current, notifies the StationChangedListener, and
 * scrolls the current column to about three columns from the left edge.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.details

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.vellarex.customize.bus.http.bean.BusPositionBean
import com.vellarex.customize.bus.http.bean.BusStation
import com.vellarex.customize.bus.http.bean.LineDetailsInfoBean
import com.vellarex.customize.bus.http.bean.LineStationRemark
import com.vellarex.customize.bus.http.bean.LineTraffic
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.toIntSafely

/** The stations of a line direction in a row: buses that last passed each, traffic to the next, remarks; a tap picks a station. */
class LineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    var lineDetailsInfo: LineDetailsInfoBean? = null
        private set
    var currentStation: BusStation? = null
        private set
    var current = 0
        private set
    var busPositionList: List<BusPositionBean> = emptyList()
        private set
    var trafficList: List<LineTraffic> = emptyList()
        private set
    private var remarks: List<LineStationRemark> = emptyList()
    private var listener: StationChangedListener? = null
    /**
     * The single child that a HorizontalScrollView allows. All columns go into it.
     */
    private val row = LinearLayout(context).also { addView(it) }

    /**
     * The highest seq among the stations, or 0 when there is no info or no station.
     */
    val lastStationSeq: Int get() = lineDetailsInfo?.lineStationList?.maxOfOrNull { it.seq.toIntSafely() } ?: 0

    fun setStationChangedListener(l: StationChangedListener) {
        listener = l
    }

    fun setLineDetailsInfo(info: LineDetailsInfoBean, seq: Int) {
        lineDetailsInfo = info
        // Falls back to the first station when no station has that seq, and to null when the list
        // is empty.
        setCurrentStation(info.lineStationList.firstOrNull { it.seq.toIntSafely() == seq } ?: info.lineStationList.firstOrNull())
    }

    fun setCurrentStation(station: BusStation?) {
        currentStation = station
        // redraw compares each station's parsed seq with current to choose the highlighted column.
        current = station?.seq.toIntSafely()
        redraw()
    }

    fun setBusPosition(list: List<BusPositionBean>) {
        busPositionList = list
        redraw()
    }

    fun setLineTraffic(list: List<LineTraffic>) {
        trafficList = list
        redraw()
    }

    fun setZhaoShouTing(list: List<LineStationRemark>) {
        remarks = list
        redraw()
    }

    private fun cell(parent: LinearLayout, text: String, size: Float, color: Int) = TextView(context).also {
        it.text = text
        it.textSize = size
        it.setTextColor(color)
        it.gravity = Gravity.CENTER_HORIZONTAL
        parent.addView(it)
    }

    private fun redraw() {
        row.removeAllViews()
        val width = dp2px(context, 44f).toInt()
        var currentView: View? = null
        lineDetailsInfo?.lineStationList?.forEach { station ->
            val seq = station.seq
            val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            // Counts buses whose seq string equals this station's seq. For example, two buses with
            // seq "5" show 🚌2 on station 5. With no buses the cell holds a blank, so the rows
            // under it stay aligned.
            val buses = busPositionList.count { it.seq == seq }
            cell(column, if (buses > 0) "🚌$buses" else " ", 12f, Color.parseColor("#FF1E88E5"))
            View(context).apply {
                // Status "1" gives green, "2" yellow and "3" red. A missing entry or any other
                // status gives light grey.
                setBackgroundColor(when (trafficList.firstOrNull { it.seq == seq }?.status) {
                    "1" -> Color.parseColor("#FF43A047")
                    "2" -> Color.parseColor("#FFFDD835")
                    "3" -> Color.parseColor("#FFE53935")
                    else -> Color.LTGRAY
                })
                // The bar has the same width as the column and is 6 dp high.
                column.addView(this, LinearLayout.LayoutParams(width, dp2px(context, 6f).toInt()))
            }
            val selected = seq.toIntSafely() == current
            // setEms(1) makes the name about one character wide, so it wraps into a vertical
            // stack.
            cell(column, station.stationName, 14f, if (selected) Color.parseColor("#FF1E88E5") else Color.DKGRAY).setEms(1)
            cell(column, remarks.firstOrNull { it.seq == seq }?.remark ?: "", 10f, Color.GRAY)
            // setCurrentStation redraws the whole row, so this column is replaced right after the
            // tap.
            column.setOnClickListener {
                setCurrentStation(station)
                listener?.onStationChanged(station)
            }
            row.addView(column, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT))
            if (selected) currentView = column
        }
        // The scroll is posted so it runs after layout, when left is known. With 44 dp columns the
        // current column ends up about 132 dp from the left edge, and smoothScrollTo clamps
        // negative targets to 0.
        currentView?.let { v -> post { smoothScrollTo(v.left - width * 3, 0) } }
    }
}
