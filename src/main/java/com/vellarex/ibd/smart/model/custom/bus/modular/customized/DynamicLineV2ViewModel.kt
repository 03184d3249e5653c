/*
 * For a page name, loads the dynamic line nearest the user's cached location, then the page's area
 * groups, an information menu and the line's stations, and publishes them through state flows. The
 * boarding station starts as the station closest to the user and can be replaced through
 * updateCurrentStation. requestLineStation swaps in the first line of a picked area group. The
 * stored line and stations feed the arguments for the area picker, station picker and order page,
 * so those rely on a prior successful load.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.DynamicSelectSite
import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.customize.bus.http.bean.PageTagInfo
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.ibd.base.domain.request.DynamicConnectionAreaStationRequest
import com.vellarex.ibd.base.domain.request.NearDynamicLineRequest
import com.vellarex.ibd.base.model.base.RequestState
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2.DynamicLineDetailsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalTime

/** The head of the line page: its name and operating time. */
data class DynamicLineHead(val lineName: String, val operationTime: String)

/** The V2 line page: the line of a page name nearest to the user, its stations, the boarding station, its menu and areas. */
class DynamicLineV2ViewModel : ViewModel() {
    /**
     * Starts as Loading and becomes Success only after show has stored the line and its stations,
     * or Error when the line lookup fails.
     */
    private val _loadingStatus = MutableStateFlow<RequestState<DynamicLineHead>>(RequestState.Loading())
    val loadingStatus: StateFlow<RequestState<DynamicLineHead>> = _loadingStatus
    private val _currentStation = MutableStateFlow<Station?>(null)
    /**
     * Nulls are filtered out, so collectors see nothing until a station exists; an empty station
     * list leaves it null.
     */
    val currentStation = _currentStation.filterNotNull()
    private val _menuState = MutableStateFlow<List<InformationMenuResponse>>(emptyList())
    val menuState: StateFlow<List<InformationMenuResponse>> = _menuState
    /**
     * Public and mutable; the map fragment collects it to draw markers.
     */
    val stations = MutableStateFlow<List<Station>>(emptyList())
    /**
     * An empty response until a line is shown, so its times and uuid mean nothing before then.
     */
    private var line = DynamicCarLinesResponse()
    private var groups: List<PageTagInfo> = emptyList()
    private var pageName = ""

    fun loadData(pageName: String) {
        this.pageName = pageName
        viewModelScope.launch {
            _loadingStatus.value = RequestState.Loading()
            val ids = DynamicLineDetailsRepository().getLineIds(pageName)
            val at = UserLocationCache.getLocationLatLng()
            val response = safeRequest { getDynamicBusService().lineInfo(NearDynamicLineRequest(at.latitude.toString(), ids, at.longitude.toString())) }
            val found = response.data?.lineBasicInfoDto
            // A nonzero code or a missing line sets Error with the message, or an empty text if
            // there is none, and skips the groups, menu and stations.
            if (response.code != 0 || found == null) return@launch run { _loadingStatus.value = RequestState.Error(response.message ?: "") }
            // A failed request here just leaves the groups empty.
            groups = safeRequest { getDynamicBusService().areaGroups(mapOf("pageName" to pageName)) }.data.orEmpty()
            _menuState.value = runCatching {
                // The menu call blocks for its first item on the IO dispatcher; any exception
                // gives an empty menu rather than failing the load.
                withContext(Dispatchers.IO) { getRealTimeBusService().informationMenu(InformationMenuRequest("WYGJ01")).blockingFirst().data }
            }.getOrNull().orEmpty()
            show(found)
        }
    }

    private suspend fun show(found: DynamicCarLinesResponse) {
        line = found
        val list = safeRequest { getDynamicBusService().stations(DynamicConnectionAreaStationRequest("1", found.lineUuid, "")) }.data.orEmpty()
        stations.value = list
        // Picks the station at the least distance from the user, so stations at 300 m and 120 m
        // give the 120 m one.
        _currentStation.value = list.minByOrNull { getDistance(it.getLatLng(), UserLocationCache.getLocationLatLng()) }
        // Success is set last, so observers reacting to it already find the new line's stations
        // and boarding station.
        _loadingStatus.value = RequestState.Success(DynamicLineHead(found.lineName, "运营时间:${found.upFirstBusTime}~${found.upLastBusTime}"))
    }

    fun updateCurrentStation(station: Station) {
        _currentStation.value = station
    }

    /** The area picker's page returns the picked group: its first line becomes the page's line. */
    suspend fun requestLineStation(group: PageTagInfo) {
        // A null or empty line array leaves the page unchanged.
        group.lineArray?.firstOrNull()?.let { show(it) }
    }

    /**
     * The picker receives the groups as JSON; before a load stores them, this is an empty array.
     */
    fun openSelectAreaPage(): Bundle = bundleOf(
        "className" to "com.vellarex.ibd.smart.model.custom.bus.modular.customized.SwitchAreaFragment", "title" to "选择运营区",
        "lineGroup" to Gson().toJson(groups)
    )

    fun isCurrentTimeInRange(): Boolean = runCatching {
        // True only strictly between the first and last up-bus times, so with 07:00 to 22:00,
        // exactly 07:00 gives false; a blank or unparseable time makes parse throw, which also
        // gives false.
        LocalTime.now().let { it.isAfter(LocalTime.parse(line.upFirstBusTime)) && it.isBefore(LocalTime.parse(line.upLastBusTime)) }
    }.getOrDefault(false)

    /** The list picker keeps the stations typed "1" for boarding: the line's boarding stops (types 0, 2, 3) go to it so. */
    fun openSelectSitePage(upOrDown: Int) = DynamicSelectSite(
        upOrDown, if (upOrDown == 1) stations.value.filter { it.stationType in listOf("0", "2", "3") }.map { it.copy(stationType = "1") } else stations.value,
        "1", line.lineUuid
    )

    /** The order page's arguments for a ride from the boarding station to [down]; an error when there is none. */
    fun openOrderPage(bundle: Bundle, down: Station, onError: (String) -> Unit, onSuccess: (Bundle) -> Unit) {
        // With no boarding station, the error fires and the bundle is left untouched.
        val up = _currentStation.value ?: return onError("请选择乘车站点")
        // Stations are compared by uuid, so boarding and destination must be different stops.
        if (up.stationUuid == down.stationUuid) return onError("乘车站点不能与目的站点一致")
        val gson = Gson()
        // The caller's bundle is filled in place and then handed back through onSuccess.
        bundle.putString("upStation", gson.toJson(up))
        bundle.putString("downStation", gson.toJson(down))
        bundle.putString("LineBaseInfo", gson.toJson(line))
        onSuccess(bundle)
    }
}
