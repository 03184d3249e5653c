/*
 * Launches the app through AppDriver and checks MainActivity's bottom navigation, its pager, each
 * tab's content and the centre button. tab taps a navigation item, takes the fragment the pager's
 * adapter holds at the current item, and collects every TextView text under its view, depth first.
 * The expected strings come from the backend's seeded data.
 */
package com.vellarex.xian.intelligence.travel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.easy.EasyMainActivity
import com.vellarex.ibd.smart.model.xian.iccard.XiAnCardHomeFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: LaunchActivity, then MainActivity with its five tabs, each showing what it loaded from the backend. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val driver = AppDriver()

    private fun main(): MainActivity {
        // The 2000 ms idle covers the hand-off from LaunchActivity; the cast fails if another
        // activity is on top.
        driver.launch().idle(2000)
        return driver.top as MainActivity
    }

    /**
     * A null view, or one that is neither a TextView nor a ViewGroup, contributes nothing.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Selects a tab as a tap does and returns the texts of the page it shows. */
    private fun tab(main: MainActivity, item: String): List<String> {
        driver.click(item).idle(500)
        val pager = main.findViewById<ViewPager>(R.id.mainViewPager)
        // Reads the page through the adapter at pager.currentItem, so it reflects whichever page
        // the tap selected.
        return texts((pager.adapter as TabFragmentAdapter).getItem(pager.currentItem).view)
    }

    @Test
    fun startOpensMainActivityWithFiveTabs() {
        val main = main()
        assertEquals(5, main.findViewById<BottomNavigationView>(R.id.nav_view).menu.size())
        // The pager opens on its first page.
        assertEquals(0, main.findViewById<ViewPager>(R.id.mainViewPager).currentItem)
    }

    @Test
    fun eachTabShowsItsPageWithBackendContent() {
        val main = main()
        val home = tab(main, "navigation_travel")
        // The texts read are passed as the failure message, so a failing run shows what the page
        // held.
        assertTrue(home.toString(), "热门资讯" in home && "大雁塔景区周边公交出行指南" in home)
        val transfer = tab(main, "navigation_lead")
        // The second navigation item selects pager index 1.
        assertEquals(1, main.findViewById<ViewPager>(R.id.mainViewPager).currentItem)
        assertTrue(transfer.toString(), transfer.isNotEmpty())
        assertTrue(tab(main, "navigation_qr_code").contains("该功能暂未开放，敬请期待"))
        assertTrue(tab(main, "navigation_news").contains("215路延长运营时间至21:30"))
        val mine = tab(main, "navigation_user")
        assertTrue(mine.toString(), "收货地址" in mine && "账户与安全" in mine && "公交动态" in mine)
    }

    @Test
    fun centreButtonOpensTheCardPage() {
        main()
        // The centre button opens the card page in a separate EasyMainActivity rather than in the
        // pager.
        driver.click("fab_bg")
        val host = driver.top as EasyMainActivity
        assertTrue(host.supportFragmentManager.fragments.any { it is XiAnCardHomeFragment })
    }
}
