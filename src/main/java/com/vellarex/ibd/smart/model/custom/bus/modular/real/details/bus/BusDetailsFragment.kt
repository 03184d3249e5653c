/*
 * Lists the buses on one line direction, one text row each. A row shows the stop the bus has
 * passed, how many stops remain before the chosen station (or that the bus has already passed it),
 * and the traffic ahead. initRootView builds an empty vertical list inside a ScrollView, and
 * initChildView fills it, so it must run afterwards. The stations come from the cached line
 * details stored under lineKey, while bus positions and traffic arrive as JSON arrays. Buses,
 * stations and traffic entries are matched on their seq field.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.details.bus

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.vellarex.customize.bus.http.bean.BusPositionBean
import com.vellarex.customize.bus.http.bean.LineDetailsInfoBean
import com.vellarex.customize.bus.http.bean.LineTraffic
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.dao.RealBusLineCache

/**
 * The buses of a line direction: where each is and how far from the chosen station.
 * Arguments: lineKey (of the cached line details), traffic and busPosition (JSON), currentPosition (station index).
 */
class BusDetailsFragment : BaseFragment() {
    private lateinit var list: LinearLayout

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun initChildView() {
        val gson = CustomBusApplication.getGson()
        val args = requireArguments()
        // When the decoded details are null, the station list is empty. No bus then finds a stop
        // name, and current is null.
        val stations = gson.fromJson(RealBusLineCache.getLineInfo(args.getString("lineKey", "")), LineDetailsInfoBean::class.java)
            ?.lineStationList ?: emptyList()
        val buses: List<BusPositionBean> = gson.fromJson(args.getString("busPosition", "[]"), object : TypeToken<List<BusPositionBean>>() {}.type)
        val traffic: List<LineTraffic> = gson.fromJson(args.getString("traffic", "[]"), object : TypeToken<List<LineTraffic>>() {}.type)
        // getOrNull turns an out-of-range index into a null current instead of throwing.
        val current = stations.getOrNull(args.getInt("currentPosition", 0))
        val p = dp2px(requireContext(), 16f).toInt()
        // Sorting by parsed seq, highest first, puts the bus furthest along the line at the top.
        buses.sortedByDescending { it.seq.toIntSafely() }.forEach { bus ->
            val at = stations.firstOrNull { it.seq == bus.seq }?.stationName ?: ""
            // Example: a current seq of 8 and a bus seq of 5 give 3 stops to go, and a bus seq of
            // 9 gives -1, which takes the passed wording. A difference of 0 still counts as stops
            // to go.
            val away = (current?.seq.toIntSafely() - bus.seq.toIntSafely()).let { if (it >= 0) "距${current?.stationName}还有${it}站" else "已驶过${current?.stationName}" }
            // The status comes from the first traffic entry with the bus's seq. "2" and "3" pick
            // the two slower labels, and any other or missing status picks the free-flow label.
            val road = when (traffic.firstOrNull { it.seq == bus.seq }?.status) {
                "2" -> "缓行"
                "3" -> "拥堵"
                else -> "畅通"
            }
            list.addView(TextView(requireContext()).apply {
                text = "${bus.busNum}\n已过 $at · $away · 前方$road"
                textSize = 15f
                setTextColor(Color.parseColor("#FF333333"))
                setPadding(p, p / 2, p, p / 2)
            })
        }
        // The empty-page status shows only when no bus positions were decoded.
        if (buses.isEmpty()) showPageEmptyStatus()
    }
}
