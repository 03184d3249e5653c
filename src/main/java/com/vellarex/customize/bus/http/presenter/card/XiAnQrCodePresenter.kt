/*
 * Fetches the card's ride codes for the bound callback and, separately, picks from a list the
 * first code whose end time lies after the server time. qrIndex remembers where picking stopped,
 * so repeated calls on one list only move forward until resetQrIndex.
 */
package com.vellarex.customize.bus.http.presenter.card

import com.vellarex.customize.bus.http.bean.QrCodeInfoResponse
import com.vellarex.customize.bus.http.bean.QrCodeResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.util.TimeConfig

/** Fetches the card's ride codes and picks the one valid now, moving forward through the list. */
class XiAnQrCodePresenter : BasePresenter<XiAnQrCodePresenter.QrCodeCallback>() {

    interface QrCodeCallback : BaseCallback {
        fun onQrCodeSuccess(data: ResultBean<QrCodeInfoResponse>)
    }

    private val netExecute = NetExecute()
    /**
     * Index of the last picked code, from 0 up to the list size; the size means every code has
     * expired.
     */
    private var qrIndex = 0

    fun getQrCode() {
        netExecute.execute(getBusCardService().qrCode(), object : NetExecute.Callback<ResultBean<QrCodeInfoResponse>> {
            override fun onStart() {
                instance?.onRequestBegin(this@XiAnQrCodePresenter)
            }

            override fun onSuccess(data: ResultBean<QrCodeInfoResponse>) {
                instance?.onQrCodeSuccess(data)
            }

            override fun onFinish() {
                instance?.onRequestFinish(this@XiAnQrCodePresenter)
            }

            override fun onError(e: String) {
                instance?.onFail(this@XiAnQrCodePresenter, e)
            }
        })
    }

    fun resetQrIndex() {
        qrIndex = 0
    }

    /** The first code from the current one on that has not expired; null when all have (fetch new ones). */
    fun getQrCodeFromTime(list: List<QrCodeResponse>): QrCodeResponse? {
        val now = TimeConfig.getTimeFromServer()
        for (i in qrIndex until list.size) {
            // Example: with end times 100, 200, 300, now 150 and qrIndex 0, the pick is index 1;
            // later, at now 250, the search starts at 1 and picks index 2.
            if (list[i].endTime > now) {
                qrIndex = i
                return list[i]
            }
        }
        // Leaving qrIndex at the size makes later calls on the same list return null at once until
        // a reset.
        qrIndex = list.size
        return null
    }
}
