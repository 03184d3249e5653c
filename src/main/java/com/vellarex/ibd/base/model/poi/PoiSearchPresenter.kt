/*
 * Runs place searches for the attached view through one NetExecute. searchPoi builds a
 * PlaceSearchRequest from a text, a size and a point, and maps NetExecute's callbacks onto the
 * view's onRequestBegin, onPoiSearched, onFail and onRequestFinish. instance is nullable, so each
 * call is skipped when no view is attached.
 */
package com.vellarex.ibd.base.model.poi

import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.PlaceSearchRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.UserLocationCache

/** Places (and stations) whose name or address holds the text, nearest to the user first. */
class PoiSearchPresenter : BasePresenter<PoiSearchPresenter.PoiSearchCallback>() {

    interface PoiSearchCallback : BaseCallback {
        fun onPoiSearched(result: List<PoiInfo>, queryString: String)
    }

    private val netExecute = NetExecute()

    /**
     * size defaults to 20 and at to the user's cached location; PoiMapFragment passes an empty
     * text, size 1 and the map centre.
     */
    fun searchPoi(text: String, size: Int = 20, at: LatLng = UserLocationCache.getLocationLatLng()) {
        netExecute.execute(getRealTimeBusService().searchPlace(PlaceSearchRequest(text, size, at.latitude, at.longitude)),
            object : NetExecute.Callback<ResultBean<List<PoiInfo>>> {
                override fun onStart() {
                    instance?.onRequestBegin(this@PoiSearchPresenter)
                }

                override fun onSuccess(data: ResultBean<List<PoiInfo>>) {
                    // Only code 0 counts as success. A null list is reported as empty, and the
                    // query text is passed back so the view can match an answer to its query.
                    if (data.code == 0) instance?.onPoiSearched(data.data ?: emptyList(), text)
                    else instance?.onFail(this@PoiSearchPresenter, data.message)
                }

                override fun onFinish() {
                    instance?.onRequestFinish(this@PoiSearchPresenter)
                }

                override fun onError(e: String) {
                    instance?.onFail(this@PoiSearchPresenter, e)
                }
            })
    }
}
