/*
 * Defines the intents a station picker sends to its view model, and the state it renders: a
 * loading flag, error text, hot stations and collected stations.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import com.vellarex.customize.bus.http.bean.DynamicSelectSite
import com.vellarex.customize.bus.http.bean.Station

sealed class SelectStationIntent {
    class GetStationList(val date: DynamicSelectSite) : SelectStationIntent()
    class FilteredStations(val query: String) : SelectStationIntent()
    class FetchHotAndCollectStations(val upLineOrDown: String, val lineUuid: String) : SelectStationIntent()
}

/** The hot and collected stations of a picker, or their loading / error. */
data class SelectStationState(
    val loading: Boolean = false, val error: String = "", val hotStation: List<Station> = emptyList(),
    val collectionStation: List<Station> = emptyList()
) {
    /**
     * Builds a finished state with stations as the hot list, nothing collected, no error and not
     * loading.
     */
    constructor(stations: List<Station>) : this(hotStation = stations)
}
