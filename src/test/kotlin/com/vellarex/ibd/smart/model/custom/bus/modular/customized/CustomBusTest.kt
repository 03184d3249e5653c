/*
 * Drives the customized-bus pages through AppDriver under Robolectric and checks visible texts,
 * toasts, the page on top and the backend's JSON after each step. Most tests enter through
 * customBus, which launches the app, signs in the demo user and opens the menu entry; the mall
 * test launches without signing in. Steps that load data are followed by idle calls of a fixed
 * number of milliseconds, so pending work has finished before the next assertion. The ticket test
 * then reads the newest order and the sold counts from the backend, so it depends on the purchase
 * dialog having been confirmed.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.outline.OutlineInfoFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.search.SearchCustomLineFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.LineChartView
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The customized-bus page (home menu 定制公交): its cards as tabs, line search, pre-sale overview, and a one-day ticket. */
@RunWith(RobolectricTestRunner::class)
class CustomBusTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets its own
     * driver.
     */
    private val driver = AppDriver()

    @Test
    fun cardsAreTabsAndTheSearchFindsLinesByStation() {
        driver.customBus()
        val tabs = driver.find<TabLayout>("trip_top_menu_tab")!!
        // Titles are read by position from 0 until tabCount, so this also fixes the number and
        // order of the tabs.
        assertEquals(listOf("通勤班车", "线路招募", "预售线路", "出行商品"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Rows are matched by prefix because a row's text can carry more after the line name.
        assertTrue(driver.texts().any { it.startsWith("通勤2号线") })
        // The idle lets the search page open before its type is checked.
        driver.click("fragment_home_search_text").idle(500)
        assertTrue(driver.page is SearchCustomLineFragment)
        driver.click("搜索")
        // An empty query is refused with this toast before any search runs.
        assertEquals("请输入您要查询的线路或站点名称", driver.toast)
        driver.type("edt_search", "机场").click("搜索")
        assertEquals("未找到您搜索的信息", driver.toast)
        driver.type("edt_search", "小寨")
        // This search is started through the keyboard's search action rather than the button, so
        // both triggers are exercised.
        driver.find<EditText>("edt_search")!!.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        driver.idle(1000)
        // Only texts containing the arrow count as result rows, and substringBefore keeps each
        // one's part before the first space. The list comparison also fixes the order of the
        // results.
        assertEquals(listOf("通勤2号线", "曲江预售线", "政务商务专线"), driver.texts().filter { it.contains("→") }.map { it.substringBefore(" ") })
    }

    @Test
    fun preSaleLineOpensItsOverviewBothWays() {
        driver.customBus()
        // Index 2 is the third tab, '预售线路' in the order checked in the first test; the idle below
        // lets it load.
        driver.find<ViewPager>("container_viewPager")!!.currentItem = 2
        driver.idle(1500).tap("曲江预售线")
        val outline = driver.page as OutlineInfoFragment
        // The station chart of this line must end at sequence 5.
        assertEquals(5, driver.find<LineChartView>("line_station_view")!!.lastStationSeq)
        assertTrue(driver.texts().containsAll(listOf("曲江预售线", "预售中，开通后可购票")))
        driver.click("换向")
        // The fragment captured before the click must now report direction 2, so the switch
        // happens on the same page instance.
        assertEquals(2, outline.lineDrivingDirection)
    }

    @Test
    fun theMallShowsItsMenusNoticeAndNewsAndItsGoodsChannel() {
        driver.launch().idle(2000).click("出行商城").idle(1500)
        // The texts are passed as the failure message, so a failed run shows everything on screen.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("旅游商品", "收货地址", "出行商城大唐不夜城夜游票上新", "积分商城新品上架")))
        driver.click("旅游商品").idle(1500)
        // Exactly four texts ending in '起' must appear once the goods channel has loaded.
        assertEquals(4, driver.texts().count { it.endsWith("起") })
    }

    @Test
    fun aOneDayTicketIsBoughtForAShiftAndStoredUnpaid() {
        driver.customBus().tap("通勤1号线")
        driver.click("单程购票")
        // Buying before any boarding point is chosen is refused with this toast.
        assertEquals("请选择上车点", driver.toast)
        // The dialog's items are checked while it is still open, and pick(2) then chooses ' 3.西门'.
        driver.click("ed_up_bus").also { assertEquals(listOf(" 1.土门", " 2.劳动路", " 3.西门"), listItems) }.pick(2)
        // After boarding at 西门, the alighting list starts at 西门 itself, so pick(0) chooses the
        // same station and the purchase is refused.
        driver.click("ed_up_bus_station").also { assertEquals(" 3.西门", listItems.first()) }.pick(0).click("单程购票")
        assertEquals("下车站点必须在上车站点之后", driver.toast)
        // This boards at 土门 (index 0) and alights at index 1 of its list; the later text check
        // expects 钟楼 there.
        driver.click("ed_up_bus").pick(0).click("ed_up_bus_station").pick(1).click("单程购票").idle(1500)
        // '后一天' moves to tomorrow, which matches the useDate checked below, and the 07:50 shift is
        // opened.
        driver.click("后一天").idle(1000).tap("07:50")
        assertTrue(driver.texts().containsAll(listOf("通勤1号线", "土门", "钟楼", "首站发车时刻", "￥5.00")))
        driver.click("+").idle(1000)
        // '+' adds a second rider, so the ¥5.00 single fare doubles to ¥10.00.
        assertEquals("￥10.00", driver.find<android.widget.TextView>("tv_money_sum")!!.text.toString())
        // answer(BUTTON_POSITIVE) confirms the purchase dialog that '立即购票' raises.
        driver.click("立即购票").answer(BUTTON_POSITIVE).idle(1500)
        assertTrue(driver.page is OrderDetailManagerFragment)
        // The best coupon (定制公交5元券) comes off the discounted price: 12.00 - 2.00 - 5.00.
        assertEquals("￥5.00", driver.find<android.widget.TextView>("tv_actuallyPaid_money")!!.text.toString())
        // lastOrder is the final element of the backend's orders array, which is this purchase.
        val order = driver.lastOrder
        val date = LocalDate.now().plusDays(1).toString()
        // Amounts are stored in hundredths: totalPrice 1200 is 12.00, and realPrice 1000 is the
        // 10.00 sum shown before the coupon.
        assertEquals(listOf("1", "1", "1000", "1200"), listOf("orderType", "orderStatus", "realPrice", "totalPrice").map { order.get(it).asString })
        // There is one ticket per rider, and each one carries tomorrow's date.
        assertEquals(listOf(date, date), order.getAsJsonArray("tickets").map { it.asJsonObject.get("useDate").asString })
        // Sold counts are keyed by line, '1', shift time and date joined with '|', and this shift
        // must now count the 2 seats bought.
        assertEquals(2, driver.custom.getAsJsonObject("sold").get("CL01|1|07:50|$date").asInt)
    }
}
