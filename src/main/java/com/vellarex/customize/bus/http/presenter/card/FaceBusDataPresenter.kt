package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.FaceBusData
import com.vellarex.customize.bus.http.bean.FaceBusDataRequest
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** One page of face-boarding rides, newest first (dates "yyyy-MM-dd" or empty for all). */
class FaceBusDataPresenter : ObservablePresenter<List<FaceBusData>>() {
    fun get(accountId: String, startDate: String, endDate: String, pageNum: String, pageSize: String) =
        request(getBusCardService().faceBusData(FaceBusDataRequest(accountId, startDate, endDate, pageNum, pageSize)))
}
