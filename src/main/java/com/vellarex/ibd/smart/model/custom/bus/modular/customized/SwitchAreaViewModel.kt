/*
 * Builds map outlines of operation areas for a list of line-group tags and publishes them through
 * a state flow. getOperationArea sets the state to loading, then in a coroutine requests the areas
 * for each tag in turn and turns each area into a list of LatLng points. It ends with either a
 * success carrying the tags that produced points or an error. The tags passed in are also changed:
 * the first is marked checked and each answered tag gets a running mode.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.OperationAreaRequest
import com.vellarex.customize.bus.http.bean.PageTagInfo
import com.vellarex.customize.bus.http.bean.SwitchOperationArea
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.ibd.base.model.base.RequestState
import com.vellarex.ibd.base.model.util.toDoubleSafely
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SwitchAreaViewModel : ViewModel() {

    /**
     * Starts as Loading, so collectors see a loading state before any request is made.
     */
    private val _loadState = MutableStateFlow<RequestState<List<SwitchOperationArea>>>(RequestState.Loading())
    val loadState = _loadState.asStateFlow()

    fun getOperationArea(lineGroup: List<PageTagInfo>) {
        _loadState.value = RequestState.Loading()

        // first() throws on an empty list, so callers must pass at least one tag; this runs before
        // the coroutine starts.
        lineGroup.first().isChecked = true

        viewModelScope.launch {


            val switchArea = arrayListOf<SwitchOperationArea>()
            // Tags are requested one after another inside a single coroutine, so the result keeps
            // the input order.
            lineGroup.forEach { pageTagInfo ->
                val lineArray = pageTagInfo.lineArray!!
                val lineUuids = lineArray.joinToString(",") { it.lineUuid }
                val response =
                    safeRequest { customBusApiService.getOperationArea(OperationAreaRequest(lineUuids)) }
                // A failed response skips its tag without ending the loop.
                if (response.isSuccessful) {
                    val areaList = arrayListOf<List<LatLng>>()
                    response.data?.forEach { area ->
                        if (area.lineInfo.runningMode == "1") {
                            // runningMode is overwritten for each area, so the last area in the
                            // response decides the tag's mode.
                            pageTagInfo.runningMode = "1"
                            val points =
                                area.lineMapList.map {
                                    LatLng(
                                        it.lat.toDoubleSafely(),
                                        it.lng.toDoubleSafely()
                                    )
                                }
                            areaList.add(points)
                        } else {
                            pageTagInfo.runningMode = "2"
                            // dispatchAreaList must be non-null in this branch or the loop throws.
                            area.dispatchAreaList!!.forEach { mapInfo ->
                                val points = mapInfo.tbaLngLat.split(";").filter { it.contains(",") }.map {
                                    // Each pair is stored longitude first, so
                                    // "116.4,39.9;116.5,39.8" yields LatLng(39.9, 116.4) and
                                    // LatLng(39.8, 116.5); a pair without a comma is skipped.
                                    val (lng, lat) = it.split(",")
                                    LatLng(lat.toDoubleSafely(), lng.toDoubleSafely())
                                }
                                areaList.add(points)
                            }
                        }
                    }

                    // A tag whose response yielded no point lists is left out of the result.
                    if (areaList.isNotEmpty()) {
                        switchArea.add(SwitchOperationArea(pageTagInfo, areaList))
                    }
                }
            }

            // The error is set only when no tag produced an area; if some requests fail but others
            // succeed, the state is still Success.
            if (switchArea.isEmpty()) {
                _loadState.value = RequestState.Error("无运营区")
            } else {
                _loadState.value = RequestState.Success(switchArea)
            }
        }
    }
}
