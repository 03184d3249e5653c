/*
 * Holds four presenters for the passenger list and its changes. Each has a nested callback with
 * one success method, plus a method that hands a user-service call and a success lambda to
 * netRequest. Adding takes a NewPassengerInfo and updating takes a ModifyPassengerInfo. Deleting
 * takes a PassengerInfoResponse, the same type the list returns, so an item from the list can be
 * passed straight back. Each success lambda forwards the ResultBean as is through instance?, so it
 * is dropped while no callback is attached.
 */
package com.vellarex.customize.bus.http.presenter.user.passenger

import com.vellarex.customize.bus.http.bean.ModifyPassengerInfo
import com.vellarex.customize.bus.http.bean.NewPassengerInfo
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The signed-in user's passengers. */
class PassengerListPresenter : BasePresenter<PassengerListPresenter.PassengerListCallback>() {
    interface PassengerListCallback : BaseCallback {
        fun getPassengerListSuccess(data: ResultBean<ArrayList<PassengerInfoResponse>>)
    }

    /**
     * The list arrives as an ArrayList of PassengerInfoResponse, whose items deletePassenger
     * accepts.
     */
    fun getPassengerList() = netRequest(getUserApiService().passengerList()) { instance?.getPassengerListSuccess(it) }
}

class AddPassengerPresenter : BasePresenter<AddPassengerPresenter.NewPassengerCallback>() {
    interface NewPassengerCallback : BaseCallback {
        fun addPassengerSuccess(bean: ResultBean<String>)
    }

    fun addPassenger(bean: NewPassengerInfo) = netRequest(getUserApiService().addPassenger(bean)) { instance?.addPassengerSuccess(it) }
}

/** Changes a passenger's address, phone and other details (not name or ID card). */
class UpdatePassengerPresenter : BasePresenter<UpdatePassengerPresenter.UpdatePassengerCallback>() {
    interface UpdatePassengerCallback : BaseCallback {
        fun updatePassengerSuccess(data: ResultBean<String>)
    }

    fun updatePassenger(bean: ModifyPassengerInfo) =
        netRequest(getUserApiService().updatePassenger(bean)) { instance?.updatePassengerSuccess(it) }
}

class DeletePassengerPresenter : BasePresenter<DeletePassengerPresenter.DeletePassengerCallback>() {
    interface DeletePassengerCallback : BaseCallback {
        fun deletePassengerSuccess(bean: ResultBean<String>)
    }

    /**
     * The list item is passed to the service call unchanged, with no field picked out of it here.
     */
    fun deletePassenger(bean: PassengerInfoResponse) =
        netRequest(getUserApiService().deletePassenger(bean)) { instance?.deletePassengerSuccess(it) }
}
