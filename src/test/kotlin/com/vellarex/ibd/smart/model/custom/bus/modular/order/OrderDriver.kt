package com.vellarex.ibd.smart.model.custom.bus.modular.order

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.order.home.OrderListFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver

// Helpers of the order tests: the way in (mine tab -> 我的订单 -> an order), the backend's orders, the texts of a page.

/** Starts the app signed in as the demo user, runs [before] (backend state a test sets), and opens 我的订单 from the mine tab's menu. */
fun AppDriver.myOrders(before: AppDriver.() -> Unit = {}): AppDriver {
    launch().idle(2000)
    before()
    loginDemoUser()
    return click("navigation_user").idle(500).click("我的订单").idle(1500)
}

/** Opens 我的订单 and the order shown as [name] in its first tab. */
fun AppDriver.orderDetail(name: String): AppDriver = myOrders().openOrder(name)

/** Scrolls 我的订单's current tab to the order shown as [name] and taps it. */
fun AppDriver.openOrder(name: String): AppDriver {
    val pager = find<ViewPager>("order_home_viewPager")!!
    val list = (pager.adapter as TabFragmentAdapter).getItem(pager.currentItem) as OrderListFragment
    list.requireView().findViewById<RecyclerView>(R.id.sw_incomplete_order)
        .scrollToPosition(list.orderListPagingAdapter.snapshot().indexOfFirst { it?.orderTypeDisplay == name })
    return idle().click(name).idle(1500)
}

/** The live order [uuid] in the backend. */
fun AppDriver.order(uuid: String): JsonObject =
    backend.data().getAsJsonArray("orders").map { it.asJsonObject }.first { it.get("orderUuid").asString == uuid }

fun AppDriver.ticket(id: String): JsonObject = backend.data().getAsJsonArray("orders").flatMap { o ->
    o.asJsonObject.getAsJsonArray("tickets")?.map { it.asJsonObject } ?: emptyList() }.first { it.get("ticketId").asString == id }

/** The texts shown by [fragment]'s view. */
fun texts(fragment: Fragment?): List<String> = texts(fragment?.view)

fun texts(view: View?): List<String> = when {
    view == null || view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
