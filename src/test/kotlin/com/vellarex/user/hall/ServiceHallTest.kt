/*
 * Tests two hall styles reached from the mine tab. The service hall shows its notice and menu, and
 * its 资讯公告 entry opens the news tabs. The information hall lays out its menu in pairs, and its
 * hotline entry opens the hotline page. The page type is asserted after each navigation, so a
 * wrong screen fails before its texts are searched.
 */
package com.vellarex.user.hall

import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import com.vellarex.user.customerservice.BusHotLineFragment
import com.vellarex.user.infomation.TabInformationFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service halls of the mine tab: server menus and notices; the news tabs one of their menus opens. */
@RunWith(RobolectricTestRunner::class)
class ServiceHallTest {
    private val driver = AppDriver()

    @Test
    fun serviceHallShowsItsNoticeAndMenuAndOpensTheNewsTabs() {
        driver.launch().idle(2000).click("navigation_user").click("服务大厅").idle(1000)
        assertTrue(driver.page is ServiceHallStyleTwoFragment)
        val texts = driver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("服务大厅", "服务大厅线上办理指南", "公交热线", "失物招领", "积分", "公交开票")))
        driver.click("资讯公告").idle(1000)
        assertTrue(driver.page is TabInformationFragment)
        val tabs = driver.find<TabLayout>("trip_top_menu_tab")!!
        assertEquals(listOf("公交动态", "热门资讯"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue("215路延长运营时间至21:30" in driver.texts())
        // Selecting the second tab brings up the 热门资讯 list, whose item the first tab did not need
        // to show.
        tabs.getTabAt(1)!!.select()
        driver.idle(1000)
        assertTrue("大雁塔景区周边公交出行指南" in driver.texts())
    }

    @Test
    fun informationHallGroupsItsServerMenuInPairs() {
        driver.launch().idle(2000).click("navigation_user").click("资讯服务").idle(1000)
        assertTrue(driver.page is ServiceHallStyleOneFragment)
        // The child count less one must be 2, matching the four entries checked next grouped in
        // pairs.
        assertEquals(2, driver.find<LinearLayout>("linearLayout")!!.childCount - 1)
        assertTrue(driver.texts().containsAll(listOf("服务大厅线上办理指南", "公交热线", "失物招领", "资讯公告")))
        driver.click("公交热线").idle(1000)
        assertTrue(driver.page is BusHotLineFragment)
        assertEquals("029-96716", driver.find<android.widget.Button>("materialButton")!!.text)
    }
}
