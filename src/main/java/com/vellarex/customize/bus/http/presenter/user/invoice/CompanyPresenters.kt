/*
 * Holds four presenters, one for each invoice-company operation: list, add, modify and delete.
 * Each is built the same way, with a nested callback that has a single success method and a
 * one-line method that passes a service call and a success lambda to netRequest. The lambda
 * forwards the ResultBean untouched through instance?, so the result is dropped while no callback
 * is attached. All four nested interfaces are named CompanyListCallback but are distinct types, so
 * a view must implement the one nested in the presenter it uses.
 */
package com.vellarex.customize.bus.http.presenter.user.invoice

import com.vellarex.customize.bus.http.bean.InvoiceCompanyInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getServiceApiService
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** The signed-in user's invoice companies. */
class CompanyListPresenter : BasePresenter<CompanyListPresenter.CompanyListCallback>() {
    interface CompanyListCallback : BaseCallback {
        fun onCompanyListSuccess(data: ResultBean<List<InvoiceCompanyInfo>>)
    }

    fun getCompanyList() = netRequest(getServiceApiService().companyList()) { instance?.onCompanyListSuccess(it) }
}

class AddNewCompanyPresenter : BasePresenter<AddNewCompanyPresenter.CompanyListCallback>() {
    interface CompanyListCallback : BaseCallback {
        fun onAddNewSuccess(data: ResultBean<String>)
    }

    fun addNewCompanyInfo(info: InvoiceCompanyInfo) = netRequest(getServiceApiService().addCompany(info)) { instance?.onAddNewSuccess(it) }
}

class ModifyCompanyPresenter : BasePresenter<ModifyCompanyPresenter.CompanyListCallback>() {
    interface CompanyListCallback : BaseCallback {
        fun onModifySuccess(data: ResultBean<String>)
    }

    fun modifyCompanyInfo(info: InvoiceCompanyInfo) = netRequest(getServiceApiService().modifyCompany(info)) { instance?.onModifySuccess(it) }
}

/**
 * Deletion is given the whole InvoiceCompanyInfo, the same type the list returns, not a separate
 * key.
 */
class DeleteCompanyPresenter : BasePresenter<DeleteCompanyPresenter.CompanyListCallback>() {
    interface CompanyListCallback : BaseCallback {
        fun onDeleteSuccess(data: ResultBean<String>)
    }

    fun deleteCompany(info: InvoiceCompanyInfo) = netRequest(getServiceApiService().deleteCompany(info)) { instance?.onDeleteSuccess(it) }
}
