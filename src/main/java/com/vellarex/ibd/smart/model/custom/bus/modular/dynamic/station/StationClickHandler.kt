/*
 * Wraps a station click callback as a function object, forwarding each clicked station unchanged.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import com.vellarex.customize.bus.http.bean.Station

/**
 * 站点 item 的点击回调。
 */
internal class StationClickHandler(
    private val clickable: (Station) -> Unit,
) : (Station) -> Unit {

    override fun invoke(station: Station) {
        clickable(station)
    }
}
