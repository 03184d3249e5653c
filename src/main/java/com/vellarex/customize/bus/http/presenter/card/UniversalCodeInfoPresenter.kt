/*
 * Requests the details of a scanned universal code and hands them to the bound callback, while
 * choosing which ride code to show is left to a private XiAnQrCodePresenter. The caller passes the
 * returned list into getQrCodeFromTime. Because the picker keeps its position between calls,
 * resetQrIndex is needed whenever a new list replaces the old one.
 */
package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.QrCodeResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UniversalCodeInfo
import com.vellarex.customize.bus.http.bean.UniversalCodeRequest
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Fetches a universal code; picks its ride codes by time as XiAnQrCodePresenter does. */
class UniversalCodeInfoPresenter : BasePresenter<UniversalCodeInfoPresenter.UniversalCodeInfoCallback>() {

    interface UniversalCodeInfoCallback : BaseCallback {
        fun universalCodeInfo(data: ResultBean<UniversalCodeInfo>)
    }

    private val netExecute = NetExecute()
    /**
     * Used only for its index and time logic; it is never bound to a callback and never fetches
     * here.
     */
    private val picker = XiAnQrCodePresenter()

    fun get(qrCode: String) {
        netExecute.execute(getBusCardService().universalCodeInfo(UniversalCodeRequest(qrCode)), object : NetExecute.Callback<ResultBean<UniversalCodeInfo>> {
            override fun onStart() {
                instance?.onRequestBegin(this@UniversalCodeInfoPresenter)
            }

            override fun onSuccess(data: ResultBean<UniversalCodeInfo>) {
                instance?.universalCodeInfo(data)
            }

            override fun onFinish() {
                instance?.onRequestFinish(this@UniversalCodeInfoPresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@UniversalCodeInfoPresenter, e)
            }
        })
    }

    fun resetQrIndex() = picker.resetQrIndex()

    fun getQrCodeFromTime(list: List<QrCodeResponse>) = picker.getQrCodeFromTime(list)
}
