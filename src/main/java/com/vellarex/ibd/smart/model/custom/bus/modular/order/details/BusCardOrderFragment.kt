/*
 * Shows a bus-card order detail screen whose pay button is visible only when the order status
 * argument is "1". newInstance packs the order id, price and status into the fragment arguments,
 * and initChildView reads them back once the layout from initRootView exists. Tapping the button
 * opens a non-cancelable PayFragment dialog that carries the order id and the price converted by
 * fenToYuan.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.model.pay.home.PayFragment
import kotlinx.android.synthetic.main.custom_bus_crad_order.*

class BusCardOrderFragment : BaseFragment() {
    companion object {
        /**
         * The keys written here must match the keys read in initChildView, and fragment arguments
         * are restored when the fragment is recreated.
         */
        fun newInstance(orderId: String, realPrice: String, orderStatus: String): BusCardOrderFragment {
            val fragment = BusCardOrderFragment()
            val bundle = Bundle()
            bundle.putString("orderId", orderId)
            bundle.putString("realPrice", realPrice)
            bundle.putString("orderStatus", orderStatus)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_bus_crad_order, container, false)
    }

    override fun initChildView() {
        super.initChildView()
        // A missing key falls back to "", so an absent status takes the else branch and hides the
        // button.
        val orderId = requireArguments().getString("orderId", "")
        val realPrice = requireArguments().getString("realPrice", "")
        val orderStatus = requireArguments().getString("orderStatus", "")
        if ("1" == orderStatus) {
            btn_pay.visibility = View.VISIBLE
            btn_pay.setOnClickListener {
                val payFragment = PayFragment()
                // With isCancelable false, the pay dialog cannot be dismissed by the back key or
                // by touching outside it.
                payFragment.isCancelable = false
                val bundle = Bundle()
                // realPrice goes through fenToYuan before it is handed over as "amount".
                bundle.putString("amount", realPrice.fenToYuan())
                bundle.putString("orderId", orderId)
                payFragment.arguments = bundle
                payFragment.show(requireActivity().supportFragmentManager, "pay_fragment")
            }
        } else {
            btn_pay.visibility = View.GONE
        }
    }
}
