/*
 * Fetches the delivery lines once and lists each line's name followed by its stations. Two taps
 * then make a send/receive pair. The first tap on a line stores the send station in send. A tap on
 * a later station of that same line posts DeliveryStation and closes the page. Any other tap
 * replaces the stored send station.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.delivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getCharterApiService
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.DeliveryStation
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/** The delivery lines and their stations: the first tap is the send station, a later one on the same line the receive station. */
class DeliveryRegionFragment : BaseFragment() {
    /**
     * The line uuid and station of the pending send choice; null until the first tap.
     */
    private var send: Pair<String, Station>? = null

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.custom_fragment_delivery_region, container, false)

    override fun initChildView() {
        val list = requireView().findViewById<LinearLayout>(R.id.ll_lines)
        val hint = requireView().findViewById<TextView>(R.id.tv_region_hint)
        lifecycleScope.launch {
            val lines = safeRequest { getCharterApiService().deliveryLines() }
            // On failure the message is toasted and the list stays empty.
            if (!lines.isSuccessful) return@launch showLongToast(lines.message)
            lines.data.forEach { line ->
                list.addView(TextView(context).apply { text = line.lineName; textSize = 16f; setPadding(24, 24, 24, 8) })
                line.stations.forEachIndexed { i, station ->
                    list.addView(TextView(context).apply {
                        text = station.stationName
                        setPadding(48, 16, 24, 16)
                        setOnClickListener {
                            // Copied to a local so the checks below all see one value of the
                            // mutable field.
                            val from = send
                            // Example on stations A, B, C. Tap B: send is B at index 1. Tap A: 1
                            // >= 0, so send becomes A. Tap C: 0 < 2, so A to C is posted. A tap on
                            // another line's station also restarts the choice.
                            if (from == null || from.first != line.lineUuid || line.stations.indexOf(from.second) >= i) {
                                send = line.lineUuid to station
                                hint.text = "发货点：${station.stationName}，请选择收货点"
                            } else {
                                EventBus.getDefault().post(DeliveryStation(line.lineUuid, from.second, station))
                                finishThis()
                            }
                        }
                    })
                }
            }
        }
    }
}
