/*
 * Collects a personal invoice request from form fields and submits it. initChildView prefills the
 * amount from the "price" argument and locks that field when a "MaxInvoice" bound is passed. The
 * commit_btn click listener checks the required fields and the amount range, parses the ticket
 * list from the "ticketArray" JSON argument, builds an InvoiceRequest and hands it to
 * submitInvoice. submitInvoice runs the call in lifecycleScope behind a progress dialog. Every
 * input arrives through fragment arguments as strings, with "-1.0" marking an unset bound.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.InvoiceRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kanyun.kace.AndroidExtensions
import kotlinx.android.synthetic.main.custom_fragment_personage_invoice.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonageInvoiceFragment : BaseFragment(), AndroidExtensions {

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.custom_fragment_personage_invoice, container, false)

    override fun initChildView() {
        //填写开票金额
        val data = arguments?.getString("price", "0")
        // The bound counts as set only when the string is not exactly "-1.0", so "-1" would still
        // lock the field to the passed price.
        if (arguments?.getString("MaxInvoice","-1.0") != "-1.0") {
            tv_invoice_money.setContentUneditable(true)
        }
        tv_invoice_money.contentText = data
        // For this one host package the name, phone and remarks fields are hidden, but their
        // content is still read into the request.
        if (requireActivity().packageName == "com.vellarex.xian.intelligence.travel") {
            tv_applicant_name.visibility = View.GONE
            tv_applicant_phone.visibility = View.GONE
            tv_remarks.visibility = View.GONE
        }
    }

    override fun initListener() {
        commit_btn.setOnClickListener {
            //购方名称
            if (tv_corporation_name.contentText.isEmpty()) {
                showLongToast("请填写购方名称")
                return@setOnClickListener
            }
            if (tv_email.contentText.isEmpty()) {
                showLongToast("请填写您的邮箱地址")
                return@setOnClickListener
            }

            // Parsing happens only after both required-field checks pass, so an incomplete form
            // never reads the ticket JSON.
            val ticketList = Gson().fromJson<ArrayList<Ticket>>(
                requireArguments().getString("ticketArray"),
                object : TypeToken<ArrayList<Ticket>>() {}.type
            )

            val max = arguments?.getString("MaxInvoice","-1.0")
            val min = arguments?.getString("MinInvoice","-1.0")
            // Range checks run only when a maximum was passed, in the order max, min, then price.
            // For example, with min "10.0" the input "abc" parses to 0.0 and fails the minimum
            // check.
            if (max != "-1.0") {
                // Elvis binds tighter than >, so each side defaults to 0.0 when unparsable; e.g.
                // max "100.0" passes "100" and rejects "100.01".
                if (tv_invoice_money.contentText.toDoubleOrNull() ?: 0.0 > max?.toDoubleOrNull() ?: 0.0) {
                    showLongToast("最大可开发票金额为￥$max")
                    return@setOnClickListener
                }
                if (tv_invoice_money.contentText.toDoubleOrNull() ?: 0.0 < min?.toDoubleOrNull() ?: 0.0) {
                    showLongToast("开票金额必须大于等于￥$min")
                    return@setOnClickListener
                }
                val price = arguments?.getString("price", "-1.0")
                if (tv_invoice_money.contentText.toDoubleOrNull() ?: 0.0 > price?.toDoubleOrNull() ?: -1.0) {
                    showLongToast("发票金额不能超过￥$price")
                    return@setOnClickListener
                }
            }

            // invoiceTitleType is always "0" in this fragment, and busType falls back to "0" when
            // that argument is absent.
            val request = InvoiceRequest(
                invoiceEntityName = tv_corporation_name.contentText,
                totalAmount = tv_invoice_money.contentText,
                remarks = tv_remarks.contentText,
                applicantEmail = tv_email.contentText,
                applicantPhone = tv_applicant_phone.contentText,
                applicantName = tv_applicant_name.contentText,
                receivingAddress = tv_address.contentText,
                invoiceTitleType = "0",
                busType = requireArguments().getString("busType","0"),
                ticketInfos = ticketList!!
            )
            submitInvoice(request)
        }
    }

    private fun submitInvoice(request: InvoiceRequest) {
        lifecycleScope.launch(Dispatchers.Main) {
            buildDialog("提示", "正在提交,请稍等...")
            val invoiceResponse = safeRequest {
                submitInvoiceResponse(request)
            }
            // The dialog is closed before the result is inspected, whether the request succeeded
            // or not.
            closedDialog()
            invoiceResponse.run {
                // On success the screen is finished first, and the response message is shown as a
                // toast in both outcomes.
                if (isSuccessful()) {
                    finishThis()
                }
                showLongToast(message)
            }
        }
    }
}
