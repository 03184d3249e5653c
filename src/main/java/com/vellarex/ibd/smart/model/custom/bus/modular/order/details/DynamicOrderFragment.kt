/*
 * Adds a trip link to the ticket list of an order. The order travels as JSON under "object" and is
 * handed on unchanged to the trip page, while "orderUuid" lets the inherited ticket list load the
 * tickets.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.OrderInfoResponse
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R

/** A dynamic-bus order: its tickets, and its trip page (TravelFragment, argument "object" = the order). */
class DynamicOrderFragment : TicketOrderInfoFragment() {
    /**
     * The base fragment calls this hook once the view exists, so requireView is available. Of the
     * code shown here, only this subclass makes the trip link visible.
     */
    override fun initChildView() {
        requireView().findViewById<TextView>(R.id.tv_trip).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // The trip page is opened by class name and gets the same JSON string this
                // fragment received, so the order is not serialized a second time.
                openFragment(requireContext(), "com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.travel.TravelFragment", "行程",
                    Bundle().apply { putString("object", requireArguments().getString("object")) })
            }
        }
    }

    companion object {
        fun newInstance(order: OrderInfoResponse) = DynamicOrderFragment().apply {
            arguments = Bundle().apply {
                putString("orderUuid", order.orderUuid)
                putString("object", Gson().toJson(order))
            }
        }
    }
}
