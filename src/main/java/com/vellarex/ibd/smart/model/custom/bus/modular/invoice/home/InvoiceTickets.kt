/*
 * Loads the user's invoiceable tickets and draws each as a checkbox row. The tick state lives on
 * the ticket item itself. Every change posts an empty ChoseInvoiceTicketEvent, so listeners must
 * read the selection from the items.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.invoice.home

import android.view.ViewGroup
import android.widget.CheckBox
import com.kevin.delegationadapter.AdapterDelegate
import com.vellarex.customize.bus.http.bean.InvoiceTicketInfo
import com.vellarex.customize.bus.http.http.getCharterApiService
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.smart.model.custom.bus.event.ChoseInvoiceTicketEvent
import org.greenrobot.eventbus.EventBus

/** The user's custom-bus tickets that can still be invoiced. */
suspend fun invoiceTicketsRequest() = getCharterApiService().invoiceTickets()

/** A ticket row: ticking it selects the ticket (ChoseInvoiceTicketEvent). */
class InvoiceTicketAdapter : AdapterDelegate<InvoiceTicketInfo, BaseRecyclerViewHolder>() {
    // The whole row is the CheckBox.
    override fun onCreateViewHolder(parent: ViewGroup) =
        BaseRecyclerViewHolder(CheckBox(parent.context).apply { setPadding(24, 24, 24, 24) })

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, item: InvoiceTicketInfo) {
        (holder.contentView as CheckBox).apply {
            // Cleared before isChecked is set, so binding a recycled row neither runs the previous
            // item's listener nor posts an event.
            setOnCheckedChangeListener(null)
            text = "${item.title}\n${item.useDate}  ￥${item.realPrice}"
            isChecked = item.isSelected
            // Writes the tick back to the item before posting.
            setOnCheckedChangeListener { _, checked ->
                item.isSelected = checked
                EventBus.getDefault().post(ChoseInvoiceTicketEvent())
            }
        }
    }
}
