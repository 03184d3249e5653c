package com.vellarex.ibd.smart.model.custom.bus.modular.real.details

import androidx.appcompat.widget.Toolbar
import com.vellarex.customize.bus.http.bean.LineBasicInfo
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.dao.CollectionLineCache
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A line's real-time page, opened from the search: its stations, buses, notice, the other direction, collecting. */
@RunWith(RobolectricTestRunner::class)
class LineDetailsTest {
    private val driver = AppDriver()

    @After
    fun clock() {
        System.clearProperty("backend.clock")
    }

    @Test
    fun aLineShowsItsStationsBusesAndNoticeTurnsAroundAndIsCollected() {
        System.setProperty("backend.clock", "08:10")
        driver.launch().idle(2000).click("fragment_home_search_text").idle(1000)
        driver.type("tv_btn_main_near_search", "600").click("tv_btn_main_search").idle(1500).click("600路").idle(2000)
        val page = driver.page as LineDetailsFragment
        val chart = page.requireView().findViewById<LineChartView>(R.id.line_chart_view)
        // until waits until the chart has received bus positions, so the checks that follow do not
        // race the load.
        driver.until { chart.busPositionList.isNotEmpty() }
        // These are the nine stations of the outbound direction, in order.
        assertEquals(listOf("西安火车站", "五路口", "北大街", "钟楼", "南门", "文艺路", "体育场", "小寨", "大雁塔"),
            chart.lineDetailsInfo!!.lineStationList.map { it.stationName })
        // The header has two spaces between the line name and the route.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("600路  西安火车站 → 大雁塔", "600路文艺路站施工期间暂不停靠", "候车站：钟楼")))
        driver.click("换向")
        assertTrue(ShadowToast.showedToast("正在换向，请稍候"))
        // The direction change is asynchronous: after the toast, until waits for the reversed
        // header.
        driver.until { driver.texts().contains("600路  大雁塔 → 西安火车站") }
        assertEquals("大雁塔", chart.lineDetailsInfo!!.lineStationList.first().stationName)
        val menu = driver.top.findViewById<Toolbar>(R.id.toolbar).menu
        menu.performIdentifierAction(R.id.up_bus_remind, 0)
        assertEquals("已收藏", driver.toast)
        val line = LineBasicInfo("L600")
        // The cache finds the collected line by its code L600 alone.
        assertEquals("600路", CollectionLineCache.findCache(line)!!.lineName)
        // The menu is rebuilt and the driver idles, so the second action on the same item
        // uncollects the line.
        driver.top.invalidateOptionsMenu()
        driver.idle()
        menu.performIdentifierAction(R.id.up_bus_remind, 0)
        assertEquals("已取消收藏", driver.toast)
        assertNull(CollectionLineCache.findCache(line))
    }
}
