/*
 * Renders the station at a given list index as a StationItem, passing clicks on it to the supplied
 * callback.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.vellarex.customize.bus.http.bean.Station

/**
 * 站点列表 item 内容。
 */
internal class StationLazyItemContent(
    private val items: List<Station>,
    private val clickable: (Station) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val station = items[index]
        // Keyed on clickable, remember keeps one StationClickHandler until a different callback is
        // passed.
        StationItem(station, remember(clickable) { StationClickHandler(clickable) })
    }
}
