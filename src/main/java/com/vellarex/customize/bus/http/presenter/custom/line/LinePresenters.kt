/*
 * Holds the presenters behind the customized-bus line screens, from page cards to prices and
 * no-shift orders. Every class here except PageLineListPresenter binds a callback view. Those
 * classes send one customBusApiService call through netRequest, which reports begin, finish and
 * failure to that view and gives the reply to one callback method. PageLineListPresenter instead
 * passes its call to ObservablePresenter's request. PageListPresenter is the only class that adds
 * logic, filtering cards by the login state in UserLoginCache.
 */
package com.vellarex.customize.bus.http.presenter.custom.line

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.cache.UserLoginCache

/** The cards of the customized-bus page. */
class PageListPresenter : BasePresenter<PageListPresenter.PageListCallback>() {
    interface PageListCallback : BaseCallback {
        fun pageListSuccess(data: ResultBean<List<PageCardInfo>>)
    }

    /**
     * The card list reaches the view unfiltered; filtering is the separate filterPageFromLogin.
     * That filter treats a null list as empty and returns a new ArrayList. For example, cards with
     * needLogin "0", "1" and null keep the first and third while signed out, and all three while
     * signed in.
     */
    fun getPageList() = netRequest(customBusApiService.pageList()) { instance?.pageListSuccess(it) }

    /** The cards the current user may see: those with needLogin "1" only when signed in. */
    fun filterPageFromLogin(list: List<PageCardInfo>?): ArrayList<PageCardInfo> =
        ArrayList(list.orEmpty().filter { it.needLogin != "1" || UserLoginCache.isLogin() })
}

/** The line groups of one card. */
class PageLineListPresenter : ObservablePresenter<List<PageTagInfo>>() {
    /**
     * The cardId is wrapped in a PageLineRequest, and the result goes through ObservablePresenter
     * rather than a callback interface.
     */
    fun getLineInfoList(cardId: String) = request(customBusApiService.pageLineList(PageLineRequest(cardId)))
}

/** Lines whose name or stations match a text: their lineUuids. */
class LineSearchPresenter : BasePresenter<LineSearchPresenter.LineSearchCallback>() {
    interface LineSearchCallback : BaseCallback {
        /**
         * Both the list and its entries are nullable, so the view may get a null result or null
         * uuids.
         */
        fun onSearchSuccess(data: ResultBean<List<String?>?>)
    }

    /**
     * The LineSearchRequest is built by the caller and sent unchanged.
     */
    fun searchLine(request: LineSearchRequest) = netRequest(customBusApiService.lineSearch(request)) { instance?.onSearchSuccess(it) }
}

/**
 * Fetches the route points of one line direction and hands them to the bound view.
 */
class LineTracePointPresenter : BasePresenter<LineTracePointPresenter.LineTracePointCallback>() {
    interface LineTracePointCallback : BaseCallback {
        fun onTracePointSuccess(data: ResultBean<ArrayList<PointLatLng>>)
    }

    /**
     * The LineDirectionRequest selects the line and direction; the points come back as the service
     * sends them.
     */
    fun getLineTracePoint(request: LineDirectionRequest) =
        netRequest(customBusApiService.lineTrace(request)) { instance?.onTracePointSuccess(it) }
}

/** The line a bus (by its plate number) runs on. */
class LineBusPlateNumByLineInfoPresenter : BasePresenter<LineBusPlateNumByLineInfoPresenter.LineBusPlateNumByLineInfoCallback>() {
    interface LineBusPlateNumByLineInfoCallback : BaseCallback {
        fun onPlateByLineInfoSuccess(data: ResultBean<DynamicCarLinesResponse>)
    }

    /**
     * The plate is carried in a ScanRequestTicket, and the answer describes the line found for it.
     */
    fun getPlateByLineInfo(request: ScanRequestTicket) =
        netRequest(customBusApiService.lineByPlate(request)) { instance?.onPlateByLineInfoSuccess(it) }
}

/**
 * Fetches a line's price entries for the request and hands them to the bound view.
 */
class LinePriceInfoPresenter : BasePresenter<LinePriceInfoPresenter.LinePriceInfoCallback>() {
    interface LinePriceInfoCallback : BaseCallback {
        fun onPriceInfoSuccess(data: ResultBean<ArrayList<LinePriceInfoResponse>>)
    }

    fun getLinePriceInfo(request: LinePriceInfoRequest) =
        netRequest(customBusApiService.linePrice(request)) { instance?.onPriceInfoSuccess(it) }
}

/** An on-board ride with no shift, stored unpaid. */
class LineNoShiftOrderPresenter : BasePresenter<LineNoShiftOrderPresenter.LineNoShiftOrderCallback>() {
    interface LineNoShiftOrderCallback : BaseCallback {
        fun onNoShiftOrderSuccess(data: ResultBean<OrderByResponse>)
    }

    /**
     * The caller fills NoShiftOrderRequest; the reply carries the created order.
     */
    fun noShiftOrder(request: NoShiftOrderRequest) =
        netRequest(customBusApiService.noShiftOrder(request)) { instance?.onNoShiftOrderSuccess(it) }
}
