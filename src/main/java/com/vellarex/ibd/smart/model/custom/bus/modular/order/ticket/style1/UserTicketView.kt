/*
 * A LinearLayout that inflates its ticket layout into itself and fills it from a
 * UserTicketsResponse. setTicketInfo may be called again later to show a different ticket.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.ticket.style1

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.vellarex.customize.bus.http.bean.UserTicketsResponse
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.smart.model.custom.bus.R

/** A ticket as printed: line, stations, when it may be used, status and price. */
class UserTicketView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
        inflate(context, R.layout.custom_view_user_ticket, this)
    }

    fun setTicketInfo(ticket: UserTicketsResponse, position: Int) {
        val line = ticket.lineTicketInfo
        findViewById<TextView>(R.id.tv_ticket_line).text = line?.lineName
        // When line info is missing, the template prints "null → null" because it does not check
        // for it.
        findViewById<TextView>(R.id.tv_ticket_stations).text = "${line?.upStationName} → ${line?.downStationName}"
        // ticketType "2" shows a validity range built from the text before the first space of each
        // time, so a date-and-time value keeps only its date. Every other type shows a single ride
        // time.
        findViewById<TextView>(R.id.tv_ticket_time).text = if (ticket.ticketType == "2")
            "有效期：${ticket.effectiveStartTime.substringBefore(" ")} 至 ${ticket.effectiveEndTime.substringBefore(" ")}，${ticket.useTime}发车"
        else "乘车时间：${ticket.useDate} ${ticket.useTime}"
        findViewById<TextView>(R.id.tv_ticket_status).text = ticket.ticketStatusDisplay
        findViewById<TextView>(R.id.tv_ticket_price).text = "￥${fenToYuan(ticket.price)}"
    }
}
