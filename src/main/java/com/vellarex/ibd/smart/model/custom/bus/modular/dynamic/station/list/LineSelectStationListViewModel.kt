/*
 * Keeps the station-selection state for one line and routes each intent to a private handler.
 * FilterStationType stores the full station list and the index of the boarding station.
 * FilteredStations then searches only that stored list and writes its matches to a separate flow,
 * so it has to run after FilterStationType. FetchHotAndCollectStations makes two requests one
 * after the other and publishes their merged stations as a request state, which does not touch the
 * list used for filtering.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.RequestState
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.SelectStationState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LineSelectStationListViewModel : ViewModel() {
    private val _stationList = MutableStateFlow<List<Station>>(emptyList())
    val stationList: StateFlow<List<Station>> = _stationList.asStateFlow()

    /**
     * Starts as Loading, so observers show loading before any fetch has been requested.
     */
    private val _selectStationState = MutableStateFlow<RequestState<SelectStationState>>(RequestState.Loading())
    val selectStationState: StateFlow<RequestState<SelectStationState>> = _selectStationState.asStateFlow()

    private val _filteredStations = MutableStateFlow<List<Station>>(emptyList())
    val filteredStations: StateFlow<List<Station>> = _filteredStations.asStateFlow()

    /**
     * Stays -1 until FilterStationType runs. It is also -1 when upStation's uuid is not in the
     * list, because indexOfFirst returns -1 when nothing matches.
     */
    private val _upStationIndex = MutableStateFlow(-1)
    val upStationIndex: StateFlow<Int> = _upStationIndex.asStateFlow()

    fun processIntent(intent: LineSelectStationListIntent) {
        when (intent) {
            is LineSelectStationListIntent.FetchHotAndCollectStations -> {
                fetchHotAndCollectStations(
                    upLineOrDown = intent.upLineOrDown,
                    lineUuid = intent.lineUuid
                )
            }

            is LineSelectStationListIntent.FilteredStations -> {
                filterStationByName(intent.query)
            }

            is LineSelectStationListIntent.FilterStationType -> {
                filterStationType(intent.stations, intent.upStation)
            }
        }
    }

    private fun filterStationType(stations: List<Station>, upStation: Station) {

        // 查找 upStation 在 stations 列表中的索引
        val index = stations.indexOfFirst { it.stationUuid == upStation.stationUuid }

        _upStationIndex.value = index

        // 更新站点列表
        _stationList.value = stations
    }

    private fun filterStationByName(searchQuery: String) {
        // Matching is case-insensitive on either stationName or englishName. For example, the
        // query "cen" keeps a station named "Central". Before any FilterStationType, the stored
        // list is empty, so the result is empty too.
        val filteredList = stationList.value.filter { station ->
            station.stationName.contains(searchQuery, ignoreCase = true) || station.englishName.contains(
                searchQuery,
                ignoreCase = true
            )
        }.toList() // 使用 .toList() 创建新实例
        _filteredStations.value = filteredList
    }

    private fun fetchHotAndCollectStations(
        upLineOrDown: String,
        lineUuid: String
    ) {
        // Resetting to Loading lets observers tell that a new request is in progress before either
        // call finishes.
        _selectStationState.value = RequestState.Loading()
        viewModelScope.launch {
            // 第一步：获取热门站点
            val hotResponse =
                safeRequest { MainCustomizeRequest.findStationListByHot(upLineOrDown, lineUuid) }
            // The collect request runs only if the hot request succeeded. A hot failure publishes
            // its message and skips the second call.
            if (hotResponse.isSuccessful) {

                // Null data counts as an empty list, not as an error.
                val hotStations = hotResponse.data ?: emptyList()

                // 第二步：获取收藏站点
                val collectResponse =
                    safeRequest {
                        MainCustomizeRequest.findStationListByCollect(
                            data = FindStationListByCollectReq(),
                            upLineOrDown = upLineOrDown,
                            lineUuid = lineUuid
                        )
                    }

                if (collectResponse.isSuccessful) {
                    // Hot stations come first, then collected ones, with no de-duplication. For
                    // example, hot [A, B] and collected [B] give [A, B, B].
                    val collectedStations = collectResponse.data ?: emptyList()

                    // 合并热门站点和收藏站点
                    val mergedStations = (hotStations + collectedStations)
                    // 更新结果
                    _selectStationState.value =
                        RequestState.Success(SelectStationState(mergedStations))
                } else {
                    // 处理收藏站点请求失败的情况
                    _selectStationState.value =
                        RequestState.Error(collectResponse.message.ifEmpty { "查询失败" })
                }
            } else {
                // 处理热门站点请求失败的情况
                _selectStationState.value =
                    RequestState.Error(hotResponse.message.ifEmpty { "查询失败" })
            }
        }

    }

}
