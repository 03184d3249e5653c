/*
 * A form for invoice companies that creates a new record or edits an existing one, chosen by the
 * integer "modelType" argument. In edit mode (modelType 1) it parses the JSON "bean" argument and
 * fills in six fields. A button click reads those fields back into one InvoiceCompanyInfo and
 * sends it to the add presenter or the modify presenter. Both presenters report back through the
 * callbacks here. On code 0 the fragment posts an InvoiceEvent (ADD or MODIFY) on the default
 * EventBus and calls finishThis. Presenters are bound in onCreate and unbound in onDestroy.
 */
package com.vellarex.user.invoice.company

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellarex.customize.bus.http.bean.InvoiceCompanyInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.user.invoice.AddNewCompanyPresenter
import com.vellarex.customize.bus.http.presenter.user.invoice.ModifyCompanyPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.user.R
import com.vellarex.user.event.InvoiceEvent
import com.vellarex.user.event.InvoiceStatus
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_user_invoice_details.*

import org.greenrobot.eventbus.EventBus

class InvoiceCompanyFragment : BaseFragment(), AddNewCompanyPresenter.CompanyListCallback,
    ModifyCompanyPresenter.CompanyListCallback {
    /**
     * Both presenters are created and bound in onCreate and unbound in onDestroy; the lateinit
     * fields must not be touched before onCreate runs.
     */
    private lateinit var addNewPresenter: AddNewCompanyPresenter
    private lateinit var modifyPresenter: ModifyCompanyPresenter
    /**
     * 0 saves through the add presenter, and any other value saves through the modify presenter;
     * only 1 prefills the form from the "bean" argument.
     */
    private var modelType: Int = 0
    /**
     * This is the company being edited. It stays null in add mode, so the request then carries an
     * empty companyUuid.
     */
    private var bean: InvoiceCompanyInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addNewPresenter = AddNewCompanyPresenter()
        addNewPresenter.bindView(this)
        modifyPresenter = ModifyCompanyPresenter()
        modifyPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        addNewPresenter.unBindView()
        modifyPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_user_invoice_details, container, false)
    }

    override fun initChildView() {
        // Missing arguments and a missing key both give 0, which is add mode.
        modelType = arguments?.getInt("modelType", 0) ?: 0
        // modelType 1: editing an existing company passed in as JSON
        if (modelType == 1) {
            val gson = Gson()
            // If "bean" is absent, Gson returns null for a null string, so bean stays null and no
            // field is prefilled.
            bean =
                gson.fromJson(
                    arguments?.getString("bean"),
                    InvoiceCompanyInfo::class.java
                )
            bean?.run {
                ctd_company.contentText = this.companyName
                ctd_tax.contentText = this.taxNum
                ctd_address.contentText = this.companyAddress
                ctd_tel.contentText = this.companyTel
                ctd_bank_name.contentText = this.companyBank
                ctd_bank_card.contentText = this.companyBankCardNum
            }
        }
    }

    override fun initListener() {
        btn_add_new_company.setOnClickListener {
            // Only the company name is checked; every other field may be empty and is sent as
            // typed.
            if (ctd_company.contentText.isEmpty()) {
                showLongToast("请填写公司名称")
                return@setOnClickListener
            }

            val companyName = ctd_company.contentText
            val companyTax = ctd_tax.contentText
            val companyAddress = ctd_address.contentText
            val companyCall = ctd_tel.contentText
            val companyBankName = ctd_bank_name.contentText
            val companyBankCardNum = ctd_bank_card.contentText

            // companyUuid comes from the loaded bean and identifies the record to modify; in add
            // mode it is "".
            val requestBody = InvoiceCompanyInfo(
                companyAddress = companyAddress,
                companyBank = companyBankName,
                companyBankCardNum = companyBankCardNum,
                companyName = companyName,
                companyTel = companyCall,
                companyUuid = bean?.companyUuid ?: "",
                taxNum = companyTax
            )
            // A modelType of 2 or any other non-zero value also takes the modify path, even though
            // nothing was prefilled.
            if (modelType == 0) {
                addNewPresenter.addNewCompanyInfo(requestBody)
            } else {
                modifyPresenter.modifyCompanyInfo(requestBody)
            }
        }
    }

    /**
     * The server message is shown for any code, but only code 0 posts the MODIFY event and closes
     * the form; on other codes the user stays on the form.
     */
    override fun onModifySuccess(data: ResultBean<String>) {
        showLongToast(data.message)
        if (data.code == 0) {
            EventBus.getDefault().post(InvoiceEvent(InvoiceStatus.MODIFY))
            finishThis()
        }
    }

    override fun onAddNewSuccess(data: ResultBean<String>) {
        showLongToast(data.message)
        if (data.code == 0) {
            EventBus.getDefault().post(InvoiceEvent(InvoiceStatus.ADD))
            finishThis()
        }
    }

    /**
     * The add and modify presenters share these three callbacks, so one dialog covers either
     * request.
     */
    override fun onRequestBegin(presenter: Any?) {
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }
}
