/*
 * Binds each invoiceable order to the shared service row: its order type, its creation time, and
 * its invoiceable amount converted from fen to yuan by fenToYuan. A tap anywhere on the row hands
 * the order back to the owning BusInvoiceFragment.
 */
package com.vellarex.user.invoice.home

import com.vellarex.customize.bus.http.bean.InvoiceList
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.RecyclerViewBindDataInterface
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.user.R
import com.vellarex.user.widget.bindRow

/** Rows of the invoiceable orders; a tap opens the invoice form (BusInvoiceFragment.clickOpen). */
class BusInvoiceAdapterBinding(private val fragment: BusInvoiceFragment) : RecyclerViewBindDataInterface<InvoiceList> {
    override fun onBindData(bean: InvoiceList?, holder: BaseRecyclerViewHolder?, position: Int, type: Int, size: Int) {
        // A null bean or holder leaves the row unbound.
        if (bean == null || holder == null) return
        holder.bindRow(bean.orderTypeDisplay, bean.createTime, "可开票金额：${bean.invoicePrice.fenToYuan()}元")
        holder.contentView.setOnClickListener { fragment.clickOpen(bean) }
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.user_item_service_row
}
