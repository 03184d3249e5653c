/*
 * Drives the station map mode end to end through AppDriver. A station search opens
 * StationFragment, and its StationLineView lists the station's lines in its last child group. The
 * backend clock is fixed before the run and cleared after it, so the walk distance and bus times
 * match the asserted texts.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.station

import android.view.ViewGroup
import android.widget.TextView
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Station map mode, opened from a searched station: nearby stations, a station's lines and buses, the walk there, quick address. */
@RunWith(RobolectricTestRunner::class)
class StationTest {
    private val driver = AppDriver()

    /**
     * Runs after every test, so the clock set with System.setProperty does not carry over into
     * other tests in the same JVM.
     */
    @After
    fun clock() {
        System.clearProperty("backend.clock")
    }

    /**
     * Reads the text of each TextView in the last ViewGroup child of the view; any other child
     * type in that group would throw a ClassCastException.
     */
    private fun lines(view: StationLineView) = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<ViewGroup>().last()
        .let { box -> (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun aStationShowsItsLinesLiveBusesTheWalkAndBecomesAQuickAddress() {
        System.setProperty("backend.clock", "08:10")
        driver.launch().idle(2000).click("fragment_home_search_text").idle(1000)
        driver.type("tv_btn_main_near_search", "钟楼").click("tv_btn_main_search").idle(1500).click("公交站点").idle(1000)
        val page = driver.page as StationFragment
        // Waits for the walk text, because the station data and the distance load after the page
        // opens.
        driver.until { driver.texts().any { it.startsWith("距您步行约") } }
        val view = page.requireView().findViewById<StationLineView>(R.id.stationLineView)
        assertEquals("钟楼", view.station!!.stationName)
        assertTrue(driver.texts().toString(), driver.texts().contains("距您步行约404米"))
        assertEquals(8, lines(view).size)
        assertTrue(lines(view).toString(), "600路  开往 大雁塔\n1站 · 约1分钟" in lines(view))
        driver.click("设为家")
        assertEquals("已设置", driver.toast)
        assertEquals("钟楼", UserLoginCache.getQuickAddress("quick_address_home")!!.name)
        // Tapping another marker swaps the shown station; the wait ends once the list shrinks to
        // the four rows of that station.
        driver.marker("南门").until { lines(view).size == 4 }
        assertEquals("南门", view.station!!.stationName)
        assertTrue(lines(view).all { it.startsWith("600路") || it.startsWith("215路") })
    }
}
