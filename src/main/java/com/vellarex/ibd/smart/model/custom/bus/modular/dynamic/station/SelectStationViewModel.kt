/*
 * Holds the station-picking screen's data and applies each intent given to processIntent.
 * GetStationList groups the stations by initial and fills stationList and, in the same key order,
 * sideLetters. FilteredStations searches those groups, so it finds nothing until a list has been
 * loaded. FetchHotAndCollectStations publishes one combined SelectStationState.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vellarex.customize.bus.http.bean.DynamicSelectSite
import com.vellarex.customize.bus.http.bean.Station
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.list.FindStationListByCollectReq
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.list.MainCustomizeRequest
import kotlinx.coroutines.launch
import java.util.SortedMap

class SelectStationViewModel : ViewModel() {

    /**
     * Keys are single letters A to Z followed by "#", kept in that order by the map's comparator.
     */
    private val _stationList = MutableStateFlow(sortedMapOf<String, List<Station>>())
    val stationList: StateFlow<SortedMap<String, List<Station>>> = _stationList


    private val _sideLetters = MutableStateFlow(emptyList<String>())
    val sideLetters: StateFlow<List<String>> = _sideLetters


    private val _filteredStations = MutableStateFlow(emptyList<Station>())
    val filteredStations: StateFlow<List<Station>> = _filteredStations

    private val _selectStationState = MutableStateFlow(SelectStationState())
    val selectStationState: StateFlow<SelectStationState> = _selectStationState.asStateFlow()

    fun processIntent(intent: SelectStationIntent) {
        when (intent) {
            is SelectStationIntent.GetStationList -> {
                organizeStationListByInitial(intent.date)
            }

            is SelectStationIntent.FilteredStations -> {
                filterStationByName(intent.query)
            }

            is SelectStationIntent.FetchHotAndCollectStations -> {
                fetchHotAndCollectStations(intent.upLineOrDown, intent.lineUuid)
            }
        }
    }

    private fun organizeStationListByInitial(dynamicSelectSite: DynamicSelectSite) {
        // upOrDown is compared as text: 0 keeps stations whose stationType is "0", while 2 keeps
        // every station.
        val type = "${dynamicSelectSite.upOrDown}"
        val newDate = dynamicSelectSite.stations.filter {
            type == it.stationType || type == "2"
        }

        // "#" 分组排在字母之后
        val stations = newDate.groupBy { station ->
            val firstChar = station.stationIndex.firstOrNull()?.uppercaseChar()
            // Beyond isLetter, the range check sends a letter such as É into "#", as it does
            // digits and an empty stationIndex.
            if (firstChar != null && firstChar.isLetter() && firstChar in 'A'..'Z') {
                firstChar.toString()
            } else {
                "#"
            }
        }.toSortedMap(compareBy<String> { if (it == "#") "~" else it })

        _stationList.value = stations
        _sideLetters.value = stations.keys.toList()
    }

    private fun filterStationByName(searchQuery: String) {

        val query = searchQuery

        // Results follow group order and then source order within a group; an empty query matches
        // every station.
        _filteredStations.value = stationList.value.values
            .asSequence()
            .flatten()
            .filter { station ->
                station.stationName.contains(query, ignoreCase = true) ||
                        station.englishName.contains(query, ignoreCase = true)
            }
            .toList()

    }

    private fun fetchHotAndCollectStations(upLineOrDown: String, lineUuid: String) {
        // Sets the first two constructor values of the state to true and an empty string before
        // the queries start.
        _selectStationState.value = _selectStationState.value.copy(true, "")
        viewModelScope.launch {
            val hot = safeRequest { MainCustomizeRequest.findStationListByHot(upLineOrDown, lineUuid) }
            val collected = safeRequest { MainCustomizeRequest.findStationListByCollect(FindStationListByCollectReq(), upLineOrDown, lineUuid) }
            // A non-zero code on either response gives an error state. The hot response's message
            // wins if both fail, and an empty message becomes "查询失败". A success builds a fresh
            // state with null data read as empty lists.
            _selectStationState.value = if (hot.code != 0 || collected.code != 0) SelectStationState(error = (if (hot.code != 0) hot else collected).message.ifEmpty { "查询失败" })
            else SelectStationState(hotStation = hot.data.orEmpty(), collectionStation = collected.data.orEmpty())
        }
    }
}
