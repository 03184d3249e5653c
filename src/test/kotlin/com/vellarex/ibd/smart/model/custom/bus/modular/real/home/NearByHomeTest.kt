/*
 * Opens 实时公交 from the mine tab's service hall and checks the nearby page and the collected lines.
 * With the clock at 08:10, the page shows the nearby stop, its line rows with arrival texts and
 * the nearby stations. A refresh with the clock at 23:50 replaces the arrival text with no-bus
 * info. Tapping a station opens StationFragment with the station name as its argument. The second
 * test collects 215路 and finds it in 我的收藏.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.home

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.LineDetailsFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 实时公交 from the service hall: nearby stations with their lines and buses, refreshed on a pull; the collected lines. */
@RunWith(RobolectricTestRunner::class)
class NearByHomeTest {
    private val driver = AppDriver()

    @After
    fun clock() {
        System.clearProperty("backend.clock")
    }

    /**
     * The path is the mine tab, then 服务大厅, then 实时公交, with waits for each page to load.
     */
    private fun openRealTimeBus() = driver.launch().idle(2000).click("navigation_user").idle(1000).click("服务大厅").idle(1500)
        .click("实时公交").idle(2000)

    /**
     * Returns the direct children of the container with the given id, in layout order.
     */
    private fun rows(id: Int) = driver.top.findViewById<ViewGroup>(id).let { box -> (0 until box.childCount).map { box.getChildAt(it) } }

    @Test
    fun nearbyStationsShowTheirLinesAndBusesAndAPullRefreshesThem() {
        System.setProperty("backend.clock", "08:10")
        openRealTimeBus()
        assertTrue(driver.page is RealBusHomeFragmentTwo)
        // With no location, the page falls back to a default position and says so.
        assertTrue(driver.texts().containsAll(listOf("附近站点", "我的收藏", "实时公交到站提醒功能上线",
            "定位失败，请检查网络/定位授权，已为您切换到默认位置", "钟楼")))
        val lines = rows(R.id.item_station_ll).map { it as ItemLineStationView }
        assertEquals(listOf("L600" to "1", "L600" to "2", "L603" to "1"), lines.map { it.lineInfo.lineCode to it.lineInfo.direction })
        // The row's second child holds the arrival text: 1 station, about 1 minute.
        assertEquals("1站 · 约1分钟", ((lines[0].getChildAt(1)) as TextView).text.toString())
        assertEquals("端履门", rows(R.id.llStation).first().findViewById<TextView>(R.id.tvName).text.toString())
        System.setProperty("backend.clock", "23:50")
        // Calling onRefresh directly runs the same reload that a pull starts. The clock was moved
        // first, so the reload sees 23:50.
        driver.page!!.childFragmentManager.fragments.filterIsInstance<NearByHomeFragment>().single().onRefresh()
        driver.idle(1500)
        assertEquals("暂无车辆实时信息", ((rows(R.id.item_station_ll)[0] as ItemLineStationView).getChildAt(1) as TextView).text.toString())
        driver.click("南门").idle(1000)
        assertTrue(driver.page is StationFragment)
        // The station name reaches StationFragment as its "arg1" argument.
        assertEquals("南门", driver.page!!.requireArguments().getString("arg1"))
    }

    @Test
    fun aCollectedLineIsListedUnderMyCollectionAndOpensAgain() {
        openRealTimeBus().click("fragment_home_search_text").idle(1000)
        driver.type("tv_btn_main_near_search", "215").click("tv_btn_main_search").idle(1500).click("215路").idle(2000)
        // Collects 215路 from its toolbar menu. Going back twice returns to the real-time home.
        driver.top.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.up_bus_remind, 0)
        driver.back().back().click("我的收藏").idle(1000)
        val collected = driver.top.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // The collection list holds only the one line collected in this test.
        assertEquals(1, collected.adapter!!.itemCount)
        driver.click("215路").idle(1500)
        assertTrue(driver.page is LineDetailsFragment)
        assertEquals("215路", driver.texts().first())
    }
}
