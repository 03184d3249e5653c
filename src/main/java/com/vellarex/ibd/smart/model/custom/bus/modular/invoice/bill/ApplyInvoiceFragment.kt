/*
 * Hosts the personal and company invoice forms as two pages of a pager inside this fragment, gives
 * both the same launch arguments, and switches pages from a radio group.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

import kotlinx.android.synthetic.main.custom_fragment_apply_invoice.*

class ApplyInvoiceFragment : BaseFragment(), AndroidExtensions by AndroidExtensionsImpl() {
    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.custom_fragment_apply_invoice, container, false)
    }

    override fun initChildView() {
        // Both forms read the price, the limits, the ticket list and the bus type from these
        // arguments, so each gets the parent's arguments unchanged.
        val personalFragment = PersonageInvoiceFragment().apply {
            arguments = this@ApplyInvoiceFragment.arguments
        }
        val companyFragment = CorporationInvoiceFragment().apply {
            arguments = this@ApplyInvoiceFragment.arguments
        }
        var  list = arrayListOf<BaseFragment>(personalFragment,companyFragment)

        val adapter = TabFragmentAdapter(childFragmentManager, 1)

        vb_invoice.adapter = adapter
        // With two pages this limit is 2, which keeps both forms alive, so text typed in one
        // survives switching to the other.
        vb_invoice.offscreenPageLimit = list.count()
        adapter.setNewData(list)

        radioGroup.setOnCheckedChangeListener { radioGroup, i ->
            if (i == R.id.left_rb) {
                vb_invoice.setCurrentItem(0)
            } else {
                vb_invoice.setCurrentItem(1)
            }
        }

    }
}
