/*
 * Runs AMap route searches between two points and reports them to the bound SearchPlanCallback.
 * search builds the RouteSearch on first use with this presenter as listener, signals begin, and
 * starts either a walking query or a bus query in the user's city. AMap then calls a listener
 * method, which goes through answer to deliver the result or a failure and then signals finish.
 * onReplaceLine rewrites the line names of the returned bus paths in place.
 */
package com.vellarex.customize.bus.http.presenter.custom

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusPath
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.smart.model.custom.bus.dao.KeyWordDao
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.BusPathUtils

/** Bus and walking routes from AMap's route search (stubs/amaproute stands in for the maker's server). */
class SearchPlanPresenter : BasePresenter<SearchPlanPresenter.SearchPlanCallback>(), RouteSearch.OnRouteSearchListener {

    /**
     * ALL has no branch of its own in search, so it runs the bus query, like BUS.
     */
    enum class PlanType { BUS, WALK, ALL }

    interface SearchPlanCallback : BaseCallback {
        fun onBusRouteSearched(result: BusRouteResult?)
        fun onWalkRouteSearched(result: WalkRouteResult?)
        fun onRideRouteSearched(result: RideRouteResult?)
    }

    /**
     * Null until first use, so initSearchPlanPresenter need not be called before search.
     */
    private var routeSearch: RouteSearch? = null

    fun initSearchPlanPresenter(context: Context) {
        routeSearch = RouteSearch(context).also { it.setRouteSearchListener(this) }
        // The plans' rides find their lines' real-time keys in the keyword library: have it loaded by then.
        KeyWordDao.getSearchAllLine { }
    }

    /** searchType is AMap's bus mode: 0 fastest, 2 fewest changes, 3 least walking. */
    fun search(from: LatLonPoint, to: LatLonPoint, type: PlanType, searchType: Int = 0, context: Context) {
        if (routeSearch == null) initSearchPlanPresenter(context)
        instance?.onRequestBegin(this)
        val fromAndTo = RouteSearch.FromAndTo(from, to)
        // The !! holds because the first line of search sets routeSearch whenever it was null.
        if (type == PlanType.WALK) routeSearch!!.calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery(fromAndTo))
        else routeSearch!!.calculateBusRouteAsyn(RouteSearch.BusRouteQuery(fromAndTo, searchType, UserLocationCache.getRealCityCode(), 0))
    }

    /** Shows AMap's line names in the local form ("600路(西安火车站--大雁塔)" -> "600路"). */
    fun onReplaceLine(paths: List<BusPath>) = paths.forEach { path ->
        path.steps.forEach { step -> step.busLines?.forEach { it.busLineName = BusPathUtils.getLocalBusLineName(it.busLineName) } }
    }

    private fun <T> answer(result: T?, code: Int, deliver: (T?) -> Unit) {
        // 1000 is AMap's success code; any other code sends a failure message that carries it.
        // Finish is signalled either way, so each begin is matched.
        if (code == 1000) deliver(result) else instance?.onFail(this, "路线规划失败($code)")
        instance?.onRequestFinish(this)
    }

    override fun onBusRouteSearched(result: BusRouteResult?, code: Int) = answer(result, code) { instance?.onBusRouteSearched(it) }

    override fun onWalkRouteSearched(result: WalkRouteResult?, code: Int) = answer(result, code) { instance?.onWalkRouteSearched(it) }

    override fun onRideRouteSearched(result: RideRouteResult?, code: Int) = answer(result, code) { instance?.onRideRouteSearched(it) }
}
