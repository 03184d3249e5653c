/*
 * Asks the place search for a single result at a map point and reports the first one through
 * onSearchSuccess, or calls onFail when none comes back.
 */
package com.vellarex.ibd.base.model.poi

import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.PlaceSearchRequest
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.bean.PoiInfo

/** The named place nearest to a point of the map. */
class PoiMapPresenter : BasePresenter<PoiMapPresenter.PoiMapCallback>() {
    interface PoiMapCallback : BaseCallback {
        fun onSearchSuccess(poiInfo: PoiInfo)
    }

    fun search(latLng: LatLng) = netRequest(getRealTimeBusService().searchPlace(PlaceSearchRequest("", 1, latLng.latitude, latLng.longitude))) {
        val poi = it.data?.firstOrNull()
        // An empty or missing list fails with the backend's message, or with a fixed fallback text
        // when there is no message.
        if (poi != null) instance?.onSearchSuccess(poi) else instance?.onFail(this, it.message ?: "未找到地点")
    }
}
