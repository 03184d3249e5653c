/*
 * Reaches the service-point page by the same hall menu path as the hot-spot test. It checks the
 * page by the list adapter's count and by the header card of the selected point. The search
 * filters the current type, an empty search restores it, and switching type reloads the list.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hotpoint

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 服务网点 from the service hall: points by type in a list and on the map, the nearest checked; search, call, details. */
@RunWith(RobolectricTestRunner::class)
class HotPointTest {
    private val driver = AppDriver()

    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    /**
     * Counts what the adapter holds, which is the filtered list rather than what is drawn.
     */
    private fun listed() = driver.top.findViewById<RecyclerView>(R.id.rv_hot).adapter!!.itemCount

    @Test
    fun pointsOfATypeAreListedSearchedCalledAndOpened() {
        driver.launch().idle(2000).click("navigation_user").idle(1000).click("服务大厅")
        val menu = (driver.find<ViewGroup>("ll1")!!.getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        driver.until { menu.adapter!!.itemCount == 10 }
        menu.scrollToPosition(9)
        driver.idle().click("服务网点").idle(1500)
        assertTrue(driver.page is HotPointHomeFragment)
        assertTrue(driver.texts().containsAll(listOf("充值网点", "客服网点", "钟楼充值网点", "小寨充值网点", "火车站充值网点")))
        // Before any choice, the header card shows the charging point 钟楼充值网点.
        assertEquals("钟楼充值网点", text("tv_hot_name"))
        assertEquals("联系电话：029-87210001", text("tv_hot_telPhone"))
        driver.type("edt_search", "小寨")
        assertEquals(1, listed())
        driver.type("edt_search", "机场")
        assertEquals(0, listed())
        // The search is cleared before switching type, so the customer points are listed
        // unfiltered.
        driver.type("edt_search", "")
        driver.click("客服网点").idle(1000)
        // Titles are read from each bound view holder. With only two items both are laid out, so
        // no holder is null.
        assertEquals(listOf("公交客服中心", "大雁塔客服站"), (0 until listed()).map {
            (driver.top.findViewById<RecyclerView>(R.id.rv_hot).findViewHolderForAdapterPosition(it)!!.itemView
                .findViewById<TextView>(R.id.tv_item_title)).text.toString()
        })
        driver.click("大雁塔客服站").click("tv_hot_telPhone")
        // Tapping the phone hands a dial intent outward, with the point's number as a tel: URI,
        // rather than calling it.
        assertEquals(Intent.ACTION_DIAL, driver.outside.last().action)
        assertEquals("tel:029-85520003", driver.outside.last().data.toString())
        driver.click("tv_hot_address").idle(1000)
        assertTrue(driver.page is HotPointDetailsFragment)
        assertEquals("大雁塔客服站", text("tv_hot_name"))
    }
}
