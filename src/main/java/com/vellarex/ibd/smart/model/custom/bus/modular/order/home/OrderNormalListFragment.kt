/*
 * Shows orders passed in as a JSON array under "object" in a plain ListView, one two-line text per
 * order. Tapping an order opens its detail page by uuid. Nothing is fetched, so the list is fixed
 * when the view is built.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.OrderInfoResp
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment

/** A given list of orders ("object": their JSON); a tap opens one. */
class OrderNormalListFragment : BaseFragment() {
    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ListView(inflater.context)

    override fun initChildView() {
        // Gson returns null for a missing string, and orEmpty turns that into no rows.
        val orders = Gson().fromJson(requireArguments().getString("object"), Array<OrderInfoResp>::class.java).orEmpty()
        ((requireView() as ViewGroup).getChildAt(0) as ListView).apply {
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                orders.map { "${it.orderTypeDisplay} ${it.orderStatusDisplay}\n${it.createTime}  ￥${fenToYuan(it.realPrice)}" })
            // position indexes orders directly because the strings are mapped in the same order.
            setOnItemClickListener { _, _, position, _ ->
                openFragment(requireContext(), OrderDetailManagerFragment::class.java.name, "订单详情", Bundle().apply { putString("orderUuid", orders[position].orderUuid) })
            }
        }
    }
}
