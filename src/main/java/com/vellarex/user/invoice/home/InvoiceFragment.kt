/*
 * An entry page with two choices. Each opens a routed page through openFragment, using a path
 * looked up in ActiveCache: "userInvoiceCB" for custom bus invoices and "userInvoiceIC" for
 * ordinary bus invoices. Each choice passes its own page title.
 */
package com.vellarex.user.invoice.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import kotlinx.android.synthetic.main.user_fragment_invoice.*

class InvoiceFragment : BaseFragment() {
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.user_fragment_invoice, container, false)
    }

    override fun initListener() {
        // No bundle is passed here, unlike clickOpen in BusInvoiceFragment, so the opened page
        // starts without arguments.
        invoice_cus.setOnClickListener {
            openFragment(
                requireContext(),
                ActiveCache.getRouterPath("userInvoiceCB"),
                "定制公交发票"
            )
        }
        invoice_ordinary.setOnClickListener {
            openFragment(
                requireContext(),
                ActiveCache.getRouterPath("userInvoiceIC"),
                "普通公交开票"
            )
        }
    }
}
