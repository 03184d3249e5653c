package com.vellarex.customize.bus.http.presenter.user.invoice

import com.vellarex.customize.bus.http.bean.InvoiceList
import com.vellarex.customize.bus.http.http.getServiceApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** The signed-in user's paid bus orders that can still be invoiced. */
class UserInvoiceListPresenter : ObservablePresenter<List<InvoiceList>>() {
    fun getList() = request(getServiceApiService().invoiceOrders())
}
