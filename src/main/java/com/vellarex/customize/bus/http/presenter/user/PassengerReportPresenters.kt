/*
 * Holds three user-service calls about passengers: storing passenger details, reporting a ride,
 * and reading the line behind an in-bus QR code. Each presenter sends its request unchanged
 * through netRequest. netRequest reports begin, finish and failure to the bound view and passes
 * the reply to one callback method.
 */
package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.PassengerInfoRequest
import com.vellarex.customize.bus.http.bean.QRCodeLineInfoRequest
import com.vellarex.customize.bus.http.bean.QRCodeLineInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UserInfoCollection
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Stores the signed-in user's passenger information (name, document, gender). */
class UserInfoReportPresenter : BasePresenter<UserInfoReportPresenter.UserInfoReportCallback>() {
    interface UserInfoReportCallback : BaseCallback {
        fun userInfoReportSuccess(data: ResultBean<String>)
    }

    /**
     * The UserInfoCollection is sent as the caller built it.
     */
    fun userInfoReport(bean: UserInfoCollection) = netRequest(getUserApiService().infoReport(bean)) { instance?.userInfoReportSuccess(it) }
}

/** Reports a ride; the answer's data is the time the backend recorded. */
class PassengerInfoPresengter : BasePresenter<PassengerInfoPresengter.PassengerInfoCallback>() {
    interface PassengerInfoCallback : BaseCallback {
        /**
         * The second parameter, requestFail, is always the whole reply, not only on failure. A
         * view can therefore read both the recorded time and the status.
         */
        fun passengerInfo(data: String, requestFail: ResultBean<String>)
    }

    /**
     * A null data becomes "", so the first argument is never null. For example, a reply whose data
     * is null yields passengerInfo("", reply).
     */
    fun passengerInfo(bean: PassengerInfoRequest) =
        netRequest(getUserApiService().rideReport(bean)) { instance?.passengerInfo(it.data.orEmpty(), it) }
}

/** The line and bus of a QR code printed in a bus. */
class QRCodeLineInfoPresenter : BasePresenter<QRCodeLineInfoPresenter.QRCodeLineCallback>() {
    interface QRCodeLineCallback : BaseCallback {
        fun qrCodeLineInfo(data: ResultBean<QRCodeLineInfoResponse>)
    }

    /**
     * The QRCodeLineInfoRequest is sent unchanged, and the reply goes to qrCodeLineInfo only while
     * a view is bound.
     */
    fun getQRCodeLineInfo(bean: QRCodeLineInfoRequest) = netRequest(getUserApiService().qrCodeLine(bean)) { instance?.qrCodeLineInfo(it) }
}
