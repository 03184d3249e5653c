/*
 * Lists the tickets of an order as inflated rows inside a LinearLayout. On each resume it either
 * decodes a ticket list passed as JSON or fetches the tickets of the order uuid, then rebuilds all
 * rows. Each row opens QRDetailsFragment with its ticket serialized to JSON. DynamicOrderFragment
 * extends this class and relies on the same arguments.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.UserTicketsResponse
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getOrderApiService
import com.vellarex.ibd.base.domain.request.OrderCouponReq
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.order.qrcode.QRDetailsFragment
import kotlinx.coroutines.launch

/** The tickets of the order "orderUuid", or the list "ticketList" (JSON); a tap opens the ticket ("object") with its code. */
open class TicketOrderInfoFragment : BaseFragment() {
    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.custom_fragment_order_tickets, container, false)

    override fun onResume() {
        super.onResume()
        val json = arguments?.getString("ticketList")
        // A list passed in takes priority and no request is made. show returns Unit, so return
        // show(...) simply ends onResume after drawing.
        if (json != null) return show(Gson().fromJson(json, Array<UserTicketsResponse>::class.java).toList())
        // Runs on every resume, so coming back from a ticket page fetches the tickets again. A
        // missing uuid is sent as an empty string.
        lifecycleScope.launch {
            val result = safeRequest { getOrderApiService().tickets(OrderCouponReq(arguments?.getString("orderUuid") ?: "")) }
            // A null data list shows no rows. On a non-zero code the existing rows stay as they
            // were and the backend message is toasted.
            if (result.code == 0) show(result.data.orEmpty()) else showLongToast(result.message)
        }
    }

    private fun show(tickets: List<UserTicketsResponse>) {
        val list = requireView().findViewById<LinearLayout>(R.id.ll_tickets)
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        list.removeAllViews()
        tickets.forEach { ticket ->
            val row = layoutInflater.inflate(R.layout.custom_item_order_ticket, list, false)
            row.findViewById<TextView>(R.id.tv_ticket_name).text =
                ticket.lineTicketInfo?.run { "$lineName $upStationName → $downStationName" } ?: "车票 ${ticket.ticketId}"
            // trim removes the space left over when one part is empty. For example, an empty
            // useDate with useTime "08:00" shows just "08:00".
            row.findViewById<TextView>(R.id.tv_ticket_info).text = "${ticket.useDate} ${ticket.useTime}".trim()
            row.findViewById<TextView>(R.id.tv_ticket_status).text = ticket.ticketStatusDisplay
            row.setOnClickListener {
                openFragment(requireContext(), QRDetailsFragment::class.java.name, "车票详情",
                    Bundle().apply { putString("object", Gson().toJson(ticket)) })
            }
            list.addView(row)
        }
    }

    companion object {
        fun newInstance(orderUuid: String?) = TicketOrderInfoFragment().apply {
            arguments = Bundle().apply { putString("orderUuid", orderUuid) }
        }
    }
}
