/*
 * Loads operation areas for a page around the user's cached location and splits them by running
 * mode. getOperationArea sets Loading and builds the request from the page name and cached
 * coordinates. Inside viewModelScope it then parses each group line's dispatch areas into lists of
 * LatLng points. Lines whose runningMode is "1" go to lineModeResult and all others go to
 * areaModeResult, both keyed by line info. Success is published before the two maps, so a
 * loadState collector may briefly see the previous maps.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.switchArea

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.domain.request.LinesByPublishTabNameReq
import com.vellarex.ibd.base.domain.response.LinesByPublishTabNameResp
import com.vellarex.ibd.base.model.base.RequestState
import com.vellarex.ibd.base.model.cache.UserLocationCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SwitchAreaViewModel : ViewModel() {

    private val _loadState = MutableStateFlow<RequestState<String>>(RequestState.Loading())
    val loadState: StateFlow<RequestState<String>> = _loadState.asStateFlow()

    private val _areaModeResult =
        MutableStateFlow<Map<LinesByPublishTabNameResp.GroupLine.LineInfo, List<List<LatLng>>>>(
            emptyMap()
        )
    val areaModeResult: StateFlow<Map<LinesByPublishTabNameResp.GroupLine.LineInfo, List<List<LatLng>>>> =
        _areaModeResult.asStateFlow()

    private val _lineModeResult =
        MutableStateFlow<Map<LinesByPublishTabNameResp.GroupLine.LineInfo, List<List<LatLng>>>>(
            emptyMap()
        )
    val lineModeResult: StateFlow<Map<LinesByPublishTabNameResp.GroupLine.LineInfo, List<List<LatLng>>>> =
        _lineModeResult.asStateFlow()

    fun processIntent(intent: SwitchAreaIntent) {
        when (intent) {
            is SwitchAreaIntent.GetOperationArea -> getOperationArea(pageName = intent.pageName)
        }
    }

    fun getOperationArea(pageName: String) {
        _loadState.value = RequestState.Loading()
        // The location is read once, when this method is called, not when the request runs.
        val locationLatLng = UserLocationCache.locationLatLng
        val req = LinesByPublishTabNameReq(
            publishTabName = pageName,
            lat = locationLatLng.latitude.toString(),
            lng = locationLatLng.longitude.toString(),
        )
        viewModelScope.launch {
            val result = safeRequest { OperationAreaRequest(req) }
            if (result.isSuccessful) {
                // A successful response with null data is reported as Success with empty maps.
                result.data?.let { response ->
                    // 展开所有线路分组，解析调度区域坐标
                    val mapRen = response.flatMap { linesByPublishTabNameResp ->
                        linesByPublishTabNameResp.groupLines.map { groupLine ->
                            val lineInfo = groupLine.lineInfo
                            // Each dispatch area becomes its own point list, so every line maps to
                            // a list of polygons.
                            val dispatchAreaList = groupLine.dispatchAreaList.map { dispatchArea ->
                                dispatchArea.lngLat.split(";").mapNotNull {
                                    // Points are ';'-separated "lng,lat" pairs. Points with fewer
                                    // than two numeric parts are skipped, and extra parts are ignored.
                                    val parts = it.split(",")
                                    val lng = parts.getOrNull(0)?.trim()?.toDoubleOrNull()
                                    val lat = parts.getOrNull(1)?.trim()?.toDoubleOrNull()
                                    // LatLng takes latitude first, so the order is swapped from
                                    // the text. For example, "120.1,30.2" becomes LatLng(30.2,
                                    // 120.1).
                                    if (lng != null && lat != null) LatLng(lat, lng) else null
                                }
                            }
                            Triple(lineInfo, dispatchAreaList, lineInfo.runningMode)
                        }
                    }

                    //运营模式：1 为线路模式，其余为区域模式

                    val lineModeResult = mapRen.filter {
                        // associate keeps the last entry for a repeated line-info key, so the
                        // areas from an earlier equal key are dropped.
                        it.third == "1"
                    }.associate { it.first to it.second }

                    val areaModeResult = mapRen.filter {
                        it.third != "1"
                    }.associate { it.first to it.second }

                    _loadState.value = RequestState.Success("")
                    _areaModeResult.value = areaModeResult
                    _lineModeResult.value = lineModeResult

                } ?: run {
                    _loadState.value = RequestState.Success("")
                    _areaModeResult.value = emptyMap()
                    _lineModeResult.value = emptyMap()
                }

            } else {
                // On failure, both maps keep their previous values.
                _loadState.value = RequestState.Error(result.message)
            }

        }
    }
}
