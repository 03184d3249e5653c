/*
 * Draws each saved invoice company with the shared service row and reports actions as InvoiceEvent
 * on the default EventBus rather than through a callback. Whichever subscriber listens for
 * InvoiceEvent handles the tap and the delete request.
 */
package com.vellarex.user.invoice.home

import android.view.View
import android.view.ViewGroup
import com.vellarex.customize.bus.http.bean.InvoiceCompanyInfo
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.user.event.InvoiceEvent
import com.vellarex.user.event.InvoiceStatus
import com.vellarex.user.widget.bindRow
import com.vellarex.user.widget.serviceRow
import com.kevin.delegationadapter.extras.ClickableAdapterDelegate
import org.greenrobot.eventbus.EventBus

/** Rows of the invoice companies: a tap posts InvoiceEvent CLICK, the button DELETE. */
class CompanyInfoAdapter : ClickableAdapterDelegate<InvoiceCompanyInfo, BaseRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup) = parent.serviceRow()

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, item: InvoiceCompanyInfo) {
        super.onBindViewHolder(holder, position, item)
        // The third line joins address and phone with one space and leaves out empty ones: with
        // both it reads "address phone", with only a phone it shows just the phone, and with
        // neither it is empty.
        holder.bindRow(item.companyName, item.taxNum, listOf(item.companyAddress, item.companyTel).filter { it.isNotEmpty() }.joinToString(" "), "删除") {
            EventBus.getDefault().post(InvoiceEvent(InvoiceStatus.DELETE, item))
        }
    }

    override fun onItemClick(view: View, item: InvoiceCompanyInfo, position: Int) {
        EventBus.getDefault().post(InvoiceEvent(InvoiceStatus.CLICK, item))
    }
}
