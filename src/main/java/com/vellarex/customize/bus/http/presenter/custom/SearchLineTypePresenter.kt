package com.vellarex.customize.bus.http.presenter.custom

import com.vellarex.customize.bus.http.bean.SearchLineTypeRequest
import com.vellarex.customize.bus.http.bean.SearchLineTypeResponse
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** The type of a line between two points of a trip. */
class SearchLineTypePresenter : ObservablePresenter<SearchLineTypeResponse>() {
    fun searchLineType(bean: SearchLineTypeRequest) = request(getRealTimeBusService().lineType(bean))
}
