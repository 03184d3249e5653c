/*
 * Checks 我的订单's two tabs against the backend's seeded orders, read from each tab's paging adapter.
 * current() finds the pager's visible tab fragment and maps the items loaded so far to their
 * display names. The second test adds twelve unpaid station payments before login. It then checks
 * that the first tab still holds the same eight orders, not a list that ends early.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.home

import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.smart.model.custom.bus.modular.order.myOrders
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 我的订单: the two tabs of OrderHomeFragment, each an OrderListFragment paging the user's orders from the backend. */
@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    private val driver = AppDriver()

    /** The order types of the current tab's list, in order. */
    private fun current(): List<String> {
        val pager = driver.find<ViewPager>("order_home_viewPager")!!
        val list = (pager.adapter as TabFragmentAdapter).getItem(pager.currentItem) as OrderListFragment
        return list.orderListPagingAdapter.snapshot().map { it!!.orderTypeDisplay }
    }

    @Test
    fun myOrdersListsUnfinishedThenFinishedOrders() {
        driver.myOrders()
        assertTrue(driver.page is OrderHomeFragment)
        assertTrue(driver.texts().containsAll(listOf("待完成", "已完成")))
        // The unfinished tab lists eight orders in this order. The finished tab has the other two.
        assertEquals(listOf("定制公交", "小件快运", "到站提醒短信", "定制包车", "公交卡充值", "旅游商品", "公交卡年审", "通勤月票"), current())
        assertTrue(driver.texts().containsAll(listOf("已支付", "2025-03-18 08:00:01", "￥3.00", "联系客服")))
        driver.click("已完成").idle(1500)
        assertEquals(listOf("汽车租赁", "电子公交卡充值"), current())
    }

    @Test
    fun aFirstPageOfHiddenUnpaidStationPaymentsDoesNotEndTheList() {
        driver.myOrders {
            // Twelve unpaid station payments are added, created at 10:00 to 10:11 with zero-padded
            // minutes, before myOrders logs in and loads the list.
            repeat(12) { i ->
                backend.data().getAsJsonArray("orders").add(JsonObject().apply {
                listOf("orderUuid" to "P$i", "userId" to "U1001", "orderType" to "50", "orderTypeDisplay" to "公交站支付", "orderStatus" to "1",
                    "orderStatusDisplay" to "待支付", "createTime" to "2025-04-01 10:%02d:00".format(i), "realPrice" to "200", "totalPrice" to "200",
                    "orderNumber" to "N$i", "orderTypeIcon" to "", "timeLimit" to "2025-04-01 10:59:00").forEach { (k, v) -> addProperty(k, v) }
                })
            }
        }
        // None of the twelve are listed, and all eight orders of the default unfinished list still
        // load.
        assertEquals(8, current().size)
    }
}
