/*
 * Reaches the hot-spot page from the service hall menu and checks its categories and one spot's
 * places. A place picked either in the list or on the map opens the trip plan with that place as
 * its end.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hot.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.PlanManagerFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 热门地点 from the service hall: the asset's categories, a spot's places in a list and on a map, each leading to a plan. */
@RunWith(RobolectricTestRunner::class)
class PoiHotSpotTest {
    private val driver = AppDriver()

    @Test
    fun aHotSpotListsItsPlacesWhichLeadToATripPlan() {
        driver.launch().idle(2000).click("navigation_user").idle(1000).click("服务大厅")
        // The menu's RecyclerView is found by position under ll1. The test waits until all ten
        // entries are loaded, then scrolls to the last so the entry near the end is laid out and
        // can be clicked by its text.
        val menu = (driver.find<ViewGroup>("ll1")!!.getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        driver.until { menu.adapter!!.itemCount == 10 }
        menu.scrollToPosition(9)
        driver.idle().click("热门地点").idle(1500)
        assertTrue(driver.page is PoiHotSpotFragment)
        assertTrue(driver.texts().containsAll(listOf("名胜古迹", "钟楼", "大雁塔", "休闲购物", "回民街", "文化教育", "陕西历史博物馆")))
        driver.click("大雁塔").idle(2000)
        assertTrue(driver.page is PoiHotSpotSearchHome)
        assertTrue(driver.texts().containsAll(listOf("列表", "地图模式", "大雁塔北广场", "雁塔区雁塔路南段", "大雁塔(公交站)")))
        driver.click("大雁塔北广场").idle(1000)
        assertTrue(driver.page is PlanManagerFragment)
        assertTrue(driver.page!!.requireArguments().getString("end")!!.contains("大雁塔北广场"))
        // After going back, a marker in map mode leads to the plan in the same way, with that
        // marker's place as the end.
        driver.back().click("地图模式").idle(1000).marker("大雁塔(公交站)").idle(1000)
        assertTrue(driver.page!!.requireArguments().getString("end")!!.contains("大雁塔(公交站)"))
    }
}
