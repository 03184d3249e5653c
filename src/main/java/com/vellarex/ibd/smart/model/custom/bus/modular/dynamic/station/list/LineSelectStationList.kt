/*
 * Handles picking a station along one line: view-model intents, request helpers for a line's hot
 * and collected stations, and a screen listing the line's stations. The screen reads the view
 * model's station list, boarding index and request state as Compose state. It sends two intents
 * when it first appears, and only stations after the boarding one can be chosen.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.vellarex.customize.bus.http.bean.DynamicSelectSite
import com.vellarex.ibd.base.domain.request.HotStationRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.model.base.RequestState

/**
 * Requests the view model handles for this screen.
 */
sealed class LineSelectStationListIntent {
    class FetchHotAndCollectStations(val upLineOrDown: String, val lineUuid: String) : LineSelectStationListIntent()
    class FilteredStations(val query: String) : LineSelectStationListIntent()
    /**
     * Carries the line's stations and the station treated as the boarding point.
     */
    class FilterStationType(val stations: List<Station>, val upStation: Station) : LineSelectStationListIntent()
}

/** The collected stations are the signed-in user's own (none for a guest). */
class FindStationListByCollectReq

/** Hot and collected stations of a line, as stations of it. */
object MainCustomizeRequest {
    /**
     * Both helpers build the same HotStationRequest from direction and line uuid; only the service
     * call differs.
     */
    suspend fun findStationListByHot(upLineOrDown: String, lineUuid: String): ResultBean<List<Station>> =
        getDynamicBusService().hotStationList(HotStationRequest(upLineOrDown, lineUuid))

    suspend fun findStationListByCollect(data: FindStationListByCollectReq, upLineOrDown: String, lineUuid: String): ResultBean<List<Station>> =
        getDynamicBusService().collectStations(HotStationRequest(upLineOrDown, lineUuid))
}

/** A line's stations in order; stations before the boarding one are greyed and cannot be picked. */
@Composable
fun LineSelectStationListScreen(
    viewModel: LineSelectStationListViewModel, dynamicSelectSite: DynamicSelectSite, onStationSelected: (Station) -> Unit, onDismiss: () -> Unit
) {
    val stations by viewModel.stationList.collectAsState()
    val upIndex by viewModel.upStationIndex.collectAsState()
    val state by viewModel.selectStationState.collectAsState()
    // Keyed on Unit, so the two intents are sent once when the screen enters composition, not on
    // recomposition. The station list is set up before hot and collected stations are fetched.
    LaunchedEffect(Unit) {
        // A freshly constructed Station is passed as the boarding station.
        viewModel.processIntent(LineSelectStationListIntent.FilterStationType(dynamicSelectSite.stations, Station()))
        viewModel.processIntent(LineSelectStationListIntent.FetchHotAndCollectStations(dynamicSelectSite.upLineOrDown, dynamicSelectSite.lineUuid))
    }
    Column(Modifier.fillMaxSize()) {
        // Only calls onDismiss; no station is reported.
        TextButton(onClick = onDismiss) { Text("关闭") }
        (state as? RequestState.Success)?.data?.hotStation?.let { hot -> Text("常用：" + hot.joinToString("、") { it.stationName }, Modifier.padding(12.dp)) }
        (state as? RequestState.Error)?.let { Text(it.message, Modifier.padding(12.dp)) }
        LazyColumn {
            // Row i is pickable only when i > upIndex. With upIndex 2, rows 0 to 2 are grey and
            // disabled and row 3 onward can be tapped; an index of -1 enables every row.
            itemsIndexed(stations) { i, station ->
                val enabled = i > upIndex
                // Color.Unspecified keeps the text style's default colour for enabled rows.
                Text(station.stationName, color = if (enabled) Color.Unspecified else Color.Gray,
                    modifier = Modifier.fillMaxWidth().clickable(enabled) { onStationSelected(station) }.padding(12.dp))
            }
        }
    }
}
