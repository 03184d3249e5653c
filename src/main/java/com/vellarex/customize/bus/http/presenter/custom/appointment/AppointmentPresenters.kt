package com.vellarex.customize.bus.http.presenter.custom.appointment

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** The form of a booking (by appointmentName). */
class BookingListPresenter : ObservablePresenter<List<BookingInputNodeInfo>>() {
    fun get(params: HashMap<String, String>) = request(customBusApiService.bookingForm(params))
}

/** The dates and time slots a chosen form answer can be booked on. */
class AppointmentPlanPresenter : ObservablePresenter<List<AppointmentPlanDate>>() {
    fun getDatePlan(treeUuid: String) = request(customBusApiService.bookingPlans(mapOf("treeUuid" to treeUuid)))
}

class BookingSubmitPresenter : ObservablePresenter<String>() {
    fun submit(data: BookingInputSubmitData) = request(customBusApiService.bookingSubmit(data))
}

/** The user's bookings (status "0" to come, "1" ended), a page at a time. */
class BookingMyListPresenter : ObservablePresenter<ArrayList<BookingListBean>>() {
    fun get(params: HashMap<String, String>) = request(customBusApiService.bookingList(params))
}

class BookingMyListCancelPresenter : ObservablePresenter<String>() {
    fun cancel(params: HashMap<String, String>) = request(customBusApiService.bookingCancel(params))
}
