/*
 * Collects a company's invoice details, checks the amount against limits passed in the arguments,
 * and submits an invoice request in a coroutine. The fragment stays registered with EventBus from
 * onCreate to onDestroy. A company picked on the routed screen opened by the add button comes back
 * as a RouteData event, and that event fills the name, tax number, bank and address fields.
 * Submission reads the ticket list and the bus type from the same arguments and closes the
 * fragment only when the request succeeds.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.vellarex.customize.bus.http.bean.InvoiceCompanyInfo
import com.vellarex.customize.bus.http.bean.InvoiceRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouteData
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.getEmptyReplaceNull
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

import kotlinx.android.synthetic.main.custom_fragment_corporation_invoice.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
    公司开票信息输入
 */
class CorporationInvoiceFragment : BaseFragment(), AndroidExtensions by AndroidExtensionsImpl() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, rather than when the view is visible, lets the company-selection event
        // arrive while the routed picker screen is on top; EventBus needs the @Subscribe method
        // below for this call to succeed.
        EventBus.getDefault().register(this)
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.custom_fragment_corporation_invoice, container, false)
    }

    override fun initChildView() {
        // price prefills the amount. MaxInvoice is compared as text, so the amount stays editable
        // only when it is exactly "-1.0", which is also the default when it is absent.
        var maxInvoice = arguments?.getString("price", "0")
        val moneyMax =arguments?.getString("MaxInvoice", "-1.0")

        if (moneyMax != "-1.0") {
            tv_invoice_money.setContentUneditable(true)
        }

        tv_invoice_money.setContentText(maxInvoice)

        // Under this one package name the applicant name, phone and remarks fields are hidden, but
        // their text is still read into the request.
        if(requireContext().packageName == "com.vellarex.xian.intelligence.travel"){
            tv_applicant_name.visibility = View.GONE
            tv_applicant_phone.visibility = View.GONE
            tv_remarks.visibility = View.GONE
        }

        iv_add_company.setOnClickListener {

            val bundle = Bundle()
            bundle.apply {
                // The chosen company returns through onInvoiceCompanyInfoEvent, not through a
                // result callback.
                putInt("useModel", 1)
            }
            RouterForwardUtils.startFragmentRouter(requireContext(),"userInvoiceCompany","开票信息",bundle)

        }

    }

    override fun initListener() {
        commit_btn.setOnClickListener {
            if (tv_corporation_name.getContentText().isEmpty()) {
                showLongToast("请填写购方名称")
                return@setOnClickListener
            }

            if (tv_email.getContentText().isEmpty()) {
                showLongToast("请填写您的邮箱地址")
                return@setOnClickListener
            }

            // The ticketArray argument is a JSON list parsed into InvoiceTicketChooice items and
            // sent as finaBillNos; requireArguments throws if the fragment has no arguments.
            val ticketArray = Gson().fromJson<ArrayList<InvoiceTicketChooice>>(
                requireArguments().getString("ticketArray"),
                object : TypeToken<ArrayList<InvoiceTicketChooice>>() {}.type
            )

            val moneyMax =arguments?.getString("MaxInvoice", "-1.0")
            val moneyMin =arguments?.getString("MinInvoice", "-1.0")

            // The range checks run only when MaxInvoice is supplied, and unparsable numbers count
            // as 0.0. Example: with MaxInvoice "100", MinInvoice "10", price "80" and an amount of
            // "90", the max and min checks pass but the price check fails because 80 < 90.
            if (moneyMax != "-1.0") {
                if ((tv_invoice_money.getContentText().toDoubleOrNull() ?: 0.0) > (moneyMax?.toDoubleOrNull() ?: 0.0)) {
                    showLongToast("最大可开发票金额为￥${moneyMax}")
                    return@setOnClickListener
                }
                if ((tv_invoice_money.getContentText().toDoubleOrNull() ?: 0.0) < (moneyMin?.toDoubleOrNull() ?: 0.0)) {
                    showLongToast("开票金额必须大于等于￥${moneyMin}")
                    return@setOnClickListener
                }
                // A missing or unparsable price becomes -1.0, which rejects any amount of 0 or
                // more.
                if ((arguments?.getString("price", "-1.0")?.toDoubleOrNull() ?: -1.0) < (tv_invoice_money.getContentText().toDoubleOrNull() ?: 0.0)) {
                    showLongToast("发票金额不能超过￥${arguments?.getString("price", "-1.0")}".toString())
                    return@setOnClickListener
                }
            }

            submitInvoice(
                InvoiceRequest(
                    address = tv_address.contentText,
                    bankDetail = tv_bank_account.contentText,
                    phone = tv_applicant_phone.contentText,
                    email = tv_email.contentText,
                    amount = tv_invoice_money.contentText,
                    buyerName = tv_corporation_name.contentText,
                    invoiceContent = "0",
                    remark = tv_remarks.contentText,
                    recipient = tv_applicant_name.contentText,
                    taxNum = tv_ird.contentText,
                    ticketType = requireArguments().getString("busType", "0"),
                    finaBillNos = ticketArray
                )
            )

        }
    }

    // 提交公司开票请求
    private fun submitInvoice(request: InvoiceRequest) {
        // Runs on the main dispatcher so the dialog and the toast can touch the UI directly; the
        // dialog closes before the result is inspected.
        lifecycleScope.launch(Dispatchers.Main) {
            buildDialog("提示", "正在提交,请稍等...")
            val result = safeRequest {
                submitInvoiceResponse(request)
            }
            closedDialog()
            // On success the fragment finishes first; the result message is shown as a toast in
            // both cases.
            if (result.isSuccessful) {
                finishThis()
            }
            showLongToast(result.message)
        }
    }

    // 选择公司开票信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInvoiceCompanyInfoEvent(event: RouteData) {
        // Only router code 0x106 is handled, and other RouteData events are ignored. The bank and
        // address fields each join two values with no separator, passing each value through
        // getEmptyReplaceNull.
        if(event.router == 0x106){
            val info = Gson().fromJson(event.content,InvoiceCompanyInfo::class.java)
            tv_corporation_name.setContentText(info.companyName)
            tv_ird.setContentText(info.taxNum)
            tv_bank_account.setContentText("${getEmptyReplaceNull(info.companyBank)}${getEmptyReplaceNull(info.companyBankCardNum)}")
            tv_address.setContentText("${getEmptyReplaceNull(info.companyAddress)}${getEmptyReplaceNull(info.companyTel)}")

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
